/*
 * Detects the soft keyboard on every global layout pass by comparing the root view height with the
 * visible window frame plus the status bar, and reacts only when that reading changes state. When
 * the keyboard appears it raises the input view's bottom margin to the keyboard height minus a
 * fixed dp offset and smooth-scrolls the list to its last item. When it hides, it restores the
 * margin recorded the first time it was raised. Both constructors register the listener at once,
 * and it stays attached until removeLayoutListener is called.
 */
package app.image;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.utils.DensityUtils;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class KeyboardLayoutHelper {

    public final Activity activity;
    /**
     * For the Activity constructor this is the window's decor view; for the Fragment constructor
     * it is the fragment's root view, which is null before the fragment has a view, and then no
     * listener is registered.
     */
    public final View decorView;
    // 列表和输入框
    public final RecyclerView recyclerView;
    public final View inputView;
    // 输入框底部偏移量(dp)，Activity 为 17，Fragment 为 56
    public int bottomOffsetDp = 17;

    // 保存原始底部外边距
    public int savedBottomMargin = -1;

    /**
     * Last detected state; checkKeyboardState acts only when a measurement flips it, so the margin
     * change and scroll happen once per show and not on every layout pass.
     */
    public boolean keyboardVisible = false;

    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    // 构造函数
    public KeyboardLayoutHelper(Activity activity, RecyclerView recyclerView, View inputView) {
        this.activity = activity;
        this.decorView = activity.getWindow().getDecorView();
        this.recyclerView = recyclerView;
        this.inputView = inputView;
        // The listener must exist before addLayoutListener runs, because registration passes this
        // field.
        this.layoutListener = createLayoutListener();
        addLayoutListener();
    }

    // 构造函数
    public KeyboardLayoutHelper(Fragment fragment, RecyclerView recyclerView, View inputView) {
        this.activity = fragment.requireActivity();
        this.decorView = fragment.getView();
        this.recyclerView = recyclerView;
        this.inputView = inputView;
        // Fragment hosts subtract 56 dp instead of the Activity default of 17 dp.
        this.bottomOffsetDp = 56;
        this.layoutListener = createLayoutListener();
        addLayoutListener();
    }

    public final ViewTreeObserver.OnGlobalLayoutListener createLayoutListener() {
        return () -> {
            checkKeyboardState();
        };
    }

    public final int getStatusBarHeight() {
        WindowInsetsCompat insets;
        // Root insets are null while the decor view is not attached, so the platform dimension
        // resource is used instead.
        if ((insets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView())) != null) {
            return insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        } else {
            return getStatusBarHeightFromResources();
        }
    }

    public final int getStatusBarHeightFromResources() {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        // Last-resort estimate of 24 dp, e.g. 72 px at density 3.0.
        return (int) (activity.getResources().getDisplayMetrics().density * 24.0F);
    }

    public final void checkKeyboardState() {
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Example: root 2400, frame 80..1480 gives visible 1400 + status 80 = 1480, so diff 920 >
        // 200 means the keyboard is shown. Frame 80..2320 gives 2400 − 2320 = 80, which counts as
        // hidden.
        int rootHeight = decorView.getRootView().getHeight();
        // 可见屏幕高度 = rect.bottom - rect.top
        int visibleHeight = rect.bottom - rect.top;
        // 获取状态栏高度
        int statusBarHeight = getStatusBarHeight();
        // 可见高度与状态栏高度之和
        int viewportHeight = visibleHeight + statusBarHeight;
        // 键盘高度 = 根视图高度 - 可见高度 - 状态栏高度
        int heightDiff = rootHeight - viewportHeight;
        // 只有当高度差超过一定阈值才认为是键盘弹出
        int keyboardThreshold = 200;
        if (heightDiff > keyboardThreshold) {
            // 键盘弹出
            if (!keyboardVisible) {
                keyboardVisible = true;
                applyKeyboardMargin(heightDiff);
                scrollToBottom();
            }
        } else {
            // 键盘隐藏
            if (keyboardVisible) {
                keyboardVisible = false;
                restoreBottomMargin();
            }
        }
    }

    public void removeLayoutListener() {
        if (decorView != null && layoutListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public final void applyKeyboardMargin(int keyboardHeight) {
        // Without an input view nothing moves, but keyboardVisible has already been set by the
        // caller.
        if (inputView == null) return;
        // The input view's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inputView.getLayoutParams();
        // 保存原始值
        if (savedBottomMargin == -1) {
            // Recorded only on the first raise and never reset, so every restore returns to this
            // original value; −1 means nothing is recorded yet.
            savedBottomMargin = layoutParams.bottomMargin;
        }
        // 减去底部偏移量
        layoutParams.bottomMargin = keyboardHeight - DensityUtils.dpToPx(bottomOffsetDp);
        // The new margin is the keyboard height minus bottomOffsetDp converted to pixels;
        // setLayoutParams is needed for the change to take effect in layout.
        inputView.setLayoutParams(layoutParams);
    }

    public final void restoreBottomMargin() {
        // Before any raise there is no saved value, so the margin is left alone.
        if (inputView == null || savedBottomMargin == -1) return;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inputView.getLayoutParams();
        layoutParams.bottomMargin = savedBottomMargin;
        inputView.setLayoutParams(layoutParams);
    }

    public void scrollToBottom() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) return;
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount > 0) {
            // Scrolls to the last adapter position; an empty or missing adapter leaves the list
            // where it is.
            recyclerView.smoothScrollToPosition(itemCount - 1);
        }
    }

    public final void addLayoutListener() {
        if (decorView == null) return;
        // The listener goes on the observer of decorView, the same view removeLayoutListener
        // detaches it from.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

}
