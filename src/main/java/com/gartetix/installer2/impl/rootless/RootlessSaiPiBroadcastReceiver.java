package com.gartetix.installer2.impl.rootless;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import install.InstallResult;
import install.InstallState;
import installer.AppInstaller;

/**
 * Receives the status of committed install sessions, from the system and from
 * ConfirmationIntentWrapperActivity2. When the user has to confirm, the confirmation is started
 * through that activity; a final status goes to the AppInstaller.
 */
public class RootlessSaiPiBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_DELIVER_PI_EVENT = "com.gartetix.action.RootlessSaiPiBroadcastReceiver.ACTION_DELIVER_PI_EVENT";

	private final AppInstaller installer;

	public RootlessSaiPiBroadcastReceiver(AppInstaller installer) {
		this.installer = installer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
		int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
		String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
		switch (status) {
			case PackageInstaller.STATUS_PENDING_USER_ACTION:
				Intent confirmationIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				ConfirmationIntentWrapperActivity2.launch(context, sessionId, confirmationIntent);
				break;
			case PackageInstaller.STATUS_SUCCESS:
				installer.onSessionResult(sessionId, new InstallResult(InstallState.INSTALLATION_SUCCEED, packageName, null));
				break;
			default:
				installer.onSessionResult(sessionId, new InstallResult(InstallState.INSTALLATION_FAILED, packageName,
						intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)));
		}
	}
}
