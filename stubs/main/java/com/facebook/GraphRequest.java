// Stand-in for the Facebook SDK's GraphRequest: the Graph API is not reachable here, so a request is
// never sent and its callback never runs (no Facebook login ever succeeds to make one).
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest();
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
    }
}
