/*
 * Collects an essay title, requirements, style and word-count range, then hands a Markdown prompt
 * built from them to ChatActivity and closes itself. The mName array doubles as form state: even
 * indices are labels and odd ones hold the current values. Picker dialogs read their title and
 * default from it, and onOptionSelected writes the chosen style or range back. Two buttons run the
 * same checks but differ in what they request: one asks for writing guidance, the other for the
 * essay itself. The title bar's right text opens the history screen on the AI writing tab.
 */
package com.fenvorix.spk.doubao.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;
import com.fenvorix.spk.utils.DialogUtils;
import com.fenvorix.spk.utils.IntentBundleBuilder;

import toast.ToastUtils;

import java.util.Arrays;
import java.util.List;

public class AIWritingActivity extends BaseActivity {

    // Label/value pairs: title, requirements, style, word count.
    public final String[] mName = {
            "作文标题", "", "写作要求", "", "作文文体", "记叙文", "字数要求", "100以内"
    };
    /**
     * These show the current style and word-count values and are updated together with mName
     * whenever a picker returns.
     */
    public TextView tv_style,tv_word_number;

    @Override
    public void initListeners() {
        titleBar.setOnRightTextClickListener(this::openHistory);
    }

    private void showStyleDialog(View view){
        List<String> list= Arrays.asList("记叙文","议论文","其他");
        // Type 1 sends the picked value to mName[5]. The current value is passed as the default so
        // the picker opens on it.
        showOptionDialog(list, mName[4], mName[5],1);
    }
    private void showWordCountDialog(View view){
        List<String> list= Arrays.asList("100以内","100-200","200-300","300-400","400-500","500-600","600-700","700-800","800以上");
        showOptionDialog(list, mName[6], mName[7],2);
    }

    private void openHistory(View view){
        Class<AILearningHistoryActivity> chatActivityClass = AILearningHistoryActivity.class;
        IntentBundleBuilder intentBundleBuilder=new IntentBundleBuilder().putString("mName","AI写作");
        launchActivityWithBundle(chatActivityClass,intentBundleBuilder.getBundle());
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_aiwriting;
    }

    @Override
    public void initData(Bundle bundle) {
        EditText et_title = findViewById(R.id.et_title);
        EditText et_requirements = findViewById(R.id.et_requirements);
        LinearLayout ll_style = findViewById(R.id.ll_style);
        tv_style = findViewById(R.id.tv_style);
        LinearLayout ll_word_number = findViewById(R.id.ll_word_number);
        tv_word_number = findViewById(R.id.tv_word_number);
        Button btn_correct = findViewById(R.id.btn_correct);
        Button btn_submit = findViewById(R.id.btn_submit);

        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns once the title reaches 50 characters; the text itself is not
                // shortened here. The warning repeats on every further edit.
                if (s.length() >= 50) {
                    ToastUtils.show(R.string.editText_text_size);
                }
            }
        });
        et_requirements.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same warning pattern for the requirements field, at 400 characters.
                if (s.length() >= 400) {
                    ToastUtils.show(R.string.editText_text_size_ask);
                }
            }
        });
        ll_style.setOnClickListener(this::showStyleDialog);
        ll_word_number.setOnClickListener(this::showWordCountDialog);
        btn_correct.setOnClickListener(v -> submitComposition(et_title, et_requirements,v));
        btn_submit.setOnClickListener(v -> submitAiWriting(et_title, et_requirements,v));
    }



    public String buildPrompt(String title, String request, String type, String wordCount){
        // Two trailing spaces before each newline form a Markdown hard line break. For example,
        // title 春天 and requirements 写景 with the default style and range give four bold-labelled
        // lines: 作文标题 春天, 写作要求 写景, 作文文体 记叙文 and 字数要求 100以内.
        return "**作文标题**："+title+"  \n**写作要求**："+request+"  \n**作文文体**："+type+"  \n**字数要求**："+wordCount;
    }
    public final void submitComposition(EditText et_title,EditText et_requirements, View view) {
        if (TextUtils.isEmpty(et_title.getText().toString())) {
            ToastUtils.show(R.string.composition_title_prompt);
            return;
        }
        // The title is stored before the requirements are checked, so a failed second check still
        // leaves mName[1] updated.
        mName[1] = et_title.getText().toString().trim();
        if (TextUtils.isEmpty(et_requirements.getText().toString())) {
            ToastUtils.show(R.string.writing_requirements_prompt);
            return;
        }
        mName[3] = et_requirements.getText().toString().trim();
        // Adds a guidance request after the four-line prompt and tags the chat as 写作指导. The
        // subtitle carries the word-count range.
        String message=buildPrompt(mName[1],mName[3],mName[5],mName[7])+"  \n"+"请给我一些写作指导！";
        launchActivityWithBundle(ChatActivity.class, new IntentBundleBuilder()
                .putString("dialogue_type","写作指导")
                .putString("chatTitle",mName[1])
                .putString("chatSubTitle",mName[7])
                .putString("my_question",message).getBundle());
        // Finishing removes the form from the back stack, so returning from the chat skips it.
        finish();
    }
    public final void submitAiWriting(EditText et_title,EditText et_requirements, View view) {
        if (TextUtils.isEmpty(et_title.getText().toString())) {
            ToastUtils.show(R.string.composition_title_prompt);
            return;
        }
        mName[1] = et_title.getText().toString().trim();
        if (TextUtils.isEmpty(et_requirements.getText().toString())) {
            ToastUtils.show(R.string.writing_requirements_prompt);
            return;
        }
        mName[3] = et_requirements.getText().toString().trim();
        // Sends the bare prompt with the AI写作 type. The only differences from submitComposition
        // are the missing guidance line and the dialogue type.
        String message=buildPrompt(mName[1],mName[3],mName[5],mName[7]);
        launchActivityWithBundle(ChatActivity.class, new IntentBundleBuilder()
                .putString("dialogue_type","AI写作")
                .putString("chatTitle",mName[1])
                .putString("chatSubTitle",mName[7])
                .putString("my_question",message).getBundle());
        finish();
    }
    public final void onOptionSelected(int type,String result){
        // Any type other than 1 or 2 changes nothing.
        if (type==1){
            mName[5] = result;
            tv_style.setText(mName[5]);
        }else if (type==2){
            mName[7] = result;
            tv_word_number.setText(mName[7]);
        }
    }

    public final void showOptionDialog(List<String> list, String title, String defaultValue,int type){
        DialogUtils.showStringPickerSheet(AIWritingActivity.this, list, defaultValue, title, "", result -> onOptionSelected(type,result)).show();
    }
}
