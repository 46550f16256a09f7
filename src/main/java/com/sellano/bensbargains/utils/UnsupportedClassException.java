package com.sellano.bensbargains.utils;

/**
 * Thrown by BasePreferences.getPreference for a value type it does not store.
 */
public class UnsupportedClassException extends Exception {
    public UnsupportedClassException(String message) {
        super(message);
    }
}
