// Stand-in for GoogleSignIn (com.google.android.gms.auth.api.signin): a plain stand-in for the sign-in service. There is
// no account on this machine: a result Intent carrying an "email" extra (and "displayName", "photoUrl") signs in, and
// that account is remembered in a SharedPreferences file until signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String PREFS = "gms_signin_standin";

    // getSignedInAccountFromIntent has no Context of its own: it saves with the last one given here
    private static Context appContext;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString("email", null);
        if (email == null) {
            return null;
        }
        String photoUrl = prefs.getString("photoUrl", null);
        return new GoogleSignInAccount(email, prefs.getString("displayName", null), photoUrl == null ? null : Uri.parse(photoUrl));
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return Tasks.forException(new Exception("sign-in cancelled"));
        }
        String email = data.getStringExtra("email");
        String displayName = data.getStringExtra("displayName");
        String photoUrl = data.getStringExtra("photoUrl");
        if (appContext != null) {
            appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("email", email)
                    .putString("displayName", displayName)
                    .putString("photoUrl", photoUrl)
                    .apply();
        }
        return Tasks.forResult(new GoogleSignInAccount(email, displayName, photoUrl == null ? null : Uri.parse(photoUrl)));
    }

    static void forget(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
