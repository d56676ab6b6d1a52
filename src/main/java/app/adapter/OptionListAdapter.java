/*
 * Renders each option of a multiple-answer question and marks it by substring membership: an
 * option counts as correct or chosen when its key appears inside the correct-answer string or the
 * user's answer string. bindItem loads the option text as HTML, resets the text to gray and then
 * picks one look per row. Correct options get blue whether chosen or not, chosen wrong ones get
 * red, and the rest show their letter. The recorded option text is cleaned and stored, but marking
 * uses only the keys.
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

import androidx.core.content.ContextCompat;

import io.reactivex.annotations.NonNull;

import java.util.List;

public class OptionListAdapter extends BaseRecyclerAdapter<SelectBean, BaseViewHolder> {


    /**
     * Cleaned in the constructor. A null argument becomes empty text, which makes includeC false
     * for every row.
     */
    public final String correctAnswer;
    public final String myAnswer;
    public String myOptionContent="";

    public OptionListAdapter(List<SelectBean> data, String correctAnswer, String myAnswer, String myContent) {
        super(data);
        this.correctAnswer = cleanText(correctAnswer);
        this.myAnswer = cleanText(myAnswer);
        this.myOptionContent=cleanText(myContent);
    }
    @Override
    public int getLayoutResId(int position) {
        return R.layout.item_option;
    }

    @Override
    public BaseViewHolder createViewHolder(int position, View itemView) {
        return new BaseViewHolder(itemView);
    }

    @Override
    public void bindItem(@NonNull BaseViewHolder holder, int position) {
        SelectBean item = getData().get(position);
        if (item == null) return;
        // 绑定选项内容（支持HTML文本和图片）
        TextView optionLabel = holder.itemView.findViewById(R.id.tvOptionLabel);
        View markView = holder.itemView.findViewById(R.id.viewMark);
        TextView tvQuestion = holder.itemView.findViewById(R.id.tvOptionText);

        // Empty option text clears the view instead of rendering, so a recycled row drops the old
        // option content.
        if (!TextUtils.isEmpty(item.getValue())) {
            RichText.from(cleanText(item.getValue()))
                    .fix(new ImageFixCallback() {
                        @Override
                        public void onInit(ImageHolder holder) {

                        }
                        @Override
                        public void onLoading(ImageHolder holder) {

                        }
                        // Keeps each image at the width and height reported for it. Failures and
                        // the other callbacks are ignored.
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
                    .into(tvQuestion);
        } else {
            tvQuestion.setText("");
        }
        // Reset on every bind, after the text is queued, so a row that was red before recycling
        // starts gray. Only the red branch changes it again.
        tvQuestion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.gray33));
        String key = cleanText(getData().get(position).getKey());
        // 选项标识（A、B、C...）
        boolean includeC = !TextUtils.isEmpty(correctAnswer)&&correctAnswer.contains(key);
        // Substring tests: with a correct answer of "A,C", keys A and C are included and B is not.
        // An empty key counts as included whenever the answer is non-empty, because every string
        // contains empty text.
        boolean includeM = !TextUtils.isEmpty(myAnswer)&&myAnswer.contains(key);
        // 根据正确答案/用户答案设置样式
        optionLabel.setText("");
        // Example with correct "A,C" and answer "A,B": A is blue here, B red in the next branch, C
        // blue in the third, and D shows its letter.
        if (includeC && includeM) {
            // 选中且正确：蓝色标识
            optionLabel.setBackgroundResource(R.drawable.shape_circle_blue);
            markView.setBackgroundResource(R.drawable.selector_circle_option);
             tvQuestion.setSelected(false);
        }else if(!includeC && includeM){//错误
            // Chosen but not part of the correct answer.
            optionLabel.setBackgroundResource(R.drawable.shape_circle_red);
            tvQuestion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_e8));
            markView.setBackgroundResource(R.drawable.selector_circle_err);
            tvQuestion.setSelected(false);
        } else if(includeC){//正确
            // Correct but not chosen still gets the blue label, so the user sees every missed
            // answer.
            optionLabel.setBackgroundResource(R.drawable.shape_circle_blue);
            markView.setBackgroundResource(R.drawable.selector_circle_option);
           tvQuestion.setSelected(false);
        }else {
            // 未选中且非正确项：显示选项字母
            optionLabel.setText(key);
            // Only this branch writes the option letter; the others change only the label background.
            optionLabel.setBackground(null) ;
            markView.setBackgroundResource(R.drawable.selector_circle_option);
            tvQuestion.setSelected(false);
        }

    }

    /**
     * Removes every "null" substring, not only a whole value, so text that contains that word
     * loses it. Empty or null input gives empty text.
     */
    private String cleanText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.replace("null", "");
    }
}
