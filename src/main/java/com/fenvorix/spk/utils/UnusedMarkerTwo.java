/*
 * Declares an empty final class with no members in the utilities package.
 */
package com.fenvorix.spk.utils;

public final class UnusedMarkerTwo {
}
