/*
 * Shows the score of a submitted paper from the groups and answers that QuestionPageActivity puts
 * into the static fields before starting this screen. Each group's parent question is classed as
 * unanswered, correct or wrong, and the three counts are shown with a five-column grid holding one
 * cell per group. The analysis button hands the same groups back through
 * QuestionPageActivity.sharedGroups and opens that page in mode 1. The static fields are cleared
 * in onDestroy once the screen is finishing.
 */
package com.fenvorix.spk.ui.aty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.adapter.QuestionResultAdapter;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;
import com.fenvorix.spk.model.QuestionGroup;
import com.fenvorix.spk.model.QuestionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class QuestionResultActivity extends BaseActivity {

    // Handed over by the question page before this screen starts; cleared when it finishes.
    public static List<QuestionGroup> resultGroups;
    public static Map<String, String> resultAnswers;

    public TextView correctCountText;
    public TextView wrongCountText;
    public TextView totalCountText;
    public RecyclerView gridRecycler;
    public TextView analysisButton;
    public TextView closeButton;
    public String recordId;
    public List<QuestionGroup> groups;
    public Map<String, String> answers;

    public static void startResult(Context context, String title, String recordId) {
        Intent intent = new Intent(context, QuestionResultActivity.class);
        intent.putExtra("paper_title", title);
        intent.putExtra("extra_id", recordId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.aty_question_result;
    }

    @Override public void initListeners() {}

    @Override
    public void initData(Bundle savedInstanceState) {
        correctCountText = findViewById(R.id.correctCountText);
        wrongCountText = findViewById(R.id.wrongCountText);
        totalCountText = findViewById(R.id.totalCountText);
        gridRecycler = findViewById(R.id.gridRecycler);
        analysisButton = findViewById(R.id.analysisButton);
        closeButton = findViewById(R.id.resultCloseBtn);

        // Copies the references so openAnalysis still has the groups after onDestroy clears the
        // static fields.
        groups = resultGroups;
        answers = resultAnswers;

        String title = getIntent().getStringExtra("paper_title");
        recordId = getIntent().getStringExtra("extra_id");
        if (title != null) titleBar.setTitleMainText(title);

        // Per question: 0 = unanswered, 1 = correct, 2 = wrong
        List<Integer> resultList = new ArrayList<Integer>();
        int correctCount = 0;
        int wrongCount = 0;
        int emptyCount = 0;

        // When either handoff is null nothing is counted: all three counts show 0 and the grid is
        // empty.
        if (groups != null && answers != null) {
            for (QuestionGroup group : groups) {
                QuestionInfo parent = group.getParentQuestion();
                if (parent == null) {
                    resultList.add(0);
                    emptyCount++;
                    continue;
                }

                String type = parent.getQuestionType();
                String memberAnswer = answers.get(parent.getId());
                String standardAnswer = parent.getAnswer();

                // Only types "1" and "2" are checked against the standard answer; any other answer counts as correct.
                if ("1".equals(type) || "2".equals(type)) {
                    if (!TextUtils.isEmpty(memberAnswer)) {
                        boolean isRight = isSameAnswer(memberAnswer, standardAnswer);
                        if (isRight) {
                            resultList.add(1);
                            correctCount++;
                        } else {
                            resultList.add(2);
                            wrongCount++;
                        }
                    } else {
                        resultList.add(0);
                        emptyCount++;
                    }
                } else {
                    if (!TextUtils.isEmpty(memberAnswer)) {
                        resultList.add(1);
                        correctCount++;
                    } else {
                        resultList.add(0);
                        emptyCount++;
                    }
                }
            }
        }

        correctCountText.setText(getString(R.string.result_correct, correctCount));
        wrongCountText.setText(getString(R.string.result_wrong, wrongCount));
        // This label is given emptyCount, the number of groups without an answer.
        totalCountText.setText(getString(R.string.result_total, emptyCount));

        gridRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        // resultList holds one entry per group in pager order, so grid cell i is page i of the
        // paper.
        QuestionResultAdapter gridAdapter = new QuestionResultAdapter(resultList);
        gridRecycler.setAdapter(gridAdapter);

        analysisButton.setOnClickListener(this::openAnalysis);
        closeButton.setOnClickListener(this::closeResult);
    }

    /**
     * Whitespace is removed and case is ignored, and the keys are compared as sets, as the question
     * page marks them: "a, b" and "B,A" both match "A,B".
     */
    public final boolean isSameAnswer(String memberAnswer, String standardAnswer) {
        // An answered question without a standard answer gives false here and so counts as wrong.
        if (TextUtils.isEmpty(memberAnswer) || TextUtils.isEmpty(standardAnswer)) return false;
        String memberNormalized = memberAnswer.replaceAll("\\s+", "").toUpperCase();
        String standardNormalized = standardAnswer.replaceAll("\\s+", "").toUpperCase();
        return new HashSet<>(Arrays.asList(memberNormalized.split(","))).equals(new HashSet<>(Arrays.asList(standardNormalized.split(","))));
    }

    private void openAnalysis(View v) {
        // Only groups are passed on; the member answers and isCorrect values travel inside them,
        // since fillCorrectness wrote them onto these question objects before this screen started.
        QuestionPageActivity.sharedGroups = groups;
        // This screen stays open under the analysis page, unlike the question page, which finishes
        // when it opens the next screen.
        QuestionPageActivity.startPage(this, recordId, "试卷解析", 1);
    }

    private void closeResult(View v) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared when the screen closes, so that the next result screen cannot pick up this
        // paper's data; a screen rebuilt after rotation still reads them. The instance fields keep
        // their own references.
        if (isFinishing()) {
            resultGroups = null;
            resultAnswers = null;
        }
    }
}
