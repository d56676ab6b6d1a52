// Stand-in for zzhoujay RichText (not served): hands the HTML to android.text.Html; <img> sources load with Glide into
// the text, sized through the ImageFixCallback; taps on images go to the OnImageClickListener. Loading is always
// asynchronous.
package com.zzhoujay.richtext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zzhoujay.richtext.callback.ImageFixCallback;
import com.zzhoujay.richtext.callback.OnImageClickListener;

import java.util.ArrayList;
import java.util.List;

public class RichText {

    private final String source;
    private ImageFixCallback fixCallback;
    private OnImageClickListener imageClickListener;
    private ImageHolder.ScaleType scaleType = ImageHolder.ScaleType.center;
    private boolean resetSize = true;
    private int width;
    private int height;

    private RichText(String source) {
        this.source = source;
    }

    public static RichText from(String source) {
        return new RichText(source);
    }

    /** Placeholder size (px) of every image until it has loaded. */
    public RichText size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public RichText fix(ImageFixCallback callback) {
        this.fixCallback = callback;
        return this;
    }

    public RichText imageClick(OnImageClickListener listener) {
        this.imageClickListener = listener;
        return this;
    }

    public RichText cache(CacheType cacheType) {
        return this;
    }

    /**
     * The type is ignored here and the source is always parsed as HTML, unlike the library, where
     * RichType also offers markdown and type() picks the parser.
     */
    public RichText type(RichType type) {
        return this;
    }

    /** fit_xy stretches an image to its holder's size; center keeps its aspect ratio within it. */
    public RichText scaleType(ImageHolder.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public RichText sync(boolean sync) {
        return this;
    }

    /** true: a loaded image takes its own size unless the callback sets another. */
    public RichText resetSize(boolean resetSize) {
        this.resetSize = resetSize;
        return this;
    }

    public RichText singleLoad(boolean singleLoad) {
        return this;
    }

    public void into(final TextView textView) {
        final List<String> imageUrls = new ArrayList<>();
        final List<ImageHolder> holders = new ArrayList<>();
        final List<ImageDrawable> drawables = new ArrayList<>();
        Spanned spanned = Html.fromHtml(source == null ? "" : source, Html.FROM_HTML_MODE_LEGACY, src -> {
            ImageHolder holder = new ImageHolder(src, imageUrls.size(), width, height);
            imageUrls.add(src);
            holders.add(holder);
            if (fixCallback != null) {
                fixCallback.onInit(holder);
            }
            ImageDrawable drawable = new ImageDrawable();
            drawable.setBounds(0, 0, holder.width, holder.height);
            drawables.add(drawable);
            return drawable;
        }, null);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        if (imageClickListener != null) {
            ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
            for (ImageSpan span : spans) {
                final int index = drawables.indexOf(span.getDrawable());
                if (index < 0) {
                    continue;
                }
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        imageClickListener.imageClicked(imageUrls, index);
                    }
                }, text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(text);
        for (int i = 0; i < holders.size(); i++) {
            load(textView, holders.get(i), drawables.get(i));
        }
    }

    private void load(final TextView textView, final ImageHolder holder, final ImageDrawable drawable) {
        if (fixCallback != null) {
            fixCallback.onLoading(holder);
        }
        Glide.with(textView.getContext().getApplicationContext()).asBitmap().load(holder.source).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                int imageWidth = bitmap.getWidth();
                int imageHeight = bitmap.getHeight();
                if (resetSize || holder.width <= 0 || holder.height <= 0) {
                    holder.setSize(imageWidth, imageHeight);
                }
                ImageHolder.SizeHolder sizeHolder = new ImageHolder.SizeHolder(holder.width, holder.height);
                if (fixCallback != null) {
                    fixCallback.onSizeReady(holder, imageWidth, imageHeight, sizeHolder);
                    if (sizeHolder.width != holder.width || sizeHolder.height != holder.height) {
                        holder.setSize(sizeHolder.width, sizeHolder.height);
                    }
                    fixCallback.onImageReady(holder, holder.width, holder.height);
                }
                drawable.inner = new BitmapDrawable(textView.getResources(), bitmap);
                drawable.setBounds(0, 0, holder.width, holder.height);
                drawable.place(imageWidth, imageHeight, scaleType);
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (fixCallback != null) {
                    fixCallback.onFailure(holder, new Exception("image load failed: " + holder.source));
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /** The drawable an ImageSpan holds; draws the loaded image once there is one. */
    private static class ImageDrawable extends Drawable {
        Drawable inner;

        void place(int imageWidth, int imageHeight, ImageHolder.ScaleType scaleType) {
            int w = getBounds().width();
            int h = getBounds().height();
            if (scaleType == ImageHolder.ScaleType.fit_xy || imageWidth <= 0 || imageHeight <= 0) {
                inner.setBounds(0, 0, w, h);
                return;
            }
            float scale = Math.min((float) w / imageWidth, (float) h / imageHeight);
            int dw = Math.round(imageWidth * scale);
            int dh = Math.round(imageHeight * scale);
            int left = (w - dw) / 2;
            int top = (h - dh) / 2;
            inner.setBounds(left, top, left + dw, top + dh);
        }

        @Override
        public void draw(Canvas canvas) {
            if (inner != null) {
                inner.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
