/*
 * Marks each option of a single-choice question after it has been answered. The user's answer is
 * matched either by option key (myAnswer against the key) or by option content (myOptionContent
 * against the option's value). A correctly answered option gets a tick. On a wrong answer, the
 * pick gets a cross with red text and the correct option still gets a tick. Every other option
 * shows its key. Comparisons use exact equality, after every null substring has been removed from
 * each side.
 */
package com.fenvorix.spk.adapter;

import android.content.res.ColorStateList;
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

import java.util.List;

public class ParsingAnswerSingleAdapter extends BaseAdapter<SelectBean, BaseViewHolder> {
    public String correctAnswer = "";  // 正确答案默认为空
    public String myAnswer = "";       // 我的答案默认为空
    public String myOptionContent = ""; // 单选题自己填写的答案内容

    /**
     * Strings are cleaned once here, so convert compares only cleaned values.
     */
    public ParsingAnswerSingleAdapter(List<SelectBean> data, String correctAnswer, String myAnswer, String myOptionContent) {
        super(data);
        // 确保传入的答案不为null
        this.correctAnswer = cleanText(correctAnswer);
        this.myAnswer = cleanText(myAnswer);
        this.myOptionContent = cleanText(myOptionContent);
    }

    // 清理文本中的null字符串
    private String cleanText(String text) {
        // Removes every occurrence of null, not only a value that is exactly null. For example,
        // Bnull becomes B.
        if (TextUtils.isEmpty(text)) return "";
        return text.replace("null", "");
    }

    @Override
    public int getItemLayout(int i) {
        return R.layout.item_select_recycler;
    }

    @Override
    public BaseViewHolder createViewHolder(int i, View view) {
        return new BaseViewHolder(view);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, int i) {
        SelectBean bean = getData().get(i);
        // A null option returns early and leaves the recycled row as it was.
        if (bean == null) return;

        // 选项序号
        TextView tvOptionName = holder.itemView.findViewById(R.id.tv_option_name);
        // 选项背景
        View vOptionColor = holder.itemView.findViewById(R.id.v_option_color);
        // 选项内容
        TextView tvOptionText = holder.itemView.findViewById(R.id.tv_option_text);
        // 恢复选项内容的默认文字颜色
        Object defaultColors = tvOptionText.getTag(R.id.tv_option_text);
        // The view's original ColorStateList is saved in its own tag on the first bind and
        // restored on every bind. This way, red text set for a wrong pick does not carry over to a
        // recycled row.
        if (defaultColors == null) {
            defaultColors = tvOptionText.getTextColors();
            tvOptionText.setTag(R.id.tv_option_text, defaultColors);
        }
        tvOptionText.setTextColor((ColorStateList) defaultColors);

        // 使用 RichText 处理选项内容
        if (!TextUtils.isEmpty(bean.getValue())) {
            RichText.from(cleanText(bean.getValue()))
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
                        public void onImageReady(ImageHolder holder, int width, int height) {
                            holder.setSize(width, height);
                        }

                        @Override
                        public void onFailure(ImageHolder holder, Exception e) {

                        }
                    })
                    .cache(CacheType.all)
                    .type(RichType.html)
                    .scaleType(ImageHolder.ScaleType.fit_xy)
                    .sync(false)
                    .resetSize(true)
                    .singleLoad(false)
                    .into(tvOptionText);
        } else {
            // Cleared so a recycled row does not show a previous option's text.
            tvOptionText.setText("");
        }

        // key and optionValue pass through cleanText like the answers, so both sides of each
        // equals check are in the same form.
        String key = cleanText(getData().get(i).getKey());  // 当前选项的key
        String optionValue = cleanText(bean.getValue());    // 当前选项的完整内容

        // 答对的情况：我的答案即正确答案且为本选项，或我填写的内容与本选项内容都等于正确答案
        boolean isCorrect = (myAnswer.equals(correctAnswer) && key.equals(correctAnswer)) || 
                            (!TextUtils.isEmpty(myOptionContent) && 
                             myOptionContent.equals(optionValue) && 
                             correctAnswer.equals(optionValue));
        
        // 我选错的选项：我的答案不是正确答案且为本选项，或我填写的错误内容与本选项内容一致
        boolean isMySelection = (!myAnswer.equals(correctAnswer) && key.equals(myAnswer)) ||
                               (!myOptionContent.equals(correctAnswer) && myOptionContent.equals(optionValue));

        // Cleared because only the last branch sets key text, and rows are recycled.
        tvOptionName.setText("");
        // Example with correctAnswer B and myAnswer A: option A is a wrong pick and gets a cross,
        // B is ticked by the correct-answer check further down, and C shows its key. With myAnswer
        // B, only option B gets isCorrect.
        if (isCorrect) {
            // 正确答案 - 对勾
            tvOptionName.setBackgroundResource(R.mipmap.dui);
            vOptionColor.setBackgroundResource(R.drawable.option_rep_right_shape);
            tvOptionText.setSelected(false);
        } else {
            // The cross set here can be replaced by the tick below. That check runs afterwards, so
            // an option matching both ends with the tick.
            if (isMySelection) {
                // 我的选择(错误答案) - 错号，文字标红
                tvOptionName.setBackgroundResource(R.mipmap.cuo);
                tvOptionText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_b94c4e));
                vOptionColor.setBackgroundResource(R.drawable.option_rep_error_shape);
                tvOptionText.setSelected(false);
            }
            // 答错时标出正确答案
            if ((!TextUtils.isEmpty(myAnswer) && !myAnswer.equals(correctAnswer) && key.equals(correctAnswer)) ||
                    (!TextUtils.isEmpty(myOptionContent) && !myOptionContent.equals(correctAnswer) && correctAnswer.equals(optionValue))) {
                // This tick is given only after a wrong answer. Each clause needs a non-empty
                // answer that differs from correctAnswer. So when nothing was answered and
                // correctAnswer is set, no option gets a tick and the correct one shows its key
                // like the rest.
                tvOptionName.setBackgroundResource(R.mipmap.dui);
                vOptionColor.setBackgroundResource(R.drawable.option_rep_right_shape);
                tvOptionText.setSelected(false);
            } else if (isMySelection) {
                tvOptionName.setBackgroundResource(R.mipmap.cuo);
                tvOptionText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_b94c4e));
                vOptionColor.setBackgroundResource(R.drawable.option_rep_error_shape);
                tvOptionText.setSelected(false);
            } else {
                // 其他选项
                tvOptionName.setText(key);
                // Removes any tick or cross icon a recycled row had.
                tvOptionName.setBackground(null);
                vOptionColor.setBackgroundResource(R.drawable.option_rep_right_shape);
                tvOptionText.setSelected(false);
            }
        }
    }
}
