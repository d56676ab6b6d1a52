/*
 * Renders each option of an exact-match question as one row and marks it against the correct
 * answer and the user's answer, which the constructor cleans and keeps for every bind. bindItem
 * loads the option text as HTML and restores the text view's first-seen colors. It then picks a
 * blue label for a correct option, a red label and red text for the user's wrong choice, or the
 * bare option letter for the rest. An answer can match by option key or by recorded option text,
 * so a row can still be marked when only the chosen text was stored.
 */
package app.adapter;

import android.content.res.ColorStateList;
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

public class OptionCompareAdapter extends BaseRecyclerAdapter<SelectBean, BaseViewHolder> {

    /**
     * Set from cleaned constructor arguments, so bindItem can call equals on these three without
     * null checks.
     */
    public String correctAnswer="";
    public String myAnswer="";
    public String myOptionContent="";

    /**
     * Each argument passes through cleanText, so a null becomes empty text, which the marking
     * below treats as no answer.
     */
    public OptionCompareAdapter(List<SelectBean> data,String correctAnswer, String myAnswer,String myOptionContent) {
        super(data);
        this.correctAnswer = cleanText(correctAnswer);
        this.myAnswer = cleanText(myAnswer);
        this.myOptionContent=cleanText(myOptionContent);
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

        TextView optionLabel = holder.itemView.findViewById(R.id.tvOptionLabel);
        View markView = holder.itemView.findViewById(R.id.viewMark);
        TextView tvQuestion = holder.itemView.findViewById(R.id.tvOptionText);
        // Saves the layout's original text colors once per view, keyed by the view's own id. The
        // red branches overwrite the color, so without this a recycled row would keep red text.
        if (tvQuestion.getTag(R.id.tvOptionText) == null) {
            tvQuestion.setTag(R.id.tvOptionText, tvQuestion.getTextColors());
        }
        // Restores the saved colors on every bind, before any branch can set red again.
        tvQuestion.setTextColor((ColorStateList) tvQuestion.getTag(R.id.tvOptionText));
        if (!TextUtils.isEmpty(item.getValue())) {
            RichText.from(cleanText(item.getValue()))
                    .fix(new ImageFixCallback() {
                        @Override
                        public void onInit(ImageHolder holder) {

                        }

                        @Override
                        public void onLoading(ImageHolder holder) {

                        }

                        // Keeps each image at the width and height reported for it. The other
                        // callbacks do nothing, so load failures are ignored.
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
            // Empty option text clears the view, so a recycled row does not keep the previous
            // option's content.
            tvQuestion.setText("");
        }

        // Key and value are cleaned the same way as the stored answers, so the equals checks below
        // compare like with like.
        String key = cleanText(getData().get(position).getKey());
        String value = cleanText(item.getValue());
        // Cleared first, because only the last fallback branch writes the letter back.
        optionLabel.setText("");
        // Correct case: the user's key equals the correct key and this row is that key, or the
        // recorded option text is non-empty and equals both this row's text and the correct
        // answer. For example, with correct B and answer B, row B is marked here.
        if ((myAnswer.equals(correctAnswer) && key.equals(correctAnswer)) || // option匹配
                (!TextUtils.isEmpty(myOptionContent) && myOptionContent.equals(value) && correctAnswer.equals(value))) { // content匹配
            // 作答正确
            optionLabel.setBackgroundResource(R.drawable.shape_circle_blue);
            markView.setBackgroundResource(R.drawable.selector_circle_option);
            tvQuestion.setSelected(false);
        } else {
            // Wrong choice: the user's key differs from the correct key and this row is the chosen
            // key, or the recorded text differs from the correct answer and equals this row's
            // text. The chain below may still change the label and mark, but the red text color
            // set here stays, because the blue branch sets no color.
            if((!myAnswer.equals(correctAnswer) && key.equals(myAnswer)) ||
                    (!myOptionContent.equals(correctAnswer) && myOptionContent.equals(value))){
                // 用户选中为红色
                optionLabel.setBackgroundResource(R.drawable.shape_circle_red);
                tvQuestion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_e8));
                markView.setBackgroundResource(R.drawable.selector_circle_err);
                tvQuestion.setSelected(false);
            }
            //  用户未匹配的正确项：加蓝色对号
            if ((!TextUtils.isEmpty(myAnswer) && !myAnswer.equals(correctAnswer) && key.equals(correctAnswer)) ||
                    (!TextUtils.isEmpty(myOptionContent) && !myOptionContent.equals(correctAnswer) && correctAnswer.equals(value))) {
                // Missed correct option, which needs a non-empty answer. When the user answered
                // nothing, an option with non-empty key and text falls through to the bare letter,
                // the correct one included. Example: correct B and answer A give A red, B blue and
                // C its letter.
                optionLabel.setBackgroundResource(R.drawable.shape_circle_blue);
                markView.setBackgroundResource(R.drawable.selector_circle_option);
               tvQuestion.setSelected(false);
            } else if((!myAnswer.equals(correctAnswer) && key.equals(myAnswer)) ||
                    (!myOptionContent.equals(correctAnswer) && myOptionContent.equals(value))){
                // Reached when the missed-correct test fails but the wrong-choice test holds, so
                // the chosen wrong row ends red.
                optionLabel.setBackgroundResource(R.drawable.shape_circle_red);
                tvQuestion.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_e8));
                markView.setBackgroundResource(R.drawable.selector_circle_err);
                tvQuestion.setSelected(false);
            }else{
                // Neither correct nor chosen, so the label shows the plain option key with no
                // circle.
                optionLabel.setText(key);
                optionLabel.setBackground(null);
                markView.setBackgroundResource(R.drawable.selector_circle_option);
                tvQuestion.setSelected(false);
            }
        }

    }
    /**
     * Removes every occurrence of "null", not only a whole value, so option text such as
     * "nullable" becomes "able". Empty or null input gives empty text.
     */
    private String cleanText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.replace("null", "");
    }
}
