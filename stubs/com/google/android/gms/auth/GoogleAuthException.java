// Stand-in for GoogleAuthException (com.google.android.gms.auth): part of the plain sign-in stand-in; a token that
// cannot be had.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
