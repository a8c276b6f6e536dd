// Stand-in for GoogleSignInOptions (com.google.android.gms.auth.api.signin): part of the plain sign-in stand-in; what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {

    /**
     * Asks for no profile here, unlike Google's default, which includes the user's ID and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, new ArrayList<Scope>());

    final boolean email;
    final boolean profile;
    final List<Scope> scopes;

    private GoogleSignInOptions(boolean email, boolean profile, List<Scope> scopes) {
        this.email = email;
        this.profile = profile;
        this.scopes = scopes;
    }

    public static class Builder {

        private boolean email;
        private boolean profile;
        private final List<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            profile = options.profile;
            scopes = new ArrayList<>(options.scopes);
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestScopes(Scope... scopes) {
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, profile, scopes);
        }
    }
}
