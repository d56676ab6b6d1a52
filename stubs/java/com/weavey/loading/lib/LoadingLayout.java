// Stand-in for weavey LoadingLayout (not served): a FrameLayout that shows either its own children (Success) or a
// loading, empty or error view built in code; the error view's button calls the OnReloadListener.
package com.weavey.loading.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class LoadingLayout extends FrameLayout {

    public static final int Success = 0;
    public static final int Empty = 1;
    public static final int Error = 2;
    public static final int Loading = 3;

    public interface OnReloadListener {
        void onReload(View v);
    }

    private int status = Success;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private LinearLayout errorView;
    private TextView emptyText;
    private TextView errorText;
    private OnReloadListener onReloadListener;
    private final Map<View, Integer> hiddenContent = new HashMap<>();

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buildStatusViews();
    }

    private void buildStatusViews() {
        if (loadingView != null) {
            return;
        }
        Context context = getContext();
        loadingView = newStatusView(context);
        loadingView.addView(new ProgressBar(context));
        TextView loadingText = newText(context);
        loadingText.setText("加载中…");
        loadingView.addView(loadingText);

        emptyView = newStatusView(context);
        emptyText = newText(context);
        emptyText.setText("暂无数据");
        emptyView.addView(emptyText);

        errorView = newStatusView(context);
        errorText = newText(context);
        errorText.setText("加载失败，请检查网络");
        errorView.addView(errorText);
        Button reload = new Button(context);
        reload.setText("重新加载");
        reload.setOnClickListener(v -> {
            if (onReloadListener != null) {
                onReloadListener.onReload(v);
            }
        });
        errorView.addView(reload);

        addView(loadingView);
        addView(emptyView);
        addView(errorView);
        applyStatus();
    }

    private LinearLayout newStatusView(Context context) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setClickable(true);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    private TextView newText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(0xFF999999);
        text.setTextSize(14f);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        return text;
    }

    public void setStatus(int status) {
        this.status = status;
        buildStatusViews();
        applyStatus();
    }

    public int getStatus() {
        return status;
    }

    /** Children from the layout show only on Success (with the visibility they had); a status view replaces them otherwise. */
    private void applyStatus() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == loadingView) {
                child.setVisibility(status == Loading ? VISIBLE : GONE);
            } else if (child == emptyView) {
                child.setVisibility(status == Empty ? VISIBLE : GONE);
            } else if (child == errorView) {
                child.setVisibility(status == Error ? VISIBLE : GONE);
            } else if (status == Success) {
                Integer visibility = hiddenContent.remove(child);
                if (visibility != null) {
                    child.setVisibility(visibility);
                }
            } else if (!hiddenContent.containsKey(child)) {
                hiddenContent.put(child, child.getVisibility());
                child.setVisibility(GONE);
            }
        }
    }

    public LoadingLayout setEmptyText(String text) {
        buildStatusViews();
        emptyText.setText(text);
        return this;
    }

    public LoadingLayout setErrorText(String text) {
        buildStatusViews();
        errorText.setText(text);
        return this;
    }

    public LoadingLayout setOnReloadListener(OnReloadListener listener) {
        this.onReloadListener = listener;
        return this;
    }
}
