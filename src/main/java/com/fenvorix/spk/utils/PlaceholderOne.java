/*
 * Declares an empty final class with no fields or methods.
 */
package com.fenvorix.spk.utils;

public final class PlaceholderOne {
}
