package com.tallator.tbm;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.a.a.f;
import com.c.a.a.a.b.c;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.facebook.k;
import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.i;
import com.tallator.tbm.service.login.LoginService;
import com.tallator.tbm.util.DatabaseUtils;

import io.branch.referral.d;

import java.util.HashMap;

public class MyApplication extends Application
{
    public enum TrackerId {
        APP_TRACKER
    };

    private static Context appContext;
    private static String versionName = "0";
    private static int versionCode = 0;
    public static HashMap<TrackerId, i> trackers = new HashMap<>();

    public static String getVersionName()
    {
        return versionName;
    }

    public static Context getAppContext()
    {
        return MyApplication.appContext;
    }

    public static void updatePushToken2()
    {
        // The token upload runs off the main thread, with a new task on each call.
        new PushTokenTask().execute();
    }

    private static class PushTokenTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            LoginService s = LoginService.getInstance();
            s.updatePushToken();
            return null;
        }
    }

    private void preloadAsyncTask()
    {
        // Loads the AsyncTask class before anything else uses it
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {}
    }

    private void initImageLoader()
    {
        c_2 options = new c_2.a_2()
                .b(true)
                .a(false)
                .a();

        e_2 config = new e_2.a_2(getApplicationContext())
                .a(4)
                .a()
                .a(new c())
                .a(options)
                .b();

        d_2.a().a(config);
    }

    private void loadVersionInfo()
    {
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the lookup fails, versionName stays "0" and versionCode stays 0.
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    private void registerGcm()
    {
        // Registramos/actualizamos el código en uso
        final Context context = getAppContext();
        com.google.android.gcm.b.a(context, context.getString(R.string.GOOGLE_PROJECT_NUMBER));
    }

    private void initFacebook()
    {
        k.a(getApplicationContext());
    }

    /**
     * Synchronized so the check and the put cannot interleave, and each id gets at most one
     * tracker.
     */
    synchronized public i getTracker(TrackerId trackerId)
    {
        // A null tracker is cached too, so an id other than APP_TRACKER is never retried and
        // always returns null.
        if (!trackers.containsKey(trackerId))
        {
            e analytics = e.a(this);
            i tracker = null;
            if (trackerId == TrackerId.APP_TRACKER)
                tracker = analytics.a(R.xml.app_tracker);
            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }

    @Override
    public void onCreate()
    {
        // Runs before super.onCreate, and any failure is ignored.
        preloadAsyncTask();

        super.onCreate();

        // Initialize the Branch SDK.
        d.c(this);

        io.a.a.a.c.a(this, new f());

        // Must stay before registerGcm, which reads getAppContext(), and before anything else that
        // relies on the static context.
        appContext = this;
        DatabaseUtils.restoreMyDatabaseFromPreferences();
        initImageLoader();
        loadVersionInfo();
        registerGcm();
        initFacebook();
    }
}
