// Stand-in for AdRequest (com.google.android.gms.ads): a plain stand-in, there is no ad network here.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
