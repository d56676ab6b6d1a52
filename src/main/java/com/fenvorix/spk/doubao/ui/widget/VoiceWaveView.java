/*
 * Draws five rounded green bars that pulse with a supplied volume level. startAnimation runs an
 * endlessly repeating ValueAnimator, and each of its updates calls animateBars. animateBars gets
 * fresh random targets from the volume via computeTargetHeights, eases barHeights toward them and
 * invalidates, so onDraw paints the current heights. setVolume only stores a clamped value that
 * the next update reads. stopAnimation cancels the animator and sets every bar back to the 16dp
 * floor.
 */
package com.fenvorix.spk.doubao.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Random;

public class VoiceWaveView extends View {

    public Paint paint;
    /**
     * Pixel heights that onDraw paints; each animation update moves them toward targetHeights.
     */
    public float[] barHeights;
    public float[] targetHeights;
    public Random random;
    public ValueAnimator animator;
    /**
     * Guards startAnimation, so a second call cannot start another animator while one is active.
     */
    public boolean running = false;
    public int volume = 0;  // 音量（0-100）

    public VoiceWaveView(Context context) {
        this(context, null);
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * dp转px
     */
    public final float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    public final void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF1DBC40);  // #1DBC40
        paint.setStyle(Paint.Style.FILL);

        // Both arrays hold exactly five entries, and every loop in this view depends on that
        // count.
        barHeights = new float[5];
        targetHeights = new float[5];
        random = new Random();

        // 默认高度为最小高度
        float minHeight = dpToPx(16);
        for (int i = 0; i < 5; i++) {
            barHeights[i] = minHeight;
            targetHeights[i] = minHeight;
        }
    }

    /**
     * 开始波动动画
     */
    public void startAnimation() {
        if (running) return;
        running = true;

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(50);  // 50ms 更新一次，平滑流畅
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // animateBars does not read the animated fraction; the infinitely repeating animator
        // serves only as a source of update callbacks.
        animator.addUpdateListener(this::animateBars);
        animator.start();
    }

    /**
     * 停止波动动画，恢复默认高度
     */
    public void stopAnimation() {
        running = false;
        if (animator != null) {
            animator.cancel();
            // Cleared so that the next startAnimation builds a new animator.
            animator = null;
        }
        // 恢复默认高度
        float minHeight = dpToPx(16);
        for (int i = 0; i < 5; i++) {
            barHeights[i] = minHeight;
            targetHeights[i] = minHeight;
        }
        // Redraws at once, because no further update arrives after cancel.
        invalidate();
    }

    /**
     * 动画更新，产生自然的动态效果
     */
    public final void animateBars(ValueAnimator animation) {
        computeTargetHeights();
        // Each step closes 60% of the remaining gap; for example, a bar at 16dp with a target of
        // 80dp moves to 54.4dp. Targets are re-randomized on every step, so the bars keep moving
        // instead of settling.
        for (int i = 0; i < 5; i++) {
            // 平滑过渡
            barHeights[i] += (targetHeights[i] - barHeights[i]) * 0.6f;
        }
        invalidate();
    }

    /**
     * 根据音量计算目标高度
     * 模拟真实音频频谱：中间柱子更高，两边递减
     */
    public final void computeTargetHeights() {
        float maxHeight = dpToPx(120);  // 最大高度 120dp
        float minHeight = dpToPx(16);   // 最小高度 16dp

        // 非线性映射音量到高度
        float normalized = volume / 100f;
        // The 0.7 exponent raises low volumes more than a linear map would. Volume 50 gives
        // 0.5^0.7 ≈ 0.62, so about 16 + 104 × 0.62 ≈ 80dp. Volume 0 gives exactly 16dp, which
        // makes every target 16dp.
        float baseHeight = minHeight + (maxHeight - minHeight) * (float) Math.pow(normalized, 0.7);

        // Weights are 0.2, 0.6, 1.0, 0.6 and 0.2 for bars 0–4. With a random factor in [0.3, 1.7),
        // every target stays at or above 16dp, and only the cap holds the centre bar to 120dp.
        for (int i = 0; i < 5; i++) {
            // 频谱权重：离中间柱子（2）越远越低
            float weight = 1.0f - Math.abs(i - 2f) / 2.5f;
            // 基础高度 * 频谱权重 * (0.3 ~ 1.7) 随机变化
            float randomFactor = random.nextFloat() * 1.4f + 0.3f;
            // At volume 100 the product can exceed 120dp, so it is capped at the maximum height.
            targetHeights[i] = Math.min(maxHeight, (baseHeight - minHeight) * weight * randomFactor + minHeight);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        float barWidth = dpToPx(6);
        float gap = dpToPx(8);
        float totalBarsWidth = barWidth * 5 + gap * 4;
        // The 62dp group is centred in the full view width, so a view narrower than 62dp gives a
        // negative startX.
        float startX = (w - totalBarsWidth) / 2;

        for (int i = 0; i < 5; i++) {
            float barHeight = barHeights[i];
            float x = startX + i * (barWidth + gap);
            // Centres each bar vertically; a corner radius of half the bar width rounds both ends
            // fully.
            float y = (h - barHeight) / 2;
            float radius = barWidth / 2;

            canvas.drawRoundRect(
                    x, y,
                    x + barWidth, y + barHeight,
                    radius, radius,
                    paint
            );
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度：6dp * 5 + 8dp * 4 + padding
        int desiredWidth = (int) (dpToPx(6 * 5 + 8 * 4) + getPaddingLeft() + getPaddingRight());
        // 高度：120dp + padding
        int desiredHeight = (int) (dpToPx(120) + getPaddingTop() + getPaddingBottom());
        // The incoming measure specs are ignored, so the view always asks for 62dp by 120dp plus
        // padding. At density 2 that is 124 by 240 pixels before padding.
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /**
     * 设置音量（0-100），由外部传入
     */
    public void setVolume(int volume) {
        // Clamps to 0–100, so 150 becomes 100 and −5 becomes 0. No redraw is requested, so the new
        // value only shows on the next animation update.
        this.volume = Math.max(0, Math.min(100, volume));
    }

}
