/*
 * Shows one question's options as a single-choice list, each row a key label plus HTML-rendered
 * option text. A tap on a row or its text only reports the option's key, text and index to the
 * OnItemSelectListener. The highlight moves only when the caller passes that index to
 * setSelectedPosition, which rebinds every row so the previous choice is cleared. Each bind also
 * copies the highlight state into the option's checked flag.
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

import java.util.ArrayList;
import java.util.List;

public class StartQuestionItemAdapter extends BaseAdapter<SelectBean, BaseViewHolder> {

    public List<SelectBean> items;
    /**
     * Index of the highlighted row; the starting value of -1 highlights no row.
     */
    public int selectedPosition = -1;
    public OnItemSelectListener listener;
    private List<SelectBean> selectedItems = new ArrayList<>();

    /**
     * The fourth argument is the adapter's whole option list, not just the chosen option.
     */
    public interface OnItemSelectListener {
        void onItemSelected(String key, String value, int position, List<SelectBean> selectedItems);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public StartQuestionItemAdapter(List<SelectBean> list) {
        super(list);
        this.items = list;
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
        View contentLayout = viewHolder.itemView.findViewById(R.id.start_question_slt_layout);
        TextView valueTextView = viewHolder.itemView.findViewById(R.id.bian_item_value_text);

        if (!TextUtils.isEmpty(data.getValue())) {
            // Every occurrence of the text null is removed from the option text before rendering,
            // as it is from the key below; images take their own reported size and are scaled to
            // fit.
            RichText.from(data.getValue().replace("null", ""))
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
            // Removes any movement method from the value text after the render call; taps on it
            // are handled by the listener set below.
            valueTextView.setMovementMethod(null);
        } else {
            valueTextView.setText("");
        }

        String key = data.getKey();
        keyTextView.setText(key != null ? key.replace("null", "") : "");
        keyTextView.setBackground(null);

        // The model's checked flag is set only during binding, so it matches selectedPosition only
        // for rows bound since the last change.
        if (selectedPosition == i) {
            keyTextView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.white));
            contentLayout.setBackgroundResource(R.drawable.bg_start_question_select);
            valueTextView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.white));
            valueTextView.setSelected(true);
            data.setChecked(true);
        } else {
            keyTextView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.color_grey700));
            valueTextView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.color_grey700));
            contentLayout.setBackgroundResource(R.drawable.bg_start_question_normal);
            valueTextView.setSelected(false);
            data.setChecked(false);
        }

        // The row background and the text report the same option, so a tap anywhere on the row
        // selects it.
        contentLayout.setOnClickListener(v -> onOptionSelected(data, i, v));
        valueTextView.setOnClickListener(v -> onOptionTextClicked(data, i, v));
    }

    public final void onOptionSelected(SelectBean data, int i, View clickedView) {
        if (listener != null) {
            listener.onItemSelected(data.getKey(), data.getValue(), i, items);
        }
    }

    public final void onOptionTextClicked(SelectBean data, int i, View clickedView) {
        if (listener != null) {
            listener.onItemSelected(data.getKey(), data.getValue(), i, items);
        }
    }

    /**
     * Refreshes every row rather than just two, which is what clears the old highlight; an index
     * with no matching row leaves every row plain.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }
}
