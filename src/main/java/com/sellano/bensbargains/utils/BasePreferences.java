package com.sellano.bensbargains.utils;

import android.content.SharedPreferences;

/**
 * Typed access to a SharedPreferences file, which the subclass sets in manager. A missing key
 * reads as "" for String, null for Long, 0.0 for Double and false for Boolean. Setting a null
 * Long or Boolean removes the key.
 */
public class BasePreferences {

    protected SharedPreferences manager;

    public SharedPreferences getSharedPreferences() {
        return manager;
    }

    protected void setValue(String key, String value) {
        manager.edit().putString(key, value).apply();
    }

    protected void setValue(String key, Long value) {
        if (value == null) {
            deleteValue(key);
        } else {
            manager.edit().putLong(key, value).apply();
        }
    }

    protected void setValue(String key, Boolean value) {
        if (value == null) {
            deleteValue(key);
        } else {
            manager.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * SharedPreferences has no double, so the value is kept as its long bits.
     */
    protected void setValue(String key, double value) {
        manager.edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    protected void setValue(String key, int value) {
        manager.edit().putInt(key, value).apply();
    }

    protected void deleteValue(String key) {
        manager.edit().remove(key).apply();
    }

    protected int getIntValue(String key, int defValue) {
        return manager.getInt(key, defValue);
    }

    protected Object getPreference(String key, Class<?> type) throws UnsupportedClassException {
        if (type == String.class) {
            return manager.getString(key, "");
        } else if (type == Long.class) {
            return manager.contains(key) ? manager.getLong(key, 0) : null;
        } else if (type == Double.class) {
            return Double.longBitsToDouble(manager.getLong(key, Double.doubleToLongBits(0.0)));
        } else if (type == Boolean.class) {
            return manager.getBoolean(key, false);
        }
        throw new UnsupportedClassException("Unsupported preference type: " + type.getName());
    }
}
