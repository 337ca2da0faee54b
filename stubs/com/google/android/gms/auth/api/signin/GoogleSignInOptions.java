// Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth), a sign-in service that
// cannot be reached here: it only holds what the app asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions {

    /** The user's id and basic profile, as in the real library. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new Builder().requestId().requestProfile().build();

    private final Set<Scope> scopes;
    private final String serverClientId;
    private final boolean idTokenRequested;

    private GoogleSignInOptions(Set<Scope> scopes, String serverClientId, boolean idTokenRequested) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
        this.idTokenRequested = idTokenRequested;
    }

    public static final class Builder {
        private final Set<Scope> scopes = new HashSet<>();
        private String serverClientId;
        private boolean idTokenRequested;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            serverClientId = options.serverClientId;
            idTokenRequested = options.idTokenRequested;
        }

        public Builder requestEmail() {
            scopes.add(new Scope(Scopes.EMAIL));
            return this;
        }

        public Builder requestId() {
            scopes.add(new Scope(Scopes.OPEN_ID));
            return this;
        }

        public Builder requestProfile() {
            scopes.add(new Scope(Scopes.PROFILE));
            return this;
        }

        /**
         * This stub takes any client id, including null, empty or one that differs from an earlier
         * call's; the real library rejects an empty id or a second, different one with an
         * exception.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            idTokenRequested = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new HashSet<>(scopes), serverClientId, idTokenRequested);
        }
    }
}
