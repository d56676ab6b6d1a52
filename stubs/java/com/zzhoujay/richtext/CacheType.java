// Stand-in for zzhoujay RichText (not served): cache setting; the stand-in keeps no cache of its own (Glide caches images).
package com.zzhoujay.richtext;

public enum CacheType {
    all
}
