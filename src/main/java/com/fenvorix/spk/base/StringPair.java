/*
 * Mutable holder for two strings, first and second, with no equality or hashing of its own.
 */
package com.fenvorix.spk.base;

/**
 * String 的Pair
 * ***/

public class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
