/*
 * Builds a non-cancelable dialog from resource ids: a title, an optional message that is hidden
 * when its id is 0, and a RecyclerView of PermissionItem rows through PermissionAdapter, hidden
 * when the list is null or empty. The confirm button's text is also a resource id. Both buttons
 * only forward to the Listener and neither dismisses the dialog, so closing it is left to the
 * listener. The Builder makes the plain variant with no message, while the subclasses pass their
 * own strings.
 */
package com.fenvorix.spk.permission;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;

import java.util.ArrayList;

/**
 * Explains the permissions about to be requested (shown next to the system prompt): the list of permissions with
 * cancel and confirm. Its two variants ask again (PermissionRationaleDialog) and send the user to the settings
 * (PermissionGuideDialog).
 */
public class PermissionDialog extends Dialog {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    /**
     * A message of 0 means "no message"; title and confirm go straight to setText(int), so they
     * must be valid string ids.
     */
    public PermissionDialog(Context context, int title, int message, int confirm, ArrayList<PermissionItem> items, Listener listener) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_permission);
        // Back presses and outside touches don't close it, so the buttons' listener is the only
        // way out.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        TextView messageView = findViewById(R.id.tv_content);
        if (message != 0) {
            messageView.setText(message);
        }
        // With message 0, as in the Builder's plain dialog, the message view takes no space at
        // all.
        messageView.setVisibility(message != 0 ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(R.id.rv_permission);
        list.setLayoutManager(new LinearLayoutManager(context));
        PermissionAdapter adapter = new PermissionAdapter();
        adapter.setPermissions(items);
        list.setAdapter(adapter);
        // With null or no items only the title, message and buttons show, as in
        // PermissionGuideDialog, which passes null.
        list.setVisibility(items == null || items.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.btn_confirm)).setText(confirm);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> listener.onConfirm());
        findViewById(R.id.btn_cancel).setOnClickListener(v -> listener.onCancel());
    }

    public static class Builder {
        private final Context context;
        private ArrayList<PermissionItem> items;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setItems(ArrayList<PermissionItem> items) {
            this.items = items;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Plain variant: fixed title and "known" confirm text, message 0 so it is hidden, and the
         * rows given through setItems.
         */
        public PermissionDialog build() {
            return new PermissionDialog(context, R.string.permission_dialog_title, 0, R.string.permission_known, items, listener);
        }
    }
}
