// Stand-in for GoogleSignInAccount (com.google.android.gms.auth.api.signin): part of the plain sign-in stand-in.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

public class GoogleSignInAccount {

    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    GoogleSignInAccount(String email, String displayName, Uri photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    /**
     * Gives the email whatever the options asked for, unlike Google Sign-In, which gives null
     * unless requestEmail was set.
     */
    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
