package com.dralanor.coffeeshop.crema.storage;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Keeps objects in SharedPreferences as Gson JSON strings, one per key.
 */
public class SharedPreferencesAdapter {
    private final SharedPreferences sharedPreferences;
    private final Gson gson = new Gson();

    public SharedPreferencesAdapter(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public Object get(String key, Type type) {
        String json = sharedPreferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void set(String key, Object value, Type type) {
        sharedPreferences.edit().putString(key, gson.toJson(value, type)).commit();
    }
}
