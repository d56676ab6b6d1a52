// Stand-in for zzhoujay RichText (not served): one <img> of the text, with the size it is drawn at.
package com.zzhoujay.richtext;

public class ImageHolder {

    public enum ScaleType {
        center, fit_xy
    }

    public static class SizeHolder {
        public int width;
        public int height;

        public SizeHolder(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public final String source;
    public final int position;
    public int width;
    public int height;

    public ImageHolder(String source, int position, int width, int height) {
        this.source = source;
        this.position = position;
        this.width = width;
        this.height = height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
