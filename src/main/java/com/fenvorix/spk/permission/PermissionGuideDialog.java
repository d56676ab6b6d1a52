/*
 * A PermissionDialog with the guide title, message and settings-button text and no permission
 * rows, since it passes null items and the list is hidden. Its Listener adds nothing to
 * PermissionDialog.Listener and only gives the type its own name.
 */
package com.fenvorix.spk.permission;

import android.content.Context;

import com.fenvorix.spk.R;

/**
 * After a permission was refused for good: leads the user to the app's page in the system settings.
 */
public class PermissionGuideDialog extends PermissionDialog {

    public interface Listener extends PermissionDialog.Listener {
    }

    public PermissionGuideDialog(Context context, Listener listener) {
        super(context, R.string.permission_guide_title, R.string.permission_guide_message, R.string.permission_settings, null, listener);
    }

    public static class Builder {
        private final Context context;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with whatever listener was set, which is null if setListener was never called.
         */
        public PermissionGuideDialog build() {
            return new PermissionGuideDialog(context, listener);
        }
    }
}
