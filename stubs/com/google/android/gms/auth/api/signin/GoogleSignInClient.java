// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth), a sign-in service that
// cannot be reached here: the sign-in intent is a plain Intent, and sign-out completes at once.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The real library's sign-in action; its result gives GoogleSignIn's signed-in account, if any. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** Forgets the signed-in account at once. */
    public Task<Void> signOut() {
        GoogleSignIn.setLastSignedInAccount(null);
        return Tasks.forResult(null);
    }
}
