/*
 * Lists answer options where only one option at a time is highlighted. The highlighted row is the
 * single selectedPosition field, and binding styles each row from it and writes the same result
 * into the option's checked flag. Taps on the marker or value text do not change the selection
 * themselves. They pass the option's key, value, position and the full options list to the
 * registered listener. The selection moves only when setSelectedPosition is called, which
 * refreshes every row.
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

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceAdapter extends BaseRecyclerAdapter<SelectBean, BaseViewHolder> {

    /**
     * -1 means nothing is highlighted; any value that matches no row position likewise highlights
     * nothing.
     */
    public int selectedPosition = -1;
    List<SelectBean> optionBeanList = new ArrayList<>();

    /**
     * Same list given to the base adapter; it is handed whole to the listener on every tap.
     */
    public List<SelectBean> options;

    public interface OnOptionClickListener {
        void onOptionClick(String optionKey, String optionValue, int position, List<SelectBean> optionBeanList);
    }

    public OnOptionClickListener optionListener;

    public SingleChoiceAdapter(List<SelectBean> dataList) {
        super(dataList);
        this.options = dataList;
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
            // Literal "null" substrings are stripped before the value is parsed as HTML. Images
            // are sized to their reported width and height through the callback below.
            RichText.from(bean.getValue().replace("null", "")).fix(new ImageFixCallback() {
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

        // The key background is cleared in both states; only text colours and the marker drawable
        // show the selection.
        textKey.setBackground(null);

        // Each bind sets the bean's checked flag from selectedPosition, so the flag is current
        // only once the row has been bound since the last selection change.
        if (selectedPosition == position) {
            textKey.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            markerView.setBackgroundResource(R.drawable.bg_option_selected);
            textValue.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            textValue.setSelected(true);
            bean.setChecked(true);
        } else {
            textKey.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary));
            textValue.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary));
            markerView.setBackgroundResource(R.drawable.bg_option_circle);
            textValue.setSelected(false);
            bean.setChecked(false);
        }


        // Marker and text taps report the same data through the same listener.
        markerView.setOnClickListener(v -> onMarkerClick(bean, position, v));
        textValue.setOnClickListener(v -> onTextClick(bean, position, v));

    }

    public final void onMarkerClick(SelectBean bean, int position ,View v) {
        // With no listener set, a tap does nothing.
        if (optionListener != null) {
            optionListener.onOptionClick(bean.getKey(), bean.getValue(), position, options);
        }
    }

    public final void onTextClick(SelectBean bean, int position,View v) {
        if (optionListener != null) {
            optionListener.onOptionClick(bean.getKey(), bean.getValue(), position, options);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    public void setOptionListener(OnOptionClickListener listener) {
        this.optionListener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Every row is rebound so the old selection is drawn unselected and its bean flag is reset
        // to false.
        notifyDataSetChanged();
    }
}
