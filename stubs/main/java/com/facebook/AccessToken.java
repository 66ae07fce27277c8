// Stand-in for the Facebook SDK's AccessToken: Facebook login is not available here, so there is
// never a current token.
package com.facebook;

public final class AccessToken {

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
