/*
 * Shows the agreement layout as a modal dialog and passes its button taps to a listener given at
 * construction. onCreate inflates dialog_agreement, binds the views through ButterKnife and turns
 * off cancelling. btnCancel and btnKnow notify the listener and then dismiss the dialog, while
 * xieyi and yinsi report 1 or 2 through onClicked and leave it open.
 */
package com.fenvorix.spk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvorix.spk.R;

/**
 * Description:用户协议弹框
 */
public class AgreementDialog extends Dialog {

    private Context context;

    private OnDialogEventListener onDialogEventListener;

    @BindView(R.id.btnKnow)
    TextView btnKnow;

    public AgreementDialog(Context context, int themeResId, OnDialogEventListener onDialogEventListener) {
        super(context, themeResId);
        this.context = context;
        this.onDialogEventListener = onDialogEventListener;
    }

    /**
     * Clears the listener and context before closing, so the null checks in onViewClicked skip
     * every callback from then on.
     */
    public void destroy(){
        onDialogEventListener = null;
        context = null;
        dismiss();
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        ButterKnife.bind(this);
        btnKnow.setSelected(true);
        // Back presses and outside touches no longer close the dialog.
        setCancelable(false);
    }

    @OnClick({R.id.btnCancel, R.id.btnKnow, R.id.xieyi, R.id.yinsi})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                if (onDialogEventListener != null)
                    onDialogEventListener.onCancel();
                dismiss();
                break;
            case R.id.btnKnow:
                if (onDialogEventListener != null)
                    onDialogEventListener.onKonw();
                dismiss();
                break;
            // The xieyi and yinsi taps do not dismiss the dialog, so it stays visible after the
            // listener is told.
            case R.id.xieyi:
                if (onDialogEventListener != null)
                    onDialogEventListener.onClicked(1);
                break;
            case R.id.yinsi:
                if (onDialogEventListener != null)
                    onDialogEventListener.onClicked(2);
                break;
        }
    }

    public interface OnDialogEventListener {
        void onKonw();

        void onCancel();

        /**
         * webType is 1 for a xieyi tap and 2 for a yinsi tap.
         */
        void onClicked(int webType);
    }
}
