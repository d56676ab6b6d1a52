/*
 * An empty final class with no fields, methods or constructors.
 */
package com.fenvorix.spk.utils;

public final class UtilPlaceholderX1 {
}
