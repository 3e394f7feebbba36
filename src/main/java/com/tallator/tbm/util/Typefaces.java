/*
 * Caches Typeface objects by asset path in a static table, so each font file is loaded from the
 * application assets only on its first request and the same object is returned afterwards.
 */
package com.tallator.tbm.util;

import android.content.Context;
import android.graphics.Typeface;

import com.tallator.tbm.MyApplication;

import java.util.Hashtable;

public class Typefaces {

    public static final String DIGITAL_MONO = "fonts/digital_7_mono.ttf";
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();
    private static Typefaces INSTANCE;

    // Constructor
    private Typefaces() {
    }

    private static synchronized void createInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Typefaces();
        }
    }

    public static Typefaces getInstance() {
        if (INSTANCE == null) {
            createInstance();
        }

        return INSTANCE;
    }

    /**
     * Synchronized so concurrent first requests for one path create the font once; e.g. repeated
     * calls with DIGITAL_MONO load the file a single time.
     */
    public synchronized Typeface getTypeface(String assetPath) {
        if (!cache.containsKey(assetPath)) {
            Context context = MyApplication.getAppContext();
            Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
            cache.put(assetPath, t);
        }

        return cache.get(assetPath);
    }
}
