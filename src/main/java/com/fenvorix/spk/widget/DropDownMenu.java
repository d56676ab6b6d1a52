/*
 * Vertical container that builds a tab bar, a divider line and a content frame, then in setupMenu
 * fills the bar with equal-width tabs and stacks the caller's content, a dimming mask and a
 * fixed-height popup container in the content frame. A tab at child index i of the bar opens popup
 * i / 2, because dividers sit between the tabs. selectedIndex records the open tab and is shared
 * by switchTab, setTabText and closeMenu. setupMenu must run before any tab is clicked, because it
 * creates the mask and the menu container that switchTab uses.
 */
package com.fenvorix.spk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvorix.spk.R;
import com.fenvorix.spk.utils.ScreenMetrics;

import io.reactivex.annotations.NonNull;

import java.util.List;

public class DropDownMenu extends LinearLayout {

    /**
     * Child index of the open tab inside tabContainer, which is always even, or -1 while the menu
     * is closed.
     */
    public int selectedIndex = -1;
    public int dividerColor = 0xFFCCCCCC;
    public int selectedTextColor = 0xFF890C85;
    public int normalTextColor = 0xFF111111;
    public int maskColor = 0x88888888;
    public int selectedDrawableRes;
    public int normalDrawableRes;

    /**
     * Read as a pixel size and applied with COMPLEX_UNIT_PX, so the default 14 means 14 px, not
     * sp.
     */
    public int tabTextSize = 14;

    public LinearLayout tabContainer;
    public FrameLayout contentRoot; // 内容区
    public FrameLayout menuContainer; // 菜单内容
    public View maskView;

    /**
     * The menu container's height is the screen height times this ratio, truncated. For example,
     * 2000 px * 0.5 gives 1000 px.
     */
    public float menuHeightRatio = 0.5f; // 菜单高度占屏幕的比例

    /**
     * Passes no attributes to the other constructors, so the field defaults apply and the tab bar
     * and content area are built as usual.
     */
    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // Attributes are read by their position in the DropDownMenu styleable. Each missing one
        // falls back to the field's current value or the literal given, and ta is recycled only
        // after every value is read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DropDownMenu);
        int underlineColor = ta.getColor(9, 0xFFCCCCCC);
        dividerColor = ta.getColor(0, dividerColor);
        selectedTextColor = ta.getColor(7, selectedTextColor);
        normalTextColor = ta.getColor(8, normalTextColor);
        int backgroundColor = ta.getColor(2, 0xFFFFFFFF);
        maskColor = ta.getColor(1, maskColor);
        tabTextSize = ta.getDimensionPixelSize(5, tabTextSize);
        selectedDrawableRes = ta.getResourceId(4, selectedDrawableRes);
        normalDrawableRes = ta.getResourceId(6, normalDrawableRes);
        menuHeightRatio = ta.getFloat(3, menuHeightRatio);
        ta.recycle();

        // 顶部菜单条
        tabContainer = new LinearLayout(context);
        LayoutParams tabParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tabContainer.setOrientation(HORIZONTAL);
        tabContainer.setBackgroundColor(backgroundColor);
        tabContainer.setLayoutParams(tabParams);
        addView(tabContainer, 0);

