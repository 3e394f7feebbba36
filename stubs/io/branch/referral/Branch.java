// Stand-in for the Branch deep-linking SDK (io.branch.referral.Branch): one process-wide
// instance that opens and closes sessions locally and remembers the identity set at login.
// initSession(listener, uri, activity) answers on the main looper with the referring params:
// {"+clicked_branch_link": false} plus the query parameters of the given uri, and error null.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    private static final String TAG = "Branch";
    private static Branch instance;

    private boolean sessionOpen;
    private String identity;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private Branch() {
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static Branch getInstance(Context context) {
        return getInstance();
    }

    public static Branch getAutoInstance(Context context) {
        return getInstance();
    }

    public boolean initSession() {
        sessionOpen = true;
        return true;
    }

    public boolean initSession(final BranchReferralInitListener listener, Uri data, Activity activity) {
        sessionOpen = true;
        final JSONObject params = referringParams(data);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitFinished(params, null);
                }
            });
        }
        return true;
    }

    private static JSONObject referringParams(Uri data) {
        JSONObject params = new JSONObject();
        try {
            params.put("+clicked_branch_link", false);
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "bad referring param", e);
        }
        return params;
    }

    public void closeSession() {
        sessionOpen = false;
    }

    public void logout() {
        identity = null;
    }

    public void setIdentity(String userIdentity) {
        identity = userIdentity;
        Log.i(TAG, "identity: " + userIdentity);
    }

    // Test hooks: the identity last set, and whether a session is open.
    public String getIdentity() {
        return identity;
    }

    public boolean isSessionOpen() {
        return sessionOpen;
    }
}
