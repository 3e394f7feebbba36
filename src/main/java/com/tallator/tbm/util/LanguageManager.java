/*
 * Picks the language code for the default locale: a Spanish code is returned as reported, while
 * any other, such as "fr", becomes "en".
 */
package com.tallator.tbm.util;

import java.util.Locale;

public class LanguageManager {

    private static final String ENGLISH = "en";
    private static final String SPANISH = "es";

    public static String getIsoLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();

        return isSpanish(language) ? language : ENGLISH; // Por defecto, devolvemos inglés
    }

    public static boolean isSpanish(String language) {
        return SPANISH.equalsIgnoreCase(language);
    }
}
