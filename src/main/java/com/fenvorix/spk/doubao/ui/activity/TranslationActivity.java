/*
 * Lets the user pick a target language for translating a captured image, then sends the image and
 * a request to ChatActivity as a 拍照翻译 dialogue and closes. Images arrive either as an imageList
 * extra or as a single currentImagePath. The first list image is previewed, and the path is used
 * only when the list is absent or empty. The six language tabs act as one choice: selectLanguage
 * resets all of them, highlights the tapped one and records targetLanguage, which starts as 英语.
 * Both history controls open the history screen on the photo translation tab.
 */
package com.fenvorix.spk.doubao.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;
import com.fenvorix.spk.event.CloseAskEvent;
import com.fenvorix.spk.utils.IntentBundleBuilder;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class TranslationActivity extends BaseActivity {

    public ImageButton backButton;
    public ImageView historyIcon;
    public TextView historyText;
    public ImageView imageView;
    public TextView chineseView,englishView,frenchView,russianView,arabicView,spanishView;
    public TextView sendView;
    /**
     * Null when there were no extras or no imageList key; onSendClick substitutes an empty list.
     */
    public ArrayList<String> imageList;
    public String targetLanguage = "英语";
    /**
     * Starts empty, and the extra is read with an empty default, so isEmpty can be called on it
     * without a null check.
     */
    public String imagePath = "";
    private void onBackClick(View view){
        finish();
    }
    private void onHistoryClick(View view){
        launchActivityWithBundle(AILearningHistoryActivity.class,new IntentBundleBuilder().putString("mName","拍照翻译").getBundle());
    }
    private void onHistoryIconClick(View view){
        launchActivityWithBundle(AILearningHistoryActivity.class,new IntentBundleBuilder().putString("mName","拍照翻译").getBundle());
    }
    private void onChineseClick(View view){
        selectLanguage(chineseView,"中文");
    }
    private void onEnglishClick(View view){
        selectLanguage(englishView,"英语");
    }
    private void onFrenchClick(View view){
        selectLanguage(frenchView,"法语");
    }
    private void onRussianClick(View view){
        selectLanguage(russianView,"俄语");
    }
    private void onArabicClick(View view){
        selectLanguage(arabicView,"阿拉伯语");
    }
    public final void onSpanishClick(View view){
        selectLanguage(spanishView,"西班牙语");
    }
    public final void onSendClick(View view){
        // For example, after the French tab is tapped the question reads 请将图片中的内容翻译成法语.
        String message="请将图片中的内容翻译成"+targetLanguage;
        IntentBundleBuilder intentBundleBuilder=new IntentBundleBuilder()
                .putString("my_question",message)
                .putInt("currentPosition",2);
        // A null imageList becomes an empty list, so the extra is always present. Only the list is
        // forwarded, not imagePath.
        ArrayList<String> list = imageList == null ? new ArrayList<>() : imageList;
        launchActivityWithBundle(ChatActivity.class,intentBundleBuilder
                .putStringArrayList("imageList",list)
                .putString("dialogue_type","拍照翻译")
                .getBundle());
        finish();
    }
    public final void selectLanguage(TextView textView,String language) {
        // Resetting first ensures only the tapped tab keeps the highlight, whatever was chosen
        // before.
        resetLanguageTabs();
        textView.setBackgroundResource(R.drawable.bg_translation_language_check);
        textView.setTextColor(ContextCompat.getColor(this,R.color.color_91BA48));
        targetLanguage = language;
    }
    public final void resetLanguageTabs() {
        TextView[]views={chineseView,englishView,frenchView,russianView,arabicView,spanishView};
        // The fixed bound of 6 matches the array built above, so adding a language means updating
        // both.
        for (int i = 0; i < 6; i++) {
            TextView textView1 = views[i];
            textView1.setBackgroundResource(R.drawable.bg_translation_language);
            textView1.setTextColor(ContextCompat.getColor(this,R.color.color_0084FF));
        }
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onBeforeContentView() {
        super.onBeforeContentView();
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            imageList=bundle.getStringArrayList("imageList");
            imagePath=bundle.getString("currentImagePath","");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_translation;
    }

    @Override
    public void initData(Bundle bundle) {
        backButton=findViewById(R.id.btn_back);
        historyIcon=findViewById(R.id.iv_translation_history);
        historyText=findViewById(R.id.tv_translation_history);
        imageView=findViewById(R.id.iv_image);
        chineseView=findViewById(R.id.tv_chinese);
        englishView=findViewById(R.id.tv_english);
        frenchView=findViewById(R.id.tv_french);
        russianView=findViewById(R.id.tv_russian);
        arabicView=findViewById(R.id.tv_arabic);
        spanishView=findViewById(R.id.tv_spanish);
        sendView=findViewById(R.id.tv_send);
        // The preview uses the first list image if there is one, otherwise imagePath. If neither
        // is available nothing is loaded, and the ImageView keeps its layout content.
        if(imageList!=null&&!imageList.isEmpty()){
            Glide.with(this).load(imageList.get(0)).fitCenter()
                    .into(imageView);
        }else{
            if(!imagePath.isEmpty()){
                Glide.with(this).load(imagePath).fitCenter()
                        .into(imageView);
            }

        }
        backButton.setOnClickListener(this::onBackClick);
        historyText.setOnClickListener(this::onHistoryClick);
        historyIcon.setOnClickListener(this::onHistoryIconClick);
        chineseView.setOnClickListener(this::onChineseClick);
        englishView.setOnClickListener(this::onEnglishClick);
        frenchView.setOnClickListener(this::onFrenchClick);
        russianView.setOnClickListener(this::onRussianClick);
        arabicView.setOnClickListener(this::onArabicClick);
        spanishView.setOnClickListener(this::onSpanishClick);
        sendView.setOnClickListener(this::onSendClick);
    }

    /**
     * Closes on any CloseAskEvent without checking its class name, unlike the history screen,
     * which matches its own name.
     */
    @Subscribe
    public void onFinishEvent(CloseAskEvent event) {
        finish();
    }
}
