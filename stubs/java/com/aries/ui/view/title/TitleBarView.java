// Stand-in for AriesHoo UIWidget TitleBarView (not served): a status-bar spacer over a bar with left, title and right texts, and a divider.
package com.aries.ui.view.title;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBarView extends LinearLayout {

    private final View statusView;
    private final TextView leftText;
    private final TextView titleMainText;
    private final TextView rightText;
    private final View divider;
    private Activity activity;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(12);
        statusView = new View(context);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        FrameLayout bar = new FrameLayout(context);
        leftText = newText(context, 15f);
        leftText.setText("返回");
        leftText.setPadding(pad, 0, pad, 0);
        bar.addView(leftText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        titleMainText = newText(context, 18f);
        titleMainText.setSingleLine(true);
        bar.addView(titleMainText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rightText = newText(context, 15f);
        rightText.setPadding(pad, 0, pad, 0);
        bar.addView(rightText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        divider = new View(context);
        divider.setBackgroundColor(0xFFE5E5E5);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f))));
        // the title and right text a layout gives as app:title_titleMainText, app:title_rightText
        android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, com.fenvorix.spk.R.styleable.TitleBarView);
        titleMainText.setText(a.getText(com.fenvorix.spk.R.styleable.TitleBarView_title_titleMainText));
        rightText.setText(a.getText(com.fenvorix.spk.R.styleable.TitleBarView_title_rightText));
        a.recycle();
    }

    private TextView newText(Context context, float sp) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(0xFF333333);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 1 when the status bar can show dark icons (API 23+), else 0. */
    public int getStatusBarModeType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 1 : 0;
    }

    /** Darkens the status-bar spacer with black at the given alpha (0-255). */
    public TitleBarView setStatusAlpha(int alpha) {
        statusView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        return this;
    }

    /**
     * Lets the activity draw under a transparent status bar; with plusStatusBarHeight the bar grows by
     * the status bar's height so its texts stay below it.
     */
    public TitleBarView setImmersible(Activity activity, boolean immersible, boolean transStatusBar, boolean plusStatusBarHeight) {
        this.activity = activity;
        if (!immersible) {
            statusView.getLayoutParams().height = 0;
            statusView.requestLayout();
            return this;
        }
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (transStatusBar) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (getStatusBarModeType() > 0) {
            setStatusBarLightMode(true);
        }
        statusView.getLayoutParams().height = plusStatusBarHeight ? statusBarHeight() : 0;
        statusView.requestLayout();
        return this;
    }

    private int statusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : dp(24);
    }

    /** true: dark status bar icons (for a light title bar); false: light icons. */
    public TitleBarView setStatusBarLightMode(boolean lightMode) {
        Activity host = activity != null ? activity : (getContext() instanceof Activity ? (Activity) getContext() : null);
        if (host != null && getStatusBarModeType() > 0) {
            View decor = host.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(lightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        return this;
    }

    public TitleBarView setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public TitleBarView setOnLeftTextClickListener(View.OnClickListener listener) {
        leftText.setOnClickListener(listener);
        return this;
    }

    public TitleBarView setOnRightTextClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
        return this;
    }

    public TitleBarView setTitleMainText(CharSequence text) {
        titleMainText.setText(text);
        return this;
    }

    public TitleBarView setTitleMainTextSize(float sp) {
        titleMainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public TitleBarView setTitleMainTextFakeBold(boolean bold) {
        titleMainText.getPaint().setFakeBoldText(bold);
        titleMainText.invalidate();
        return this;
    }

    /** Shows the drawable as the left icon in place of the default text. */
    public TitleBarView setLeftTextDrawable(int resId) {
        leftText.setText("");
        leftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        return this;
    }

    public TitleBarView setRightText(CharSequence text) {
        rightText.setText(text);
        return this;
    }

    public TitleBarView setRightTextDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        rightText.setCompoundDrawables(null, null, drawable, null);
        return this;
    }
}
