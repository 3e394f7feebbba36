// Stand-in for Google Analytics v4's HitBuilders: builders of the parameter map of a hit;
// a screen view carries the hit type "&t" = "screenview".
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    // The older name of ScreenViewBuilder.
    public static class AppViewBuilder extends ScreenViewBuilder {
    }
}
