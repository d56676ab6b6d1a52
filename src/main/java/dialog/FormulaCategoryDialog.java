/*
 * A dialog anchored at the bottom of the screen that lists formula categories. Each parent
 * category appears as a bold header, with its children indented beneath; the child whose id
 * matches selectedId is coloured as selected. Tapping a child closes the dialog and passes that
 * child to the listener. Parent headers do not respond to taps.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvorix.spk.R;
import com.fenvorix.spk.model.FormulaNjBean;
import com.fenvorix.spk.utils.DensityUtils;

import java.util.List;

/**
 * 公式分类选择：按上级分类列出子分类，当前选中的高亮；点选一个子分类后回调并关闭。
 */
public class FormulaCategoryDialog extends Dialog {

    public interface OnSelectListener {
        void onSelect(FormulaNjBean bean);
    }

    private final String selectedId;
    private final List<FormulaNjBean> categories;
    private final OnSelectListener listener;

    public FormulaCategoryDialog(Context context, int theme, String selectedId, List<FormulaNjBean> categories,
                                 OnSelectListener listener) {
        super(context, theme);
        this.selectedId = selectedId;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_formula_category);
        Window window = getWindow();
        if (window != null) {
            // The dialog is pinned to the bottom edge and spans the full width, with its height
            // set by the rows it holds.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        LinearLayout container = findViewById(R.id.category_container);
        // The rows are built once in onCreate, so the list shows the categories passed to the
        // constructor, in their given order.
        for (FormulaNjBean category : categories) {
            TextView header = newRow(category.getCname(), 15);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            container.addView(header);
            // A category with no children (a null child list) still gets its header, but no rows
            // under it.
            if (category.getChild() == null) {
                continue;
            }
            for (FormulaNjBean child : category.getChild()) {
                TextView row = newRow(child.getCname(), 14);
                // The 28dp left padding sets children in from the 16dp left edge of the headers,
                // while the top and bottom padding come from newRow.
                row.setPadding(DensityUtils.dpToPx(28), row.getPaddingTop(), 0, row.getPaddingBottom());
                // A child with a null id is never shown as selected, even when selectedId is also
                // null.
                boolean selected = child.getId() != null && child.getId().equals(selectedId);
                row.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.my_color : R.color.text_color_grey));
                row.setOnClickListener(v -> {
                    // The dialog is dismissed before the listener runs, so the listener can open
                    // another dialog without the two overlapping.
                    dismiss();
                    listener.onSelect(child);
                });
                container.addView(row);
            }
        }
    }

    /**
     * Creates a row with the given text size in sp, black text, 16dp of left padding and 10dp
     * above and below. Callers may then restyle it.
     */
    private TextView newRow(String text, int sp) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        row.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
        int pad = DensityUtils.dpToPx(10);
        row.setPadding(DensityUtils.dpToPx(16), pad, 0, pad);
        return row;
    }
}
