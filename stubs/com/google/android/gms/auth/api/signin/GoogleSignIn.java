// Stand-in for Google Sign-In (play-services-auth), a sign-in service that cannot be reached here:
// no account is signed in unless a test's own call sets one with setLastSignedInAccount; a sign-in
// then gives that account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** The real library's GoogleSignInStatusCodes.SIGN_IN_FAILED. */
    private static final int SIGN_IN_FAILED = 12500;

    /** The signed-in account; only a test's own call sets it. */
    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static void setLastSignedInAccount(GoogleSignInAccount account) {
        lastSignedInAccount = account;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** Null when no account is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /** The sign-in result gives the signed-in account; without one the task fails. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (lastSignedInAccount != null) {
            return Tasks.forResult(lastSignedInAccount);
        }
        return Tasks.forException(new ApiException(new Status(SIGN_IN_FAILED, "No Google sign-in service here")));
    }
}
