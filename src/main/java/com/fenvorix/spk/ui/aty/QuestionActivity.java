/*
 * Reads the "id" extra, shows a loading state and asks TopicPresenter for the topics through
 * loadTopics, which a subclass can override to load from another source. showTopics hides the
 * loading, uses the paper title when there is one and hands the topics to TopicAdapter.
 * onLoadFailed also hides the loading and shows a toast, turning the empty-data key into the
 * none_question_data text. Submitting turns the adapter's topics into JSON with Gson and opens
 * AnswerActivity with 1 and that JSON.
 */
package com.fenvorix.spk.ui.aty;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.QuestionModel;
import com.fenvorix.spk.mvp.question.TopicPresenter;
import com.fenvorix.spk.mvp.question.TopicView;

import java.util.ArrayList;

import app.adapter.TopicAdapter;

/**
 * Answers a past paper (extra "id"): single, multiple, blank and open questions in one list;
 * submitting opens the answer card (AnswerActivity) with the answers given.
 */
public class QuestionActivity extends BaseMvpActivity<TopicPresenter> implements TopicView {

    /**
     * Set in initData before loadTopics runs, so an overriding loadTopics can use it too.
     */
    public String id;
    public RecyclerView topicList;
    public TextView submitButton;
    public TopicAdapter topicAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic;
    }

    @Override
    public TopicPresenter createPresenter() {
        return new TopicPresenter(this);
    }

    @Override
    public void initListeners() {
        titleBar.setTitleMainText(getString(R.string.title_real_exam_answer));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        id = getIntent().getStringExtra("id");
        topicList = findViewById(R.id.rv_topics);
        submitButton = findViewById(R.id.tv_submit);
        // Starts with an empty list; the real topics arrive in showTopics.
        topicAdapter = new TopicAdapter(new ArrayList<>(), this);
        topicList.setLayoutManager(new LinearLayoutManager(this));
        topicList.setAdapter(topicAdapter);
        submitButton.setOnClickListener(this::onSubmitClick);
        loadTopics();
    }

    /**
     * A subclass replaces only the request here and keeps the rest of the screen.
     */
    public void loadTopics() {
        showLoading(getString(R.string.loading));
        getPresenter().getPaperTopics(id);
    }

    @Override
    public void showTopics(QuestionModel model) {
        // Closes the loading state that loadTopics opened.
        hide(-1, "");
        if (model.getPaper() != null && model.getPaper().getPaperTitle() != null) {
            titleBar.setTitleMainText(model.getPaper().getPaperTitle());
        }
        topicAdapter.setTopics(model.getTopicList());
        topicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFailed(String msg) {
        hide(-1, "");
        showToast("com.fenvorix.spk.DATA_EMPTY".equals(msg) ? getString(R.string.none_question_data) : msg);
    }

    private void onSubmitClick(View v) {
        // Before any topics have loaded there is nothing to submit, so the tap is ignored.
        if (topicAdapter.getTopics().isEmpty()) {
            return;
        }
        AnswerActivity.start(this, 1, new Gson().toJson(topicAdapter.getTopics()));
    }
}
