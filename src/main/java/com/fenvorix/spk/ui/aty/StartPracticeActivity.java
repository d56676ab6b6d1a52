package com.fenvorix.spk.ui.aty;

import android.app.Activity;
import android.content.Intent;

import com.fenvorix.spk.R;

/**
 * Answers the practice of one knowledge point (extra "id"); the same screen as QuestionActivity,
 * loading the practice's questions instead of a paper's.
 */
public class StartPracticeActivity extends QuestionActivity {

    public static void start(Activity activity, String id) {
        start(activity, id, false);
    }

    /**
     * isTrial marks a start that used up one free try.
     */
    public static void start(Activity activity, String id, boolean isTrial) {
        Intent intent = new Intent(activity, StartPracticeActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("isTrial", isTrial);
        activity.startActivity(intent);
    }

    public static void startPractice(Activity activity, String id) {
        start(activity, id);
    }

    @Override
    public void initListeners() {
        titleBar.setTitleMainText(getString(R.string.title_practice_answer));
    }

    @Override
    public void loadTopics() {
        showLoading(getString(R.string.loading));
        getPresenter().getPracticeTopics(id);
    }
}
