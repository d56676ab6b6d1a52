/*
 * Shows a five-column grid of answer options received as JSON and opens the parsing screen from
 * either the button or a tapped cell. onBeforeContentView decodes the "data" extra into options,
 * and initData later builds the adapter from that list, so the decode must run first. Both ways of
 * opening the parsing screen serialize the whole list back to JSON and pass a start position.
 * Callers open this screen through start, which uses startActivityForResult with their request
 * code.
 */
package com.fenvorix.spk.ui.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AnswerCheckAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;
import com.fenvorix.spk.base.BaseRecyclerAdapter;
import com.fenvorix.spk.model.SelectOptionsListBean;

import java.util.List;

public class AnswerActivity extends BaseActivity {

    public RecyclerView answerGrid;
    public TextView parsingButton;
    public TextView backButton;
    public View loadingView;
    public List<SelectOptionsListBean> options;

    @Override
    public void initTitleBar() {

    }

    @Override
    public void initListeners() {

    }

    private void openParsing(View v) {
        String json = new Gson().toJson(options);
        // The parsing button always starts at position 0, while a tapped grid cell passes its own
        // index.
        ParsingActivity.start(this, json, 0);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * The options list travels as a JSON string under the "data" key, which onBeforeContentView
     * reads back.
     */
    public static void start(Activity context, int requestCode, String data) {

        Intent starter = new Intent(context, AnswerActivity.class);
        starter.putExtra("data", data);
        context.startActivityForResult(starter, requestCode);
    }

    public final void onItemClick(int position, SelectOptionsListBean selectOptionsListBean) {
        String json = new Gson().toJson(options);
        ParsingActivity.start(this, json, position);
    }

    @Override
    public void onBeforeContentView() {
        if (getIntent() != null) {
            String string = getIntent().getStringExtra("data");
            Gson gson = new Gson();
            // Gson returns null for a null string, so options is null when the extra is missing.
            options = gson.fromJson(string, new TypeToken<List<SelectOptionsListBean>>() {
            }.getType());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_answer;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        parsingButton = findViewById(R.id.tv_parsing);
        backButton = findViewById(R.id.tv_back);
        loadingView = findViewById(R.id.loading);
        answerGrid = findViewById(R.id.recycler_view);
        BaseRecyclerAdapter adapter = new AnswerCheckAdapter(options);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        answerGrid.setLayoutManager(layoutManager);
        answerGrid.setAdapter(adapter);
        // The adapter's listener hands back an untyped item, which is cast here because the
        // adapter was built from SelectOptionsListBean elements.
        adapter.setItemClickListener((position, selectOptionsListBean) -> this.onItemClick(position, (SelectOptionsListBean) selectOptionsListBean));
        loadingView.setVisibility(View.VISIBLE);
        parsingButton.setOnClickListener(this::openParsing);
        backButton.setOnClickListener(this::onBackClick);
    }
}
