// Stand-in for GoogleAuthUtil (com.google.android.gms.auth): part of the plain sign-in stand-in. The signed-in account
// gets an access token, made at its first request and kept with the sign-in until sign-out; any other account gets
// none.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {

    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        if (signedIn == null || account == null || !account.name.equals(signedIn.getEmail())) {
            throw new GoogleAuthException("not signed in: " + (account == null ? null : account.name));
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("gms_signin_standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token " + account.name + " " + scope, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token " + account.name + " " + scope, token).apply();
        }
        return token;
    }
}
