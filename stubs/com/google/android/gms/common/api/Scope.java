// Stand-in for Scope (com.google.android.gms.common.api): part of the plain sign-in stand-in.
package com.google.android.gms.common.api;

public class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
