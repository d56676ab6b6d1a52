// Stand-in for FlycoDialog (not served): a content text over a row of buttons; each button calls its OnBtnClickL.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.base.BaseDialog;

public class MaterialDialog extends BaseDialog<MaterialDialog> {

    private String content = "";
    private String[] btnTexts = {"取消", "确定"};
    private OnBtnClickL[] btnClickLs = new OnBtnClickL[0];
    private TextView contentView;
    private LinearLayout buttonRow;

    public MaterialDialog(Context context) {
        super(context);
        widthScale(0.85f);
    }

    public MaterialDialog content(String content) {
        this.content = content;
        return this;
    }

    public MaterialDialog btnText(String... btnTexts) {
        this.btnTexts = btnTexts;
        return this;
    }

    /** Listeners in button order. */
    public void setOnBtnClickL(OnBtnClickL... btnClickLs) {
        this.btnClickLs = btnClickLs;
    }

    @Override
    public View onCreateView() {
        float density = mContext.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(4 * density);
        root.setBackground(background);
        contentView = new TextView(mContext);
        contentView.setTextSize(15f);
        contentView.setTextColor(0xFF333333);
        contentView.setPadding(pad, pad, pad, pad);
        root.addView(contentView);
        buttonRow = new LinearLayout(mContext);
        buttonRow.setGravity(Gravity.END);
        root.addView(buttonRow);
        return root;
    }

    @Override
    public void setUiBeforShow() {
        contentView.setText(content);
        buttonRow.removeAllViews();
        float density = mContext.getResources().getDisplayMetrics().density;
        for (int i = 0; i < btnTexts.length; i++) {
            final int index = i;
            TextView button = new TextView(mContext);
            button.setText(btnTexts[i]);
            button.setTextSize(15f);
            button.setTextColor(0xFF1E88E5);
            button.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            button.setOnClickListener(v -> {
                if (index < btnClickLs.length && btnClickLs[index] != null) {
                    btnClickLs[index].onBtnClick();
                } else {
                    dismiss();
                }
            });
            buttonRow.addView(button);
        }
    }
}