        // 分割横线
        View line = new View(getContext());
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp2px(1));
        line.setLayoutParams(dividerParams);
        line.setBackgroundColor(underlineColor);
        addView(line,1);

        contentRoot = new FrameLayout(context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentRoot.setLayoutParams(contentParams);
        addView(contentRoot, 2);
    }

    /**
     * 外部调用，用于初始化 DropDownMenu
     */
    public void setupMenu(@NonNull List<String> tabTexts, @NonNull List<View> popupViews, @NonNull View contentView) {
        // This is checked before any view is added, so a mismatch leaves the layout untouched.
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("params not match, tabTexts.size() should be " +
                    "equal popupViews.size()");
        }
        for (int i = 0; i < tabTexts.size(); i++) {
            addTab(tabTexts, i);
        }

        // 将内容加入到 index=0
        contentRoot.addView(contentView, 0);

        // 遮罩层 (点击空白区域关闭)
        maskView = new View(getContext());
        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(maskParams);
        maskView.setBackgroundColor(maskColor);
        maskView.setOnClickListener(this::onMaskClicked);
        contentRoot.addView(maskView, 1);
        // The mask starts hidden. switchTab shows it only when the menu opens from the closed
        // state.
        maskView.setVisibility(GONE);
        if (contentRoot.getChildAt(2) != null) {
            // 先移除菜单
            contentRoot.removeViewAt(2);
        }

        // 菜单容器
        menuContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams menuContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (ScreenMetrics.getScreenHeight() * menuHeightRatio));
        // reset menu height
        menuContainer.setLayoutParams(menuContainerParams);
        menuContainer.setVisibility(GONE);
        contentRoot.addView(menuContainer, 2);

        // 将 菜单 内容放到 menuContainer
        for (int i = 0; i < popupViews.size(); i++) {
            View v = popupViews.get(i);
            // Each popup fills the width and wraps its height inside the fixed-height container.
            // The popup at position i belongs to tab i.
            v.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            menuContainer.addView(v, i);
        }
    }

    /**
     * Add the tab to DropDownMenu
     *
     * @param tabTexts data source
     * @param position current add position
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void addTab(@NonNull List<String> tabTexts, int position) {
        TextView tabView = new TextView(getContext());
        tabView.setSingleLine();
        tabView.setEllipsize(TextUtils.TruncateAt.END);
        tabView.setGravity(Gravity.CENTER);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);

        // A zero width with weight 1 gives every tab an equal share of the bar's width.
        LayoutParams tvParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        tvParams.weight = 1;
        tabView.setLayoutParams(tvParams);

        tabView.setTextColor(normalTextColor);
        // A resource id of 0 means no arrow. Otherwise a fresh drawable is loaded for each tab and
        // shown on the right.
        Drawable normalDrawable = normalDrawableRes != 0 ? ContextCompat.getDrawable(getContext(), normalDrawableRes) : null;
        tabView.setCompoundDrawablesWithIntrinsicBounds(null, null, normalDrawable, null);
        tabView.setText(tabTexts.get(position));
        tabView.setPadding(dp2px(5), dp2px(12), dp2px(5), dp2px(12));
        tabView.setOnClickListener((View v) -> onTabClicked(tabView, v));
        tabContainer.addView(tabView);

        // A divider follows every tab except the last, so tabs sit at even indices. Three tabs
        // give [tab0, div, tab1, div, tab2], and the tab at child 4 maps to popup 4 / 2 = 2.
        if (position < tabTexts.size() - 1) {
            View view = new View(getContext());
            LayoutParams dividerParams = new LayoutParams(dp2px(0.5f), LayoutParams.MATCH_PARENT);
            view.setLayoutParams(dividerParams);
            view.setBackgroundColor(dividerColor);
            tabContainer.addView(view);
        }
    }

    /**
     * The view passed by the click listener is ignored; the tab captured in addTab is used
     * instead.
     */
    public final void onTabClicked(TextView tabView, View v) {
        switchTab(tabView);
    }

    public final void onMaskClicked(View v) {
        closeMenu();
    }

    public final void switchTab(View clickTabView) {
        System.out.println(selectedIndex);
        // Stepping by 2 visits only tabs and skips the dividers. Every tab is restyled on each
        // click, not only the clicked one.
        for (int i = 0; i < tabContainer.getChildCount(); i = i + 2) {
            if (clickTabView == tabContainer.getChildAt(i)) {
                // Clicking the tab that is already open closes the menu.
                if (selectedIndex == i) {
                    closeMenu();
                } else {
                    // From the closed state, the container and the mask appear with their in
                    // animations. Switching tabs while open only changes which popup is visible.
                    if (selectedIndex == -1) {
                        menuContainer.setVisibility(VISIBLE);
                        menuContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_in));
                        maskView.setVisibility(VISIBLE);
                        maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
                        menuContainer.getChildAt(i / 2).setVisibility(View.VISIBLE);
                    } else {
                        // 为了动画效果,只有第一次是 打开menuContainer,其他都是直接切换
                        menuContainer.getChildAt(i / 2).setVisibility(VISIBLE);
                    }
                    selectedIndex = i;
                    ((TextView) tabContainer.getChildAt(selectedIndex)).setTextColor(selectedTextColor);
                    Drawable selectedDrawable = selectedDrawableRes != 0 ? ContextCompat.getDrawable(getContext(), selectedDrawableRes) : null;
                    ((TextView) tabContainer.getChildAt(selectedIndex)).setCompoundDrawablesWithIntrinsicBounds(null, null, selectedDrawable, null);
                }
            } else {
                ((TextView) tabContainer.getChildAt(i)).setTextColor(normalTextColor);
                Drawable normalDrawable = normalDrawableRes != 0 ? ContextCompat.getDrawable(getContext(), normalDrawableRes) : null;
                ((TextView) tabContainer.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(null, null, normalDrawable, null);
                // This hides every popup except the clicked one. On the first open it also hides
                // the popups that were left visible since setupMenu.
                menuContainer.getChildAt(i / 2).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renames the open tab. It does nothing once closeMenu has reset selectedIndex, so call it
     * before closing.
     */
    public void setTabText(String text) {
        if (selectedIndex != -1) {
            ((TextView) tabContainer.getChildAt(selectedIndex)).setText(text);
        }
    }

    public void closeMenu() {
        // Nothing happens when no tab is open. Popup visibility is left as it is, because the next
        // switchTab sets every popup again.
        if (selectedIndex != -1) {
            ((TextView) tabContainer.getChildAt(selectedIndex)).setTextColor(normalTextColor);
            Drawable normalDrawable = normalDrawableRes != 0 ? ContextCompat.getDrawable(getContext(), normalDrawableRes) : null;
            ((TextView) tabContainer.getChildAt(selectedIndex)).setCompoundDrawablesWithIntrinsicBounds(null, null, normalDrawable, null);

            menuContainer.setVisibility(GONE);
            // The view is set to GONE first and the out animation is attached afterwards.
            menuContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_out));
            maskView.setVisibility(GONE);
            maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_out));
            selectedIndex = -1;
        }
    }

    public int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 0.5 dp at density 3 gives 1.5 + 0.5 = 2 px, and 1 dp at density 2.75 gives
        // 3.25, which casts to 3.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()) + 0.5);
    }

}
