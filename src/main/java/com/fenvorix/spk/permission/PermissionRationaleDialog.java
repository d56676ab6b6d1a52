/*
 * A PermissionDialog with the rationale title, message and grant-button text that lists the given
 * PermissionItem rows. With no rows set the list is hidden and only the text shows. The Builder
 * gathers the list and the listener, both of which stay null until set.
 */
package com.fenvorix.spk.permission;

import android.content.Context;

import com.fenvorix.spk.R;

import java.util.ArrayList;

/**
 * Asks for permissions again after a denial (or before the system prompt), listing them when given.
 */
public class PermissionRationaleDialog extends PermissionDialog {

    public interface Listener extends PermissionDialog.Listener {
    }

    public PermissionRationaleDialog(Context context, ArrayList<PermissionItem> items, Listener listener) {
        // Unlike the guide dialog, it passes both the message and the items, so both appear when
        // given.
        super(context, R.string.permission_rationale_title, R.string.permission_rationale_message, R.string.permission_grant, items, listener);
    }

    public static class Builder {
        private final Context context;
        private ArrayList<PermissionItem> permissions;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissions(ArrayList<PermissionItem> permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public PermissionRationaleDialog build() {
            return new PermissionRationaleDialog(context, permissions, listener);
        }
    }
}
