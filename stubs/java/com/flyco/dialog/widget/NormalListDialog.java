// Stand-in for FlycoDialog (not served): a titled list of DialogMenuItems; a tap calls the OnOperItemClickL.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.base.BaseDialog;

import java.util.ArrayList;

public class NormalListDialog extends BaseDialog<NormalListDialog> {

    private final ArrayList<DialogMenuItem> items;
    private String title = "";
    private float titleTextSizeSp = 18f;
    private int titleBgColor = 0xFF303030;
    private int itemPressColor = 0xFFE5E5E5;
    private int itemTextColor = 0xFF303030;
    private float itemTextSizeSp = 15f;
    private float cornerRadiusDp = 3f;
    private LayoutAnimationController layoutAnimation;
    private OnOperItemClickL onOperItemClickL;
    private LinearLayout root;
    private TextView titleView;
    private ListView listView;

    public NormalListDialog(Context context, ArrayList<DialogMenuItem> items) {
        super(context);
        this.items = items;
        widthScale(0.8f);
    }

    public NormalListDialog title(String title) {
        this.title = title;
        return this;
    }

    public NormalListDialog titleTextSize_SP(float sp) {
        this.titleTextSizeSp = sp;
        return this;
    }

    public NormalListDialog titleBgColor(int color) {
        this.titleBgColor = color;
        return this;
    }

    public NormalListDialog itemPressColor(int color) {
        this.itemPressColor = color;
        return this;
    }

    public NormalListDialog itemTextColor(int color) {
        this.itemTextColor = color;
        return this;
    }

    public NormalListDialog itemTextSize(float sp) {
        this.itemTextSizeSp = sp;
        return this;
    }

    public NormalListDialog cornerRadius(float dp) {
        this.cornerRadiusDp = dp;
        return this;
    }

    public NormalListDialog layoutAnimation(LayoutAnimationController animation) {
        this.layoutAnimation = animation;
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }

    @Override
    public View onCreateView() {
        root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(mContext);
        titleView.setTextColor(0xFFFFFFFF);
        int pad = dp(16);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView);
        listView = new ListView(mContext);
        listView.setDivider(new ColorDrawable(0xFFDDDDDD));
        listView.setDividerHeight(1);
        root.addView(listView);
        return root;
    }

    private int dp(float value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setUiBeforShow() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(dp(cornerRadiusDp));
        root.setBackground(background);
        root.setClipToOutline(true);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSizeSp);
        titleView.setBackgroundColor(titleBgColor);
        listView.setLayoutAnimation(layoutAnimation);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
                DialogMenuItem item = items.get(position);
                text.setText(item.operName);
                text.setTextColor(itemTextColor);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSizeSp);
                text.setCompoundDrawablesWithIntrinsicBounds(item.resId, 0, 0, 0);
                text.setPadding(dp(16), dp(12), dp(16), dp(12));
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(itemPressColor));
                states.addState(new int[0], new ColorDrawable(0x00000000));
                text.setBackground(states);
                return text;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (onOperItemClickL != null) {
                onOperItemClickL.onOperItemClick(parent, view, position, id);
            }
        });
    }
}
