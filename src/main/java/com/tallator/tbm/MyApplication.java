/*
 * Initialises third-party libraries when the process starts and holds process-wide static state:
 * the application context, the version read from the package, and a lazily built analytics tracker
 * cache. onCreate preloads AsyncTask, sets up Branch and Crashlytics, then stores appContext
 * before the steps that read it through getAppContext: database restore, image loader, version
 * info, GCM registration and Facebook. updatePushToken is the hook GCMIntentService uses to push a
 * changed registration id to LoginService on a background thread.
 */
package com.tallator.tbm;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tallator.tbm.service.login.LoginService;
import com.tallator.tbm.util.DatabaseUtils;

import io.branch.referral.Branch;

import java.util.HashMap;

public class MyApplication extends Application
{
    public enum TrackerId {
        APP_TRACKER
    };

    private static Context appContext;
    /**
     * These defaults remain if the package lookup in loadVersionInfo fails.
     */
    private static String versionName = "0";
    private static int versionCode = 0;
    /**
     * Keyed by TrackerId and filled on first request by getTracker.
     */
    public static HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    public static String getVersionName()
    {
        return versionName;
    }

    public static Context getAppContext()
    {
        return MyApplication.appContext;
    }

    /**
     * Runs LoginService's token update in a new AsyncTask so the network call stays off the
     * caller's thread.
     */
    public static void updatePushToken()
    {
        new PushTokenTask().execute();
    }

    private static class PushTokenTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            LoginService.getInstance().updatePushToken();
            return null;
        }
    }

    /**
     * On older Android versions AsyncTask binds its internal handler to the thread that first
     * loads the class, so loading it here on the main thread keeps its callbacks on the main
     * thread.
     */
    private void preloadAsyncTask()
    {
        // Loads the AsyncTask class before anything else uses it
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {}
    }

    private void initImageLoader()
    {
        // Images are cached on disk only, not in memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .build();

        // Priority 4 is one below Thread.NORM_PRIORITY; only one size per image is kept in the
        // memory cache, and disk files are named by the MD5 of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config);
    }

    private void loadVersionInfo()
    {
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // On failure versionName and versionCode keep their defaults.
            e.printStackTrace();
        }
    }

    private void registerGcm()
    {
        // Registramos/actualizamos el código en uso
        final Context context = getAppContext();
        // Runs on every launch; GCMIntentService stores the returned id and contacts the server
        // only if it changed.
        com.google.android.gcm.GCMRegistrar.register(context, context.getString(R.string.GOOGLE_PROJECT_NUMBER));
    }

    private void initFacebook()
    {
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Synchronized so concurrent callers create at most one tracker per id. A constant without a
     * matching branch would cache null, and because containsKey is then true that null is returned
     * from then on.
     */
    synchronized public Tracker getTracker(TrackerId trackerId)
    {
        if (!trackers.containsKey(trackerId))
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = null;
            if (trackerId == TrackerId.APP_TRACKER)
                tracker = analytics.newTracker(R.xml.app_tracker);
            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }

    @Override
    public void onCreate()
    {
        preloadAsyncTask();

        super.onCreate();

        // Initialize the Branch SDK.
        Branch.getAutoInstance(this);

        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());

        // Must be set before DatabaseUtils, registerGcm and anything else that calls
        // getAppContext.
        appContext = this;
        DatabaseUtils.restoreMyDatabaseFromPreferences();
        initImageLoader();
        loadVersionInfo();
        registerGcm();
        initFacebook();
    }
}
