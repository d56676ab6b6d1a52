/*
 * Status panel inflated from a layout that supplies an icon, a message and an action button. The
 * show methods reconfigure those three views for an error, an empty result or custom text, and
 * return this so calls can be chained. The error and empty variants show the button and route its
 * click to the stored retry listener, while the other two variants hide it.
 */
package com.fenvorix.spk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvorix.spk.R;

import io.reactivex.annotations.NonNull;

/**
 * 加载状态标识
 */
public class RequestResultStatusView extends FrameLayout {
    public ImageView iconView;
    public TextView messageView;
    public TextView actionView;

    public OnRetryListener retryListener;

    public interface OnRetryListener {
        void onClick();
    }

    public RequestResultStatusView(@NonNull Context context) {
        this(context, null);
    }

    public RequestResultStatusView(@NonNull Context c, AttributeSet a) {
        this(c, a, 0);
    }

    public RequestResultStatusView(@NonNull Context c, AttributeSet a, int d) {
        super(c, a, d);
        // inflate attaches the layout as children of this frame, so the findViewById lookups below
        // search it. They must come after inflation.
        inflate(c, R.layout.layout_request_status, this);
        iconView = findViewById(R.id.iv_state_card_icon);
        messageView = findViewById(R.id.tv_content);
        actionView = findViewById(R.id.btn_retry);
    }

    public RequestResultStatusView showErrorWithRetry(OnRetryListener listener) {
        // The new listener replaces any earlier one. Null is accepted and makes the retry click do
        // nothing.
        retryListener = listener;
        iconView.setImageResource(R.drawable.ic_state_error);
        messageView.setText(R.string.request_error);
        actionView.setVisibility(VISIBLE);
        actionView.setOnClickListener(this::onRetryClick);
        return this;
    }

    /**
     * Shows the empty-result message with a caller-chosen icon.
     */
    public RequestResultStatusView showStatus(int imgRes) {
        iconView.setImageResource(imgRes);
        messageView.setText(R.string.request_empty);
        // Only the button is hidden; its click handler and retryListener stay set.
        actionView.setVisibility(View.GONE);
        return this;
    }

    public RequestResultStatusView showStatusText(int imgRes, String content) {
        iconView.setImageResource(imgRes);
        messageView.setText(content);
        actionView.setVisibility(View.GONE);
        return this;
    }

    public RequestResultStatusView showEmptyWithRetry(OnRetryListener listener) {
        retryListener = listener;
        iconView.setImageResource(R.drawable.ic_state_empty);
        messageView.setText(R.string.request_empty);
        actionView.setVisibility(VISIBLE);
        actionView.setOnClickListener(this::onEmptyRetryClick);
        return this;
    }

    /**
     * Both handlers call the same stored listener. Which one is attached depends on the last show
     * method that made the button visible.
     */
    public final void onRetryClick(View v) {
        if (retryListener != null) {
            retryListener.onClick();
        }
    }

    public final void onEmptyRetryClick(View v) {
        if (retryListener != null) {
            retryListener.onClick();
        }
    }
}
