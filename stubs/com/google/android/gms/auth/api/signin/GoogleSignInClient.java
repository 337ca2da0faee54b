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

    /** The real library's sign-in action; nothing here answers it with an account. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** No account is signed in, so there is nothing to sign out. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
