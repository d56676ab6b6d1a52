/*
 * Shows a bottom-anchored dialog with a title, a message and a five-column grid of
 * SelectOptionsListBean items. onCreate binds the views, fills the grid from the options list and
 * wires the clicks. Picking an item reports its position and closes; confirm closes and hands back
 * the whole options list; the title, the close view and outside touches just close. show() then
 * stretches the window across the bottom of the screen.
 */
package app.dialog;

import com.fenvorix.spk.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SimpleAnswerAdapter;

import com.aries.ui.view.radius.RadiusTextView;
import com.fenvorix.spk.model.SelectOptionsListBean;

import java.util.ArrayList;
import java.util.List;

public class OptionListDialog extends Dialog {

    public final List<SelectOptionsListBean> options;
    public final String title;
    public final String message;
    public OptionListListener listener;

    public FrameLayout backdrop;
    public TextView titleView;
    public RelativeLayout headerLayout;
    public TextView messageView;
    public RecyclerView optionList;
    public RadiusTextView confirmView;
    public LinearLayout buttonLayout;
    public Context context;

    public OptionListDialog(Context context, int theme, List<SelectOptionsListBean> options, String title, String message, OptionListListener listener) {
        super(context, theme);
        this.context = context;
        this.options = options;
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    public final void setupOptionList() {
        optionList.setLayoutManager(new GridLayoutManager(context, 5));
        // The adapter starts with an empty list, then its data is cleared, every option is added,
        // and the grid is refreshed in full.
        SimpleAnswerAdapter adapter = new SimpleAnswerAdapter(new ArrayList<>());
        optionList.setAdapter(adapter);
        adapter.setItemClickListener(this::onOptionSelected);
        adapter.getData().clear();
        adapter.getData().addAll(options);
        adapter.notifyDataSetChanged();
    }

    public final void onOptionSelected(int position, SelectOptionsListBean bean) {
        if (listener != null) {
            // The listener runs before dismiss here, while onConfirmClicked dismisses first.
            listener.onOptionPicked(position);
        }
        dismiss();
    }

    public final void onTitleClicked(View v) {
        dismiss();
    }

    public final void onConfirmClicked(View v) {
        dismiss();
        if (listener != null) {
            // Passes the same list reference the constructor received.
            listener.onConfirm(options);
        }
    }

    public final void onBackdropClicked(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_option_list);
        backdrop = findViewById(R.id.iv_close);
        titleView = findViewById(R.id.tv_dialog_title);
        headerLayout = findViewById(R.id.layout_header);
        messageView = findViewById(R.id.tv_dialog_message);
        optionList = findViewById(R.id.rv_answer);
        confirmView = findViewById(R.id.tv_dialog_confirm);
        buttonLayout = findViewById(R.id.ll_content);
        titleView.setText(title);
        messageView.setText(message);
        setupOptionList();
        // Outside touches close the dialog without any listener callback, as the title and close
        // view do.
        setCanceledOnTouchOutside(true);
        titleView.setOnClickListener(this::onTitleClicked);
        confirmView.setOnClickListener(this::onConfirmClicked);
        backdrop.setOnClickListener(this::onBackdropClicked);
    }

    @Override
    public void show() {
        // After showing, the window is anchored to the bottom at full width and content height,
        // and the decor padding is removed so the content reaches the screen edges.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    public interface OptionListListener {
        void onOptionPicked(int position);

        void onConfirm(List<SelectOptionsListBean> options);
    }
}
