// Stand-in for AriesHoo UIWidget UIActionSheetDialog (not served): a bottom sheet with a grid of icon+text items
// and a cancel button, built by GridBuilder.
package com.aries.ui.widget.action.sheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aries.ui.widget.BasisDialog;

import java.util.ArrayList;
import java.util.List;

public class UIActionSheetDialog extends BasisDialog<UIActionSheetDialog> {

    public interface OnItemClickListener {
        void onClick(BasisDialog dialog, View itemView, int position);
    }

    public UIActionSheetDialog(Context context) {
        super(context);
    }

    public static class GridBuilder {
        private final Context context;
        private final List<CharSequence> texts = new ArrayList<>();
        private final List<Integer> images = new ArrayList<>();
        private CharSequence title;
        private CharSequence cancel = "取消";
        private boolean canceledOnTouchOutside = true;
        private int itemsTextColor = 0xFF333333;
        private int cancelTextColor = 0xFF333333;
        private float cancelTextSize = 17f;
        private int cancelMarginTop;
        private int numColumns = 3;
        private float itemsTextSize = 14f;
        private int itemsImageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int itemsImageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean itemsClickBackgroundEnable = true;
        private OnItemClickListener onItemClickListener;

        public GridBuilder(Context context) {
            this.context = context;
        }

        public GridBuilder addItem(CharSequence text, int imageRes) {
            texts.add(text);
            images.add(imageRes);
            return this;
        }

        public GridBuilder setItemsTextColorResource(int colorRes) {
            itemsTextColor = context.getResources().getColor(colorRes, context.getTheme());
            return this;
        }

        public GridBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public GridBuilder setCancel(int textRes) {
            this.cancel = context.getText(textRes);
            return this;
        }

        public GridBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public GridBuilder setCancelTextColorResource(int colorRes) {
            cancelTextColor = context.getResources().getColor(colorRes, context.getTheme());
            return this;
        }

        public GridBuilder setCancelTextSize(float sp) {
            cancelTextSize = sp;
            return this;
        }

        public GridBuilder setCancelMarginTop(int px) {
            cancelMarginTop = px;
            return this;
        }

        public GridBuilder setNumColumns(int numColumns) {
            this.numColumns = numColumns;
            return this;
        }

        public GridBuilder setItemsTextSize(float sp) {
            itemsTextSize = sp;
            return this;
        }

        public GridBuilder setItemsImageWidth(int px) {
            itemsImageWidth = px;
            return this;
        }

        public GridBuilder setItemsImageHeight(int px) {
            itemsImageHeight = px;
            return this;
        }

        public GridBuilder setItemsClickBackgroundEnable(boolean enable) {
            itemsClickBackgroundEnable = enable;
            return this;
        }

        public GridBuilder setOnItemClickListener(OnItemClickListener listener) {
            onItemClickListener = listener;
            return this;
        }

        public UIActionSheetDialog create() {
            final UIActionSheetDialog dialog = new UIActionSheetDialog(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(0xFFF2F2F2);
            if (title != null && title.length() > 0) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(pad, pad, pad, pad);
                titleView.setBackgroundColor(Color.WHITE);
                root.addView(titleView);
            }
            GridLayout grid = new GridLayout(context);
            grid.setColumnCount(numColumns);
            grid.setBackgroundColor(Color.WHITE);
            grid.setPadding(0, pad, 0, pad);
            for (int i = 0; i < texts.size(); i++) {
                final int position = i;
                LinearLayout item = new LinearLayout(context);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER);
                item.setPadding(0, pad / 2, 0, pad / 2);
                if (itemsClickBackgroundEnable) {
                    TypedValue ripple = new TypedValue();
                    context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
                    item.setBackgroundResource(ripple.resourceId);
                }
                ImageView image = new ImageView(context);
                image.setImageResource(images.get(i));
                item.addView(image, new LinearLayout.LayoutParams(itemsImageWidth, itemsImageHeight));
                TextView text = new TextView(context);
                text.setText(texts.get(i));
                text.setTextColor(itemsTextColor);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemsTextSize);
                text.setGravity(Gravity.CENTER);
                item.addView(text);
                item.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(dialog, v, position);
                    }
                });
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
                params.width = 0;
                grid.addView(item, params);
            }
            root.addView(grid);
            TextView cancelView = new TextView(context);
            cancelView.setText(cancel);
            cancelView.setTextColor(cancelTextColor);
            cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, cancelTextSize);
            cancelView.setGravity(Gravity.CENTER);
            cancelView.setPadding(pad, pad, pad, pad);
            cancelView.setBackgroundColor(Color.WHITE);
            cancelView.setOnClickListener(v -> dialog.dismiss());
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cancelParams.topMargin = cancelMarginTop;
            root.addView(cancelView, cancelParams);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
