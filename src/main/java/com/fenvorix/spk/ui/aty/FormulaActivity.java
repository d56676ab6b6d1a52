/*
 * Hosts FormulaFragment, created with false, in formula_container.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;

import app.fragment.FormulaFragment;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;

/**
 * 学习工具：小学 / 初中 / 高中公式和高考作文的入口（FormulaFragment），首页轮播图和“公式”入口打开。
 */
public class FormulaActivity extends BaseActivity {

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_formula;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // replacing again would create it twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.formula_container, FormulaFragment.newInstance(false))
                    .commit();
        }
    }
}
