/*
 * Shows one question's options as a multiple-choice list whose checks live in checkedStates, a map
 * from row index to checked state. A tap on a row or its text toggles that index, redraws only
 * that row and then calls the listener, so the listener already sees the new state through
 * isChecked. The map is filled with false for each index at construction. setChecked lets a caller
 * mark rows before display but does not redraw, so a refresh must follow it.
 */
package com.fenvorix.spk.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseAdapter;
import com.fenvorix.spk.base.BaseViewHolder;
import com.fenvorix.spk.model.SelectBean;
import com.zzhoujay.richtext.CacheType;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.RichType;
import com.zzhoujay.richtext.callback.ImageFixCallback;

import io.reactivex.annotations.NonNull;

import java.util.HashMap;
import java.util.List;

public class StartQuestionMultiItemAdapter extends BaseAdapter<SelectBean, BaseViewHolder> {

    public List<SelectBean> items;
    /**
     * Keyed by row index, not by option; it is sized to the list at construction and in
     * initCheckedStates, so indices added later read as unchecked.
     */
    public final HashMap<Integer, Boolean> checkedStates = new HashMap<>();
    public OnMultiItemSelectListener listener;

    public interface OnMultiItemSelectListener {
        /**
         * Gets only the tapped option's key, text and index; the full set of checked rows has to
         * be read back through isChecked.
         */
        void onItemSelected(String key, String value, int i);
    }

    public void setOnItemSelectListener(OnMultiItemSelectListener listener) {
        this.listener = listener;
    }

    public StartQuestionMultiItemAdapter(List<SelectBean> list) {
        super(list);
        this.items = list;
        initCheckedStates();
    }

    /**
     * Clears every check and stores false for each current index; a null or empty list leaves the
     * map empty.
     */
    public void initCheckedStates() {
        checkedStates.clear();
        if (items == null || items.size() <= 0) return;
        for (int i = 0; i < items.size(); i++) {
            checkedStates.put(i, Boolean.FALSE);
        }
    }

    public boolean isChecked(int position) {
        // An index that was never stored counts as unchecked.
        Boolean b = checkedStates.get(position);
        return b != null && b;
    }

    public void setChecked(int position, boolean state) {
        checkedStates.put(position, state);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_start_question_item;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View view) {
        return new BaseViewHolder(view);
    }

    @Override
    public void convertItem(@NonNull BaseViewHolder viewHolder, final int i) {
        final SelectBean data = getData().get(i);
        if (data == null) return;

        TextView keyTextView = viewHolder.itemView.findViewById(R.id.bian_item_text);
        View wrapView = viewHolder.itemView.findViewById(R.id.start_question_slt_layout);
        TextView valueTextView = viewHolder.itemView.findViewById(R.id.bian_item_value_text);

        if (!TextUtils.isEmpty(data.getValue())) {
            // Every occurrence of the text null is removed from the value, which is then rendered
            // as HTML, with each image sized to its own reported width and height.
            RichText.from(data.getValue().replace("null", ""))
                    .size(50, 30)
                    .fix(new ImageFixCallback() {
                        @Override
                        public void onInit(ImageHolder holder) {
                        }

                        @Override
                        public void onLoading(ImageHolder holder) {
                        }

                        @Override
                        public void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight, ImageHolder.SizeHolder sizeHolder) {
                            sizeHolder.setSize(imageWidth, imageHeight);
                        }

                        @Override
                        public void onFailure(ImageHolder holder, Exception e) {
                        }

                        @Override
                        public void onImageReady(ImageHolder holder, int imageWidth, int imageHeight) {
                            holder.setSize(imageWidth, imageHeight);
                        }
                    })
                    .cache(CacheType.all)
                    .type(RichType.html)
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(valueTextView);
            valueTextView.setMovementMethod(null);
        } else {
            valueTextView.setText("");
        }

        String key = data.getKey();
        keyTextView.setText(key != null ? key.replace("null", "") : "");

        // Checked rows get white key text on its own background plus the selected row background;
        // both branches store the option's key through setOptions.
        if (isChecked(i)) {
            keyTextView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.white));
            keyTextView.setBackgroundResource(R.drawable.bg_start_question_slt);
            wrapView.setBackgroundResource(R.drawable.bg_start_question_select);
            valueTextView.setSelected(true);
            data.setOptions(data.getKey());
        } else {
            keyTextView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.color_grey700));
            keyTextView.setBackground(null);
            wrapView.setBackgroundResource(R.drawable.bg_start_question_normal);
            valueTextView.setSelected(false);
            data.setOptions(data.getKey());
        }

        // One listener serves the row and its text, so a tap on either toggles the option once.
        View.OnClickListener clickListener = v -> onItemClicked(i, data, v);
        wrapView.setOnClickListener(clickListener);
        valueTextView.setOnClickListener(clickListener);
    }

    /**
     * Toggles rather than sets, so a second tap on the same row clears it; the state changes
     * before the listener runs.
     */
    public final void onItemClicked(int position, SelectBean data, View view) {
        if (!isChecked(position)) {
            checkedStates.put(position, Boolean.TRUE);
        } else {
            checkedStates.put(position, Boolean.FALSE);
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onItemSelected(data.getKey(), data.getValue(), position);
        }
    }

    /**
     * Delegates to the base class; payloads get no handling of their own here.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }
}
