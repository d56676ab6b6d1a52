/*
 * Renders Markdown with embedded LaTeX into a TextView. LatexMarkdownConverter first turns each
 * formula into a numbered token, Markwon renders the Markdown, and each token is then swapped for
 * an ImageSpan holding a JLatexMath bitmap, or for formatted text when rendering fails. A second
 * pass replaces any tokens still left. Text between the private-use markers U+E000 and U+E001 then
 * gets a rounded background, and the markers are removed. Bitmaps are shared through a byte-sized
 * LRU cache, finished text through a 24-entry cache, and the class is used as one shared instance
 * built on the application context.
 */
package com.fenvorix.spk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.ext.tables.TablePlugin;
import io.noties.markwon.html.HtmlPlugin;
import io.noties.markwon.image.glide.GlideImagesPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.noties.jlatexmath.JLatexMathDrawable;
import span.RoundedBackgroundSpan;

/**
 * Markdown/LaTeX 渲染工具。
 *
 * 渲染链路：
 * 1. LatexMarkdownConverter 先把 $...$ / $$...$$ 识别并占位
 * 2. Markwon 渲染纯 Markdown
 * 3. JLatexMath 把占位符替换为公式图片
 */
public class MarkdownLatexRenderer {

    /**
     * Captures the URL inside the parentheses of a Markdown image, e.g. "![a](x.png)" yields
     * "x.png"; a URL stops at its first ")".
     */
    public static final Pattern IMAGE_PATTERN = Pattern.compile("!\\[.*?\\]\\(([^)]+)\\)");
    /**
     * Captures the quoted src value of an HTML img tag, in single or double quotes and any letter
     * case.
     */
    public static final Pattern HTML_IMAGE_PATTERN = Pattern.compile("<img[^>]+src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public final Context appContext;
    public final Markwon markwon;
    public final float textSizePx;
    /**
     * Capacity is 6 MiB counted in bitmap bytes through sizeOf, so a 200x50 ARGB_8888 formula
     * costs 40,000 bytes of it.
     */
    public final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(6 * 1024 * 1024) {
        @Override
        public int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Counts entries, not size: at most 24 finished texts are kept.
     */
    public final LruCache<String, CharSequence> textCache = new LruCache<>(24);

    public MarkdownLatexRenderer(Context context) {
        this.appContext = context.getApplicationContext();
        // 15sp converted to pixels for this screen; inline formulas use this size and block
        // formulas 1.2 times it.
        this.textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, context.getResources().getDisplayMetrics());
        this.markwon = Markwon.builder(context)
                .usePlugin(HtmlPlugin.create())
                .usePlugin(GlideImagesPlugin.create(context))
                .usePlugin(TablePlugin.create(context))
                .usePlugin(new AbstractMarkwonPlugin() {
                    @Override
                    public void configureTheme(MarkwonTheme.Builder builder) {
                        // Opaque blue in ARGB for links.
                        builder.linkColor(0xFF2196F3);
                    }
                })
                .build();
    }

    /**
     * Volatile so that a thread passing the unsynchronized null check sees a fully built instance.
     */
    public static volatile MarkdownLatexRenderer instance;

    /**
     * Only the first caller's context builds the renderer; later calls return that same object
     * whatever context they pass.
     */
    public static MarkdownLatexRenderer getInstance(Context context) {
        if (instance == null) {
            synchronized (MarkdownLatexRenderer.class) {
                if (instance == null) {
                    instance = new MarkdownLatexRenderer(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void renderMarkdown(TextView textView, String content) {
        if (TextUtils.isEmpty(content)) {
            textView.setText("");
            disableClick(textView);
            return;
        }

        List<String> imageUrls = extractImageUrls(content);
        // The width is part of the key because formula bitmaps are scaled to it, so the same
        // content at another width renders again.
        String renderKey = getAvailableWidth(textView) + "|" + content;
        CharSequence cached = textCache.get(renderKey);
        if (cached != null) {
            textView.setText(cached);
            disableClick(textView);
            return;
        }

        // 先完整保留公式源码，再由 JLatexMath 把公式 token 替换成图片。
        LatexMarkdownConverter.ConversionResult conversionResult = LatexMarkdownConverter.convert(content);
        String markdown = conversionResult.text;
        List<String> latexFormulas = conversionResult.formulas;

        // Later passes read the TextView's text back and rewrite it, so this must come first.
        markwon.setMarkdown(textView, markdown);

        if (!latexFormulas.isEmpty()) {
            // The fallback only finds tokens this pass left in place, so it returns 0 when every
            // token was handled.
            int replaceCount = replaceFormulaPlaceholders(textView, latexFormulas);
            // 兜底：逐个按占位符格式替换
            int fallbackCount = fallbackReplaceFormulas(textView, latexFormulas);
            if (fallbackCount > 0) {
                Log.w("MarkwonUtil", "公式占位符替换异常: 共" + latexFormulas.size() + "个, 成功替换" + replaceCount + "个, 兜底回退" + fallbackCount + "个");
            }
        }

        styleMarkedRanges(textView);
        bindImageClick(textView, imageUrls);
        // Caches only when the content has no images and no "{{LTX" token survived both passes.
        if (imageUrls.isEmpty() && !textView.getText().toString().contains("{{LTX")) {
            textCache.put(renderKey, textView.getText());
        }
    }

    public final void bindImageClick(TextView textView, List<String> imageUrls) {
        if (!imageUrls.isEmpty()) {
            // A click on the text opens the viewer on every extracted URL, starting at the first.
            textView.setOnClickListener(v -> openFormulaPreview(textView, imageUrls, v));
        } else {
            disableClick(textView);
        }
    }

    public final void disableClick(TextView textView) {
        // Clearing the listener alone leaves the view clickable, so clickable is reset too.
        textView.setOnClickListener(null);
        textView.setClickable(false);
    }

    /**
     * Markdown image URLs come first, then HTML ones; duplicates are kept in order.
     */
    public final List<String> extractImageUrls(String content) {
        List<String> imageUrls = new ArrayList<>();

        Matcher markdownMatcher = IMAGE_PATTERN.matcher(content);
        while (markdownMatcher.find()) {
            String url = markdownMatcher.group(1);
            if (!TextUtils.isEmpty(url)) imageUrls.add(url);
        }

        Matcher htmlMatcher = HTML_IMAGE_PATTERN.matcher(content);
        while (htmlMatcher.find()) {
            String url = htmlMatcher.group(1);
            if (!TextUtils.isEmpty(url)) imageUrls.add(url);
        }

        return imageUrls;
    }

    /**
     * Finds every "{{LTXi}}" token, sorts them by position and replaces them left to right,
     * returning how many became images. Each replacement changes the text length, so a running
     * offset moves later positions: replacing an 8-character "{{LTX0}}" with one object character
     * shifts later tokens by -7, and a block replacement of 3 characters shifts them by -5.
     */
    public final int replaceFormulaPlaceholders(TextView textView, List<String> latexFormulas) {
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
        String text = builder.toString();
        int width = getAvailableWidth(textView);
        int replaceCount = 0;

        List<int[]> placeholderIndices = new ArrayList<>();
        for (int i = 0; i < latexFormulas.size(); i++) {
            String placeholder = "{{LTX" + i + "}}";
            int searchFrom = 0;
            // Continues past each match so that a token repeated in the text is recorded every
            // time.
            while (searchFrom <= text.length()) {
                int start = text.indexOf(placeholder, searchFrom);
                if (start < 0) break;
                placeholderIndices.add(new int[]{start, start + placeholder.length(), i});
                searchFrom = start + placeholder.length();
            }
        }

        if (placeholderIndices.isEmpty()) return 0;

        // Tokens are gathered per formula index, so sorting by start position is what makes the
        // left-to-right offset arithmetic valid.
        placeholderIndices.sort((a, b) -> compareFirstElement(a, b));

        int offset = 0;
        for (int[] index : placeholderIndices) {
            int start = index[0] + offset;
            int end = index[1] + offset;
            if (start < 0 || end > builder.length()) {
                Log.w("MarkwonUtil", "占位符索引越界，跳过: " + index[0] + ".." + index[1] + ", 当前长度=" + builder.length());
                continue;
            }
            String source = latexFormulas.get(index[2]);
            boolean block = source.length() >= 4 && source.startsWith("$$");
            // Assumes each source still carries its delimiters, two characters for $$ and one for
            // $. An empty inline formula is stored as "$$".
            String latex = block ? source.substring(2, source.length() - 2) : source.substring(1, source.length() - 1);
            Drawable drawable = getFormulaDrawable(textView, latex, block);
            // 行内公式图片若超过可用宽度 90%，强制作为块显示（兜底保护）
            boolean tooWide = drawable != null && !block
                    && drawable.getBounds().width() > width * 0.9f;
            String replacement;
            int imageStart;
            int imageEnd;
            if (drawable != null) {
                if (block || tooWide) {
                    // 块公式或超宽行内公式：独占一行
                    replacement = "\n" + "\uFFFC" + "\n";
                    // The span covers only the object character between the two newlines.
                    imageStart = start + 1;
                    imageEnd = start + 2;
                } else {
                    replacement = "\uFFFC";
                    imageStart = start;
                    imageEnd = start + 1;
                }
            } else {
                // With no image the formula stays readable as formatted text and is not counted as
                // replaced.
                replacement = LatexMarkdownConverter.formatSingleFormula(latex);
                imageStart = -1;
                imageEnd = -1;
            }

            builder.replace(start, end, replacement);
            if (drawable != null) {
                // The drawable's bounds fix the span size; ALIGN_BASELINE places its bottom on the
                // text baseline.
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), imageStart, imageEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                replaceCount++;
            }
            offset += replacement.length() - (end - start);
        }

        textView.setText(builder);
        return replaceCount;
    }

    /**
     * Orders token records by start index, held in element 0.
     */
    public static int compareFirstElement(int[] a, int[] b) {
        return Integer.compare(a[0], b[0]);
    }

    /**
     * Pairs each U+E000 with the next U+E001; an opening marker without a closing one ends the
     * scan and is left in the text. Pairs are handled from last to first so that deleting markers
     * never shifts ranges still to be processed.
     */
    public final void styleMarkedRanges(TextView textView) {
        CharSequence current = textView.getText();
        if (current == null) return;
        String rawText = current.toString();
        if (rawText.indexOf('\uE000') < 0) return;

        SpannableStringBuilder builder = new SpannableStringBuilder(current);
        String text = builder.toString();
        
        // 收集所有标记范围（从后向前处理以避免索引偏移）
        List<int[]> ranges = new ArrayList<>();
        int searchFrom = 0;
        while (true) {
            int start = text.indexOf('\uE000', searchFrom);
            if (start < 0) break;
            int end = text.indexOf('\uE001', start + 1);
            if (end < 0) break;
            ranges.add(new int[]{start, end});
            searchFrom = end + 1;
        }
        
        if (ranges.isEmpty()) return;
        
        // 获取文本大小用于计算矩形尺寸
        float textSize = textView.getTextSize();
        // Example: at 40 px text the padding is max(4.8, 5) = 5 px and the corner radius 22 px.
        float horizontalPadding = Math.max(textSize * 0.12f, 5f);
        float cornerRadius = textSize * 0.55f;
        
        // 从后向前处理，避免位置偏移
        for (int i = ranges.size() - 1; i >= 0; i--) {
            int start = ranges.get(i)[0];
            int end = ranges.get(i)[1];
            
            // An empty pair, markers side by side, gets no span, but its markers are still
            // deleted.
            if (end > start + 1) {
                // 为标记之间的文本应用背景跨度
                RoundedBackgroundSpan span = new RoundedBackgroundSpan(0xFF333333, horizontalPadding, cornerRadius);
                builder.setSpan(span, start + 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
            // 删除控制字符（从后向前，避免影响索引）
            builder.delete(end, end + 1);
            builder.delete(start, start + 1);
        }
        
        textView.setText(builder);
    }

    /**
     * Replaces every remaining "{{LTX<digits>}}" with the formatted text of its formula, or with
     * nothing when the index has no formula, and returns how many tokens it changed.
     */
    public final int fallbackReplaceFormulas(TextView textView, List<String> latexFormulas) {
        CharSequence current = textView.getText();
        if (current == null) return 0;
        String rawText = current.toString();
        if (!rawText.contains("{{LTX")) return 0;

        int count = 0;
        SpannableStringBuilder builder = new SpannableStringBuilder(current);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                java.util.regex.Pattern.quote("{{LTX") + "(\\d+)" + java.util.regex.Pattern.quote("}}")).matcher(builder.toString());
        int offset = 0;
        while (m.find()) {
            int idx = Integer.parseInt(m.group(1));
            String replacement = idx >= 0 && idx < latexFormulas.size()
                    ? LatexMarkdownConverter.formatSingleFormula(latexFormulas.get(idx))
                    : "";
            // Replacing inside the builder keeps the spans already placed; the offset tracks how
            // earlier replacements have shifted the matched indices.
            builder.replace(m.start() + offset, m.end() + offset, replacement);
            offset += replacement.length() - (m.end() - m.start());
            count++;
        }
        textView.setText(builder);
        return count;
    }

    /**
     * Returns null when no usable image can be made, which makes callers fall back to text. The
     * key rounds the text size, so sizes within half a pixel share a bitmap, and a recycled bitmap
     * counts as a cache miss.
     */
    public final Drawable getFormulaDrawable(TextView textView, String latex, boolean block) {
        float renderTextSize = block ? textSizePx * 1.2f : textSizePx;
        int width = getAvailableWidth(textView);
        String key = Math.round(renderTextSize) + "|" + width + "|" + latex;
        Bitmap cached = bitmapCache.get(key);
        if (cached != null && !cached.isRecycled()) {
            return toDrawable(cached);
        }

        try {
            return renderLatexToDrawable(latex, renderTextSize, width, key);
        } catch (Exception e) {
            Log.w("MarkwonUtil", "JLatexMath 首次渲染失败，降级重试: " + latex + " -> " + e.getMessage());

            // 降级到简化后的公式形式重试
            String simplified = LatexMarkdownConverter.toPlainText(latex);
            // Retries only when the plain-text form is non-empty and differs; its image is cached
            // under the original formula's key.
            if (!simplified.isEmpty() && !simplified.equals(latex)) {
                try {
                    return renderLatexToDrawable(simplified, renderTextSize, width, key);
                } catch (Exception retryEx) {
                    Log.e("MarkwonUtil", "JLatexMath 降级渲染仍失败: " + latex, retryEx);
                    return null;
                }
            }
            Log.e("MarkwonUtil", "JLatexMath 渲染失败: " + latex, e);
            return null;
        }
    }

    /**
     * Draws the formula into a bitmap, shrinking it to the available width when wider. Example: at
     * 800 px available, a 1600 px formula is drawn at scale 0.5 with half its height, while a 2400
     * px one (scale 0.33) is rejected as unreadable. Blank-looking results are also rejected, and
     * only accepted bitmaps go into the cache.
     */
    public final Drawable renderLatexToDrawable(String latex, float size, int width, String cacheKey) throws Exception {
        JLatexMathDrawable formula = JLatexMathDrawable.builder(latex)
                .textSize(size)
                .padding(Math.round(appContext.getResources().getDisplayMetrics().density * 2f))
                .background(0)
                .align(JLatexMathDrawable.ALIGN_CENTER)
                .build();
        int formulaWidth = formula.getIntrinsicWidth();
        int formulaHeight = formula.getIntrinsicHeight();
        if (formulaWidth <= 0 || formulaHeight <= 0) {
            Log.w("MarkwonUtil", "公式尺寸非法，回退为文本: " + latex);
            return null;
        }
        int drawWidth = formulaWidth;
        int drawHeight = formulaHeight;
        if (width > 0 && formulaWidth > width) {
            float scale = width * 1f / formulaWidth;
            if (scale < 0.4f) {
                Log.w("MarkwonUtil", "公式缩放后不可读(" + scale + ")，回退为文本: " + latex);
                return null;
            }
            // At least 1 px high, so rounding a very flat formula cannot produce a zero-height
            // bitmap.
            drawHeight = Math.max(1, Math.round(formulaHeight * scale));
            drawWidth = width;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        formula.setBounds(0, 0, drawWidth, drawHeight);
        formula.draw(canvas);
        float darkInkRatio = computeDarkInkRatio(bitmap);
        // Below 0.4% dark samples the image is treated as empty; it is recycled rather than
        // cached.
        if (darkInkRatio < 0.004f) {
            bitmap.recycle();
            Log.w("MarkwonUtil", "公式渲染结果视觉空白(darkInkRatio=" + darkInkRatio + ", size=" + drawWidth + "x" + drawHeight + ")，回退为文本: " + latex);
            return null;
        }
        bitmapCache.put(cacheKey, bitmap);
        return toDrawable(bitmap);
    }

    /**
     * Returns the share of sampled pixels that are opaque enough and dark. The sampling step grows
     * until at most 65,536 samples remain: a 1000x300 bitmap gives 75,000 samples at step 2 and
     * 33,400 at step 3, so step 3 is used.
     */
    public final float computeDarkInkRatio(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= 0 || h <= 0) return 0f;

        int step = 1;
        while ((long) ((w + step - 1) / step) * ((h + step - 1) / step) > 65536) {
            step++;
        }

        int[] row = new int[w];
        long total = 0;
        long dark = 0;
        for (int y = 0; y < h; y += step) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x += step) {
                total++;
                int argb = row[x];
                int alpha = (argb >>> 24) & 0xff;
                // Pixels with alpha below 180 still count toward the total but never as dark.
                if (alpha < 180) continue;
                int r = (argb >> 16) & 0xff;
                int g = (argb >> 8) & 0xff;
                int b = argb & 0xff;
                // Weighted brightness from 0 to 255; values up to 128 count as dark ink.
                int luminance = (r * 299 + g * 587 + b * 114) / 1000;
                if (luminance <= 128) {
                    dark++;
                }
            }
        }
        if (total == 0) return 0f;
        return dark / (float) total;
    }

    /**
     * Uses the laid-out width minus horizontal padding, then the measured width, then 78% of the
     * screen width, e.g. 842 px on a 1080 px screen.
     */
    public final int getAvailableWidth(TextView textView) {
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (width <= 0) {
            width = textView.getMeasuredWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        }
        if (width <= 0) {
            width = Math.round(appContext.getResources().getDisplayMetrics().widthPixels * 0.78f);
        }
        return width;
    }

    public final Drawable toDrawable(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(appContext.getResources(), bitmap);
        // Bounds equal the bitmap's pixel size, which is what ImageSpan and the too-wide check
        // read.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }

    public static void openFormulaPreview(TextView textView, List<String> imageUrls, View clickedView) {
        // Always opens the viewer at the first image, whatever was clicked.
        ImageViewerDialog.showImages(textView.getContext(), imageUrls, 0);
    }
}
