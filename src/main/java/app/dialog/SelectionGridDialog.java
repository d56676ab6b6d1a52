/*
 * Shows a bottom-anchored, five-column grid built from a list of Boolean flags, with a count line
 * of selected against total. Tapping a cell reports its position and closes; confirm closes and
 * then reports; the close view or an outside touch just closes. The theme is fixed in the
 * constructor.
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
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.adapter.QuestionCardAdapter;

import com.aries.ui.view.radius.RadiusTextView;

import java.util.List;

public class SelectionGridDialog extends Dialog {

    /**
     * Both counts are display-only: they fill the count text and are never recomputed from
     * selections.
     */
    public final int totalCount;
    public final int selectedCount;
    public final List<Boolean> selections;
    public SelectionListener listener;
    public FrameLayout backdrop;
    public TextView countText;
    public RecyclerView gridView;
    public RadiusTextView confirmView;
    public LinearLayout contentLayout;

    public SelectionGridDialog(Context context, int totalCount, int selectedCount,
                               List<Boolean> selections, SelectionListener listener) {
        super(context, R.style.SelectionGridDialogStyle);
        this.totalCount = totalCount;
        this.selectedCount = selectedCount;
        this.selections = selections;
        this.listener = listener;
    }

    public final void onOptionSelected(int position) {
        if (listener != null) {
            listener.onOptionSelected(position);
        }
        dismiss();
    }

    public final void onBackdropClicked(View view) {
        dismiss();
    }

    public final void onConfirmClicked(View view) {
        // Dismiss runs before onConfirm, the reverse of the order in onOptionSelected.
        dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selection_grid);
        backdrop = findViewById(R.id.iv_close);
        countText = findViewById(R.id.tv_selected_count);
        gridView = findViewById(R.id.rv_grid);
        confirmView = findViewById(R.id.tv_confirm_submit);
        contentLayout = findViewById(R.id.ll_content);
        // Formats answer_sheet_count with selectedCount first and totalCount second, so values
        // such as 3 and 20 fill its two arguments in that order.
        countText.setText(getContext().getString(R.string.answer_sheet_count, selectedCount, totalCount));

        gridView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        // The adapter receives the caller's list itself and shows the flags as they stand when it
        // binds.
        QuestionCardAdapter adapter = new QuestionCardAdapter(selections);
        gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onOptionSelected);
        setCanceledOnTouchOutside(true);
        backdrop.setOnClickListener(this::onBackdropClicked);
        confirmView.setOnClickListener(this::onConfirmClicked);
    }

    @Override
    public void show() {
        super.show();
        // Applies the same bottom, full-width, content-height layout as OptionListDialog, after
        // super.show.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    public interface SelectionListener {
        void onOptionSelected(int position);
        void onConfirm();
    }
}
