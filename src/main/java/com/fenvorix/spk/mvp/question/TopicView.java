package com.fenvorix.spk.mvp.question;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.QuestionModel;

/**
 * Answering screen of a paper or a practice: its questions, or why none came.
 */
public interface TopicView extends BaseView {
    void showTopics(QuestionModel model);

    void onLoadFailed(String msg);
}
