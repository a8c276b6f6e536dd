// Stand-in for GoogleSignInClient (com.google.android.gms.auth.api.signin): part of the plain sign-in stand-in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    // Nothing on this machine answers this action: there is no account to sign in with.
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.forget(context);
        return Tasks.forResult(null);
    }
}
