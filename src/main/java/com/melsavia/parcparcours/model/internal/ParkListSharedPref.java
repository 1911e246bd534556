/*
 * Stores the last park list JSON and a map of downloaded park versions in a private preferences
 * file whose name includes the app's current parc data version, so each data version keeps
 * separate storage. The preferences and the Gson-typed adapter over them are created on first use
 * and reused.
 */
package com.melsavia.parcparcours.model.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.dralanor.coffeeshop.crema.storage.SharedPreferencesAdapter;
import com.melsavia.parcparcours.model.ParcParcoursApplication;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ParkListSharedPref {

    private static String PREF_FILE = "parklist";
    private static String PREF_NAME = "json";
    private static String PREF_DOWNLOADED_PARKS = "downloadedParks";
    /**
     * The type token lets the adapter read the map back with its generic String-to-String type.
     */
    private static Type TYPE_DOWNLOADED_PARKS = new TypeToken<Map<String, String>>(){}.getType();
    private SharedPreferences sharedPreferences;
    private SharedPreferencesAdapter sharedPrefsAdapter;

    public void save(String json) {
        // commit writes synchronously before returning.
        getSharedPrefFile().edit().putString(PREF_NAME, json).commit();
    }

    public String get() {
        return getSharedPrefFile().getString(PREF_NAME, null);
    }

    public Map<String, String> getDownloadedParkVersions() {
        Map<String, String> map = (Map<String, String>) getSharedPrefsAdapter().get(PREF_DOWNLOADED_PARKS, TYPE_DOWNLOADED_PARKS);
        // A missing entry yields a new empty map, so callers always get a map they can add to.
        return map == null ? new HashMap<String, String>() : map;
    }

    public void saveDownloadedParkVersions(Map<String, String> downloadedParkVersions) {
        getSharedPrefsAdapter().set(PREF_DOWNLOADED_PARKS, downloadedParkVersions, TYPE_DOWNLOADED_PARKS);
    }

    private SharedPreferencesAdapter getSharedPrefsAdapter() {
        if (sharedPrefsAdapter == null) {
            sharedPrefsAdapter = new SharedPreferencesAdapter(getSharedPrefFile());
        }
        return sharedPrefsAdapter;
    }

    private SharedPreferences getSharedPrefFile() {
        if (sharedPreferences == null) {
            // The file name is "parklist" plus the data version, resolved once per instance, so a
            // version change after the first call is not picked up here.
            sharedPreferences = ParcParcoursApplication.getAppContext().
                    getSharedPreferences(PREF_FILE + ParcParcoursApplication.getAppContext().getCurrentParcDataVersion(), Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

}
