/*
 * Lists answer options that can each be checked on their own. Check state is kept in
 * checkedStates, keyed by row position rather than stored on the option, and the constructor fills
 * it with false for every index. Binding renders each option's value as HTML with images, shows
 * its key, and styles both from isChecked. A tap on the marker or the value text calls toggle,
 * which flips that position's state, rebinds just that row and then reports the option to the
 * registered listener.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseRecyclerAdapter;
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

public class MultiChoiceAdapter extends BaseRecyclerAdapter<SelectBean, BaseViewHolder> {

    /**
     * Maps position to checked state; isChecked reads a missing or null entry as unchecked.
     * Entries are keyed by index, so they describe positions, not particular options.
     */
    public final HashMap<Integer, Boolean> checkedStates = new HashMap<>();

    /**
     * Same list the base adapter was given; initCheckStates sizes the map from it.
     */
    public List<SelectBean> options;

    public interface OnOptionToggledListener {
        void onOptionToggled(String optionKey, String optionValue, int position);
    }

    public MultiChoiceAdapter.OnOptionToggledListener optionListener;

    public MultiChoiceAdapter(List<SelectBean> dataList) {
        super(dataList);
        this.options = dataList;
        initCheckStates();
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.item_test_option;
    }

    @Override
    public BaseViewHolder createViewHolder(int viewType, View view) {
        return new BaseViewHolder(view);
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, int position) {
        SelectBean bean = getData().get(position);
        if (bean == null) return;

        TextView textKey = holder.itemView.findViewById(R.id.text_option_key);
        View markerView = holder.itemView.findViewById(R.id.marker_view);
        TextView textValue = holder.itemView.findViewById(R.id.text_option_value);

        if (!TextUtils.isEmpty(bean.getValue())) {

            // Literal "null" substrings are removed from the value before it is parsed as HTML.
            RichText.from(bean.getValue().replace("null", ""))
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
                            // Images keep their native size: the reported width and height are
                            // passed back unchanged here and again in onImageReady.
                            sizeHolder.setSize(imageWidth, imageHeight);
                        }

                        @Override
                        public void onImageReady(ImageHolder holder, int width, int height) {
                            holder.setSize(width, height);

                        }

                        @Override
                        public void onFailure(ImageHolder holder, Exception e) {

                        }
                    })
                    .cache(CacheType.all)
                    .type(RichType.html)
                    // FIT_XY: 缩放图片使宽高填充ImageView
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(textValue);


            // Clears any movement method the value view holds once rendering has been set up.
            textValue.setMovementMethod(null);

        } else {
            textValue.setText("");
        }

        if (!TextUtils.isEmpty(bean.getKey())) {

            textKey.setText(bean.getKey().replace("null", ""));
        } else {
            textKey.setText("");
        }
        // Styling is driven by checkedStates; both branches store the key into the bean's options
        // field.
        boolean isChecked = isChecked(position);
        if (isChecked) {
            textKey.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            textKey.setBackgroundResource(R.drawable.bg_option_key_checked);
            markerView.setBackgroundResource(R.drawable.bg_option_selected);
            textValue.setSelected(true);
            bean.setOptions(bean.getKey());
        } else {
            textKey.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary));
            textKey.setBackground(null);
            markerView.setBackgroundResource(R.drawable.bg_option_circle);
            textValue.setSelected(false);
            bean.setOptions(bean.getKey());
        }

        // The listener captures the position at bind time. Because toggle rebinds the row, every
        // bind installs a fresh listener.
        View.OnClickListener clickListener = v -> toggle(position, bean, v);
        markerView.setOnClickListener(clickListener);
        textValue.setOnClickListener(clickListener);
    }

    /**
     * 将所有选项初始化为未选中
     */
    public void initCheckStates() {
        // Clearing first means a second call resets every option to unchecked. A null or empty
        // options list leaves the map empty, which isChecked still reads as all unchecked.
        checkedStates.clear();
        if (options != null && options.size() > 0) {
            for (int i = 0; i < options.size(); i++) {
                checkedStates.put(i, false);
            }
        }
    }

    /**
     * Only updates the map; the caller must notify the adapter for the row to redraw.
     */
    public void setChecked(int position, boolean checked) {
        checkedStates.put(position, checked);
    }

    public boolean isChecked(int position) {
        Boolean isC = checkedStates.get(position);
        return isC != null && isC;
    }

    public final void toggle(int position, SelectBean bean, View v) {
        boolean isChecked = isChecked(position);
        if (!isChecked) {
            checkedStates.put(position, true);
        } else {
            checkedStates.put(position, false);
        }
        // Rebinding only this row is enough because a multi-choice toggle changes no other row.
        // The listener runs after the flip, so isChecked(position) already returns the new state
        // inside it.
        notifyItemChanged(position); // 只刷新这一项
        if (optionListener != null) {
            optionListener.onOptionToggled(bean.getKey(), bean.getValue(), position);
        }
    }



    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Passes the payloads through to the base adapter unchanged.
        super.onBindViewHolder(holder, position, payloads);
    }

    public void setOptionListener(MultiChoiceAdapter.OnOptionToggledListener listener) {
        this.optionListener = listener;
    }
}
