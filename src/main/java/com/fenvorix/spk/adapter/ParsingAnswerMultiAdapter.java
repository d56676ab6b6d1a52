/*
 * Marks each option of a multiple-choice question after it has been answered. Options in the
 * correct answer get a tick. Options the user picked that are not correct get a cross, red text
 * and the error background. All other options show their plain key. An option counts as correct or
 * picked when its key appears anywhere in correctAnswer or myAnswer as a substring. Every
 * occurrence of null is removed from the answer strings once, in the constructor.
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

import java.util.List;

public class ParsingAnswerMultiAdapter extends BaseAdapter<SelectBean, BaseViewHolder> {
    public final String correctAnswer;  // 原始正确答案
    public final String myAnswer;       // 原始我的答案
    public String myOptionContent = ""; // 我的答案内容

    public ParsingAnswerMultiAdapter(List<SelectBean> data, String correctAnswer, String myAnswer, String myOptionContent) {
        super(data);
        // 确保答案字符串不包含"null"
        this.correctAnswer = cleanText(correctAnswer);
        this.myAnswer = cleanText(myAnswer);
        this.myOptionContent = cleanText(myOptionContent);
    }

    // 清理文本中的"null"字符串
    private String cleanText(String text) {
        // Removes every occurrence of null, not only a value that is exactly null. For example,
        // Anull becomes A.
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
        // A null option returns early and leaves the recycled row as it was.
        SelectBean bean = getData().get(i);
        if (bean == null) return;

        // 选项序号
        TextView tvOptionName = holder.itemView.findViewById(R.id.tv_option_name);
        // 选项背景
        View vOptionColor = holder.itemView.findViewById(R.id.v_option_color);
        // 选项内容
        TextView tvOptionText = holder.itemView.findViewById(R.id.tv_option_text);

        // 使用 RichText 处理选项内容
        if (!TextUtils.isEmpty(bean.getValue())) {
            // Option images are sized through sizeHolder when their size is ready, and through
            // holder once loaded.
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

        // 默认文字颜色
        tvOptionText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_202020));

        String key = cleanText(getData().get(i).getKey()); // 当前处理的选项的key
        // Example: with correctAnswer AC and myAnswer A,B, key A is correct and picked (tick), B
        // is picked only (cross), C is correct only (tick), and D is neither (shows D).
        boolean isCorrect = !TextUtils.isEmpty(correctAnswer) &&
                correctAnswer.contains(key);  // 是否在正确答案中，确保correctAnswer不为空
        boolean isMySelected = !TextUtils.isEmpty(myAnswer) &&
                myAnswer.contains(key);        // 是否是我的选择，确保myAnswer不为空

        // The key text is cleared here because only case 4 sets it; likewise only case 2 turns the
        // text red, undone by the default color set above, since rows are recycled.
        tvOptionName.setText("");
        // Cases 1 and 3 look the same, so a correct option gets a tick whether or not the user
        // picked it.
        if (isCorrect && isMySelected) {
            // 情况1：正确答案 && 我的选择 - 对勾
            tvOptionName.setBackgroundResource(R.mipmap.dui);
            vOptionColor.setBackgroundResource(R.drawable.option_rep_right_shape);
            tvOptionText.setSelected(false);
        } else if (!isCorrect && isMySelected) {
            // 情况2：错误答案 && 我的选择 - 错号，文字标红
            tvOptionName.setBackgroundResource(R.mipmap.cuo);
            tvOptionText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_b94c4e));
            vOptionColor.setBackgroundResource(R.drawable.option_rep_error_shape);
            tvOptionText.setSelected(false);
        } else if (isCorrect) {
            // 情况3：正确答案 && 非我的选择 - 对勾
            tvOptionName.setBackgroundResource(R.mipmap.dui);
            vOptionColor.setBackgroundResource(R.drawable.option_rep_right_shape);
            tvOptionText.setSelected(false);
        } else {
            // 情况4：错误答案 && 非我的选择 - 只显示选项序号
            tvOptionName.setText(key);
            // Removes any tick or cross icon a recycled row had; the other cases each set one.
            tvOptionName.setBackground(null);
            vOptionColor.setBackgroundResource(R.drawable.option_rep_right_shape);
            tvOptionText.setSelected(false);
        }
    }
}
