package com.fenvorix.spk.ui.aty;

import com.fenvorix.spk.R;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.fragment.QuestionBankFragment;

import com.fenvorix.spk.base.BaseActivity;

/**
 * Thin host screen: initData puts a fresh QuestionBankFragment in the layout container on first creation;
 * no listeners are set.
 */
public class QuestionBankActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_question_bank;
    }

    /**
     * 初始化界面
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_container, new QuestionBankFragment());
        transaction.commit();
    }

    /**
     * 初始化事件
     */
    @Override
    public void initListeners() {

    }

}
