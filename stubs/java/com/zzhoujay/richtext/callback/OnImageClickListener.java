// Stand-in for zzhoujay RichText (not served): a tap on the image at position among all image urls of the text.
package com.zzhoujay.richtext.callback;

import java.util.List;

public interface OnImageClickListener {
    void imageClicked(List<String> imageUrls, int position);
}
