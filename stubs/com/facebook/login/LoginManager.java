// Stand-in for the Facebook SDK 4.x LoginManager: a plain sign-in service for ONE account.
// logInWithReadPermissions signs in that account without any UI: it makes an AccessToken with
// user id USER_ID ("1000001"), token string TOKEN ("fb-token-" + user id = "fb-token-1000001",
// the token the game-server stand-in accepts in loginFB), expiry 60 days ahead and, as
// permissions, the requested ones the account grants (all of them unless a test says otherwise
// through setGrantedPermissions). The token becomes the current one and onSuccess(LoginResult)
// is posted on the main looper to the callback registered last. logOut clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    public static final String USER_ID = "1000001";
    public static final String TOKEN = "fb-token-" + USER_ID;
    private static final long VALIDITY_MS = TimeUnit.DAYS.toMillis(60);

    private static LoginManager instance;
    private static Set<String> grantedPermissions;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    // Test hook: the permissions the account grants; null (the default) grants whatever is asked.
    public static synchronized void setGrantedPermissions(Collection<String> permissions) {
        grantedPermissions = permissions == null ? null : new HashSet<>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> requested) {
        List<String> granted = new ArrayList<>();
        if (requested != null) {
            synchronized (LoginManager.class) {
                for (String permission : requested) {
                    if (grantedPermissions == null || grantedPermissions.contains(permission)) {
                        granted.add(permission);
                    }
                }
            }
        }
        final AccessToken token = new AccessToken(TOKEN, USER_ID, granted,
                new Date(System.currentTimeMillis() + VALIDITY_MS));
        AccessToken.setCurrentAccessToken(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
