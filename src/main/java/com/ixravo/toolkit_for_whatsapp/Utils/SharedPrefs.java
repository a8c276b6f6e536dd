package com.ixravo.toolkit_for_whatsapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Every preference of the app lives in one file, Constants.SHARED_PREF_NAME, so that deleting a
 * key or clearing the file reaches values written by any of these methods.
 */
public class SharedPrefs {

    // Rate-us and interstitial-ad bookkeeping
    private static final String RATE_US_LAUNCH_COUNT = "rateUsLaunchCount";
    private static final String NEVER_ASK_FOR_RATING = "neverAskForRating";
    private static final String INTERSTITIAL_AD_OPEN_COUNT = "interstitialAdOpenCount";
    /**
     * The review prompt is offered on every RATE_US_EVERY-th check and an interstitial ad on every
     * INTERSTITIAL_AD_EVERY-th feature opening.
     */
    private static final int RATE_US_EVERY = 10;
    private static final int INTERSTITIAL_AD_EVERY = 3;

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPreference(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when the key was never written.
     */
    public static String getStringPreference(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    /**
     * The value comes before the key, as every caller passes them.
     */
    public static void setStringPreference(Context context, String value, String key) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void savePref(String key, String value) {
        setStringPreference(App.getAppContext(), value, key);
    }

    public static void savePref(String key, boolean value) {
        setBooleanPreference(App.getAppContext(), key, value);
    }

    public static void deleteSharedPref(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static void deleteAllSharedPref(Context context) {
        getPreferences(context).edit().clear().commit();
    }

    public static Map<String, ?> getAllSharePreferences(Context context) {
        return getPreferences(context).getAll();
    }

    /**
     * Counts each check and answers true on every RATE_US_EVERY-th one, until the user asked
     * never to be asked again.
     */
    public static boolean shouldItShowRateUs(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences.getBoolean(NEVER_ASK_FOR_RATING, false)) {
            return false;
        }
        int count = preferences.getInt(RATE_US_LAUNCH_COUNT, 0) + 1;
        preferences.edit().putInt(RATE_US_LAUNCH_COUNT, count).apply();
        return count % RATE_US_EVERY == 0;
    }

    public static void neverAskForRatingAgain(Context context) {
        setBooleanPreference(context, NEVER_ASK_FOR_RATING, true);
    }

    /**
     * Counts each feature opening and answers true on every INTERSTITIAL_AD_EVERY-th one.
     */
    public static boolean shouldItShowIntertitialAd(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int count = preferences.getInt(INTERSTITIAL_AD_OPEN_COUNT, 0) + 1;
        preferences.edit().putInt(INTERSTITIAL_AD_OPEN_COUNT, count).apply();
        return count % INTERSTITIAL_AD_EVERY == 0;
    }
}
