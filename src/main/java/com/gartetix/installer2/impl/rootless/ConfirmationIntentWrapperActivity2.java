/*
 * Wraps the package installer confirmation screen for one install session in its own activity.
 * launch starts the wrapper with the session id and confirmation intent. onCreate starts the
 * confirmation only on first creation. If the wrapper is finished before that screen returns,
 * onDestroy relaunches it. A failed launch is broadcast as status -322 for the session.
 */
package com.gartetix.installer2.impl.rootless;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.contacts.LogHelper;

public class ConfirmationIntentWrapperActivity2 extends AppCompatActivity {
	private boolean confirmed = false;
	private Intent confirmationIntent;
	private int sessionId;

	/**
	 * The receiver matches on this action and reads the status and session id extras.
	 */
	private void sendInstallResult(int sessionId, int result) {
		Intent statusIntent = new Intent(RootlessSaiPiBroadcastReceiver.ACTION_DELIVER_PI_EVENT);
		statusIntent.putExtra(PackageInstaller.EXTRA_STATUS, result);
		statusIntent.putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId);
		sendBroadcast(statusIntent);
	}

	public static void launch(Context ctx, int sessionId, Intent confirmationIntent) {
		Intent intent = new Intent(ctx, ConfirmationIntentWrapperActivity2.class);
		intent.putExtra("confirmation_intent", confirmationIntent);
		intent.putExtra("session_id", sessionId);
		// Needed because the caller's context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code for request 322 counts as confirmed; other request codes leave the flag
		// false.
		switch (requestCode) {
			case 322:
				this.confirmed = true;
				finish();
			default:
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Defaults to -1 when the extra is missing, and that value would then be reported in any
		// failure broadcast.
		this.sessionId = intent.getIntExtra("session_id", -1);
		this.confirmationIntent = intent.getParcelableExtra("confirmation_intent");
		// Skipped on recreation so that a configuration change does not open a second confirmation
		// screen.
		if (savedInstanceState == null) {
			try {
				startActivityForResult(this.confirmationIntent, 322);
			} catch (Exception ex) {
				LogHelper.INSTANCE.logException("confirm", ex);
				sendInstallResult(this.sessionId, -322);
				// The failure has been reported; don't relaunch from onDestroy.
				this.confirmed = true;
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reopen the wrapper if it is closed before the confirmation screen returned.
		if (isFinishing() && !this.confirmed) {
			launch(this, this.sessionId, this.confirmationIntent);
		}
	}
}
