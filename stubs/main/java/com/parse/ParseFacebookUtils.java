// Stand-in for Parse's ParseFacebookUtils (parsefacebookutils): Facebook login is not available
// here, so a login always ends as cancelled (a null user and no error) and makes no account.
package com.parse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;

public final class ParseFacebookUtils {

    public static void logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions,
                                                            final LogInCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, null);
            }
        });
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
