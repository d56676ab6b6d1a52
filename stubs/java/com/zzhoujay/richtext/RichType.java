// Stand-in for zzhoujay RichText (not served): the source format (only HTML here).
package com.zzhoujay.richtext;

public enum RichType {
    html
}
