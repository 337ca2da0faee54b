// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth), a sign-in service that
// cannot be reached here: an account is made only by a test, for GoogleSignIn.setLastSignedInAccount.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    /** The Google account of the e-mail address, as the real library builds it; null without one. */
    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }
}
