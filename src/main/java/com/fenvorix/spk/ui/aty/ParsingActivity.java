/*
 * Shows a horizontal, page-snapping list of question analyses. start passes the questions as a
 * JSON string plus a starting index. registerEventBus parses that JSON into options with Gson and
 * reads the index. initData then builds a QuizReviewAdapter over options, scrolls to the index and
 * opens a TipDialog with the URL the adapter reports.
 */
package com.fenvorix.spk.ui.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.adapter.QuizReviewAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;
import com.fenvorix.spk.model.SelectOptionsListBean;

import java.lang.reflect.Type;
import java.util.List;

import app.dialog.TipDialog;

/**
 * 解析页，用于查看题目解析内容。
 */
public class ParsingActivity extends BaseActivity {
    public List<SelectOptionsListBean> options;
    public RecyclerView recyclerView;
    public int position;

    /**
     * The size parameter carries the JSON text, stored under "data"; the index goes under
     * "POSITION".
     */
    public static void start(Activity activity,String size,int position){
        Intent intent = new Intent(activity,ParsingActivity.class);
        intent.putExtra("data",size);
        intent.putExtra("POSITION",position);
        activity.startActivity(intent);
    }

    @Override
    public void initListeners() {
        titleBar.setTitleMainText(getString(R.string.parsing_title));
    }

    @Override
    public void registerEventBus() {
        super.registerEventBus();
        if (getIntent() != null){
            String data = getIntent().getStringExtra("data");
            Type type = new TypeToken<List<SelectOptionsListBean>>() {
            }.getType();
            // Parses the JSON into List<SelectOptionsListBean> through a TypeToken, which keeps
            // the generic element type that a plain class literal would lose.
            options = new Gson().fromJson(data, type);
            position = getIntent().getIntExtra("POSITION",0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_parsing;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.recyclerView);
        QuizReviewAdapter quizAdapter = new QuizReviewAdapter(options,this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(quizAdapter);
        //固定位置
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        //该值表示recyclerview缓存Viewholder的数量，其为int值，默认为2
        recyclerView.setItemViewCacheSize(options.size());
        //滑动到固定位置
        recyclerView.scrollToPosition(position);
        // Only the first callback argument is used; it becomes the content of the dialog.
        quizAdapter.setListener((url, kong) -> showDetailDialog(url));
    }

    /**
     * 显示解析详情信息。
     */
    private void showDetailDialog(String url){
        TipDialog detailDialog = new TipDialog(this, R.style.imageChoiceDialogStyle,url);
        detailDialog.show();
    }
}
