/*
 * Collects typed values in one Bundle through chained calls and hands that Bundle out. The putX
 * and putExtra methods forward to the matching put overload. build, create and getBundle return
 * the same instance, so later puts still change a Bundle that has already been returned.
 */
package com.fenvorix.spk.utils;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Builds the extras Bundle of an Intent: each put returns the builder; build, create and
 * getBundle all return the Bundle.
 */
public class IntentBundleBuilder {

    /**
     * Public and final: callers can write into it directly, but it is never replaced.
     */
    public final Bundle bundle = new Bundle();

    public IntentBundleBuilder put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public IntentBundleBuilder put(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public IntentBundleBuilder put(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public IntentBundleBuilder put(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    /**
     * The static type of value selects put(String, String); the other aliases below forward the
     * same way.
     */
    public IntentBundleBuilder putString(String key, String value) {
        return put(key, value);
    }

    public IntentBundleBuilder putInt(String key, int value) {
        return put(key, value);
    }

    public IntentBundleBuilder putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public IntentBundleBuilder putParcelable(String key, Parcelable value) {
        return put(key, value);
    }

    /**
     * Same effect as putParcelable.
     */
    public IntentBundleBuilder putExtra(String key, Parcelable value) {
        return put(key, value);
    }

    public IntentBundleBuilder putStringArrayList(String key, ArrayList<String> value) {
        bundle.putStringArrayList(key, value);
        return this;
    }

    public Bundle build() {
        return bundle;
    }

    public Bundle create() {
        return bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
