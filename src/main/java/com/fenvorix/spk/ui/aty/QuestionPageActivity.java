/*
 * Runs one question paper in a ViewPager2 in one of three modes read from the "mode" extra: 0 is
 * answering, 1 is analysis of groups handed over in the static sharedGroups, and 2 is a finished
 * paper with a numbered grid coloured by correctness. loadData either takes the handed-over groups
 * at once or asks the presenter for data, which arrives in showQuestions and fills the pager
 * adapter and itemCount. In mode 0 the adapter collects answers, and saveAnswer sends each page's
 * answer to the presenter when the page is left, with savedAnswers suppressing repeats. Submitting
 * first writes the member answers and correctness onto the question objects in fillCorrectness. It
 * then passes groups and answers through static fields to QuestionResultActivity, or restarts this
 * screen in mode 1 when nothing was answered.
 */
package com.fenvorix.spk.ui.aty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseMvpActivity;
import com.fenvorix.spk.model.QuestionGroup;
import com.fenvorix.spk.model.QuestionInfo;
import com.fenvorix.spk.mvp.synpractice.QuestionPagePresenter;
import com.fenvorix.spk.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.dialog.SelectionGridDialog;

import app.ui.grid.NumberGridAdapter;
import app.ui.grid.QuestionGroupAdapter;
import app.ui.grid.QuestionListView;

public class QuestionPageActivity extends BaseMvpActivity<QuestionPagePresenter> implements QuestionListView, View.OnClickListener {

    // Groups handed over from another screen; consumed once they are shown.
    public static List<QuestionGroup> sharedGroups;
    public ViewPager2 viewPager;
    public TextView prevButton;
    public TextView nextButton;
    public TextView pageIndicator;
    public LinearLayout normalLayout;
    public LinearLayout reviewLayout;
    public View actionView;
    public RecyclerView gridRecycler;
    public QuestionGroupAdapter pagerAdapter;
    public NumberGridAdapter gridAdapter;
    /**
     * Stays 0 until data arrives, so updateIndicator writes nothing, and in mode 0 goNext goes
     * straight to submitExam because currentIndex < -1 is false.
     */
    public int itemCount = 0;
    public int currentIndex = 0;
    public String paperId;
    public String extraId;
    /**
     * Mode 0 builds an editable pager, modes 1 and 2 set the adapter to review mode, and mode 2
     * also marks it finished and drives the number grid.
     */
    public int mode = 0;
    // Answers already sent to the presenter, by question id.
    public final Map<String, String> savedAnswers = new HashMap<>();
    /**
     * Starts at -1 so the first onPageSelected, fired when the pager first shows a page, sends no
     * answer.
     */
    public int lastIndex = -1;

    /**
     * No "paper_id" extra is put here, so paperId is null on screens opened through this method.
     */
    public static void startPage(Context context, String recordId, String title, int mode) {
        Intent intent = new Intent(context, QuestionPageActivity.class);
        intent.putExtra("extra_id", recordId);
        intent.putExtra("paper_title", title);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    public QuestionPagePresenter createPresenter() {
        return new QuestionPagePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.aty_question;
    }

    @Override public void initListeners() {}

    @Override
    public void initData(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.viewPager);
        prevButton = findViewById(R.id.prevButton);
        nextButton = findViewById(R.id.nextButton);
        pageIndicator = findViewById(R.id.pageIndicator);
        normalLayout = findViewById(R.id.bottomNormal);
        reviewLayout = findViewById(R.id.bottomReview);
        actionView = findViewById(R.id.actionContainer);
        gridRecycler = findViewById(R.id.gridRecycler);

        paperId = getIntent().getStringExtra("paper_id");
        extraId = getIntent().getStringExtra("extra_id");
        String paperTitle = getIntent().getStringExtra("paper_title");
        mode = getIntent().getIntExtra("mode", 0);

        if (paperTitle != null) titleBar.setTitleMainText(paperTitle);

        // An unknown mode falls into the practice branch here, but setupPager still treats it as
        // review because it tests mode != 0.
        switch (mode) {
            case 0:
            default:
                setupPracticeActions();
                break;
            case 1:
                showPracticeBar();
                break;
            case 2:
                setupReviewActions();
                break;
        }

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // setupPager must run before loadData, since loadData and showQuestions write into
        // pagerAdapter; setupRecycler installs an empty grid that setupGridAdapter later replaces
        // in mode 2.
        setupPager();
        setupRecycler();
        loadData();
    }

    @Override
    public void showQuestions(List<QuestionInfo> data) {
        hide(-1, "");
        if (data == null || data.isEmpty()) {
            showToast(R.string.none_question_data);
            return;
        }
        // Lowers the stored counter by one each time non-empty data arrives, for example 3 becomes
        // 2, and leaves a value of 0 or less unchanged.
        int tryNumb = PrefsUtils.getInt2(this, "NEW_PRACTICE_TRY_NUMB");
        if (PrefsUtils.getInt2(this, "NEW_PRACTICE_TRY_NUMB") > 0) {
            PrefsUtils.putInt2(this, "NEW_PRACTICE_TRY_NUMB", tryNumb - 1);
        }
        // Handed-over groups win over the fetched list in modes 1 and 2 and are set to null, so a
        // later screen cannot pick them up again.
        if ((mode == 1 || mode == 2) && sharedGroups != null) {
            pagerAdapter.setGroups(sharedGroups);
            sharedGroups = null;
        } else {
            pagerAdapter.setQuestions(data);
        }
        itemCount = pagerAdapter.getItemCount();
        if (mode == 2) setupGridAdapter();
        
        // Posting defers the indicator and buttons until the pager has taken the new data;
        // updateUi does nothing in mode 2, where the grid shows the position.
        viewPager.post(this::updateUi);
    }

    @Override public void showQuestion(QuestionInfo data) {}
    @Override public void showMessage(String message) {}

    @Override
    public void showTip(String code) {
        hide(2, code);
        showToast(code);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.prevButton) goPrev();
        else if (v.getId() == R.id.nextButton) goNext();
    }

    public final void setupPager() {
        pagerAdapter = new QuestionGroupAdapter(null);
        pagerAdapter.setReviewMode(mode != 0);
        pagerAdapter.setFinished(mode == 2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setUserInputEnabled(true);
        // Also fires after goPrev, goNext and the grid or sheet jumps, which have already saved
        // the page; the check in saveAnswer against savedAnswers keeps the answer from being sent
        // twice.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // While answering, leaving a page sends its answer.
                if (mode == 0 && lastIndex >= 0 && lastIndex != position) {
                    saveAnswer(lastIndex);
                }
                lastIndex = position;
                currentIndex = position;
                updateIndicator();
                updateNavButtons();
                if (mode == 2 && gridAdapter != null) {
                    gridAdapter.setSelectedPosition(position);
                    gridRecycler.scrollToPosition(position);
                }
            }
        });
        // Answer changes only refresh the indicator, and only while answering; the answer itself
        // is sent when the page is left.
        pagerAdapter.setListener(this::onAnswerChanged);
    }

    public final void onAnswerChanged(String id, String answer) {
        if (mode == 0) updateIndicator();
    }

    public final void updateUi() {
        if (mode == 0 || mode == 1) {
            updateIndicator();
            updateNavButtons();
        }
    }

    public final void updateIndicator() {
        if (itemCount > 0) {
            // For example, currentIndex 0 with itemCount 10 shows "1/10".
            pageIndicator.setText((currentIndex + 1) + "/" + itemCount);
        }
    }

    public final void updateNavButtons() {
        prevButton.setEnabled(currentIndex > 0);
        prevButton.setAlpha(currentIndex > 0 ? 1f : 0.3f);
        // On the last page in mode 0 the next button turns into submit, for example index 9 of 10;
        // with itemCount 0 this branch is taken as well, since 0 >= -1.
        if (mode == 0 && currentIndex >= itemCount - 1) {
            nextButton.setText(R.string.submit);
            nextButton.setTextColor(ContextCompat.getColor(this, R.color.QC1));
        } else {
            nextButton.setText(R.string.net_work_earch_next);
            nextButton.setTextColor(ContextCompat.getColor(this, R.color.QC10));
        }
    }

    public final void goPrev() {
        if (currentIndex > 0) {
            saveAnswer(currentIndex);
            viewPager.setCurrentItem(currentIndex - 1, true);
        }
    }

    /**
     * On the last page goNext submits only in mode 0 and does nothing in the other modes.
     */
    public final void goNext() {
        if (currentIndex < itemCount - 1) {
            saveAnswer(currentIndex);
            viewPager.setCurrentItem(currentIndex + 1, true);
        } else if (mode == 0) {
            submitExam();
        }
    }

    public final void setupPracticeActions() {
        normalLayout.setVisibility(View.VISIBLE);
        reviewLayout.setVisibility(View.GONE);
        actionView.setVisibility(View.VISIBLE);
        // Only mode 0 gets the title bar action that opens the answer sheet.
        titleBar.setOnRightTextClickListener(v -> showAnswerSheet());
    }

    public final void setupReviewActions() {
        normalLayout.setVisibility(View.GONE);
        reviewLayout.setVisibility(View.VISIBLE);
        actionView.setVisibility(View.GONE);
        titleBar.setOnRightTextClickListener(null);
        titleBar.setRightText("");
        titleBar.setRightTextDrawable(null);
    }

    /**
     * Keeps the same bottom bar as answering but clears the title bar action, so mode 1 has prev
     * and next without the answer sheet.
     */
    public final void showPracticeBar() {
        normalLayout.setVisibility(View.VISIBLE);
        reviewLayout.setVisibility(View.GONE);
        actionView.setVisibility(View.VISIBLE);
        titleBar.setOnRightTextClickListener(null);
        titleBar.setRightText("");
        titleBar.setRightTextDrawable(null);
    }

    public final void setupRecycler() {
        gridRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        // Starts empty; a cell click jumps to that page without animation, and onPageSelected then
        // keeps the grid selection in step.
        gridAdapter = new NumberGridAdapter(new ArrayList<>());
        gridAdapter.setOnItemClickListener(position -> {
            viewPager.setCurrentItem(position, false);
        });
        gridRecycler.setAdapter(gridAdapter);
    }

    /**
     * Builds one cell per group, numbered by its pager index, with a type parsed from the parent's
     * isCorrect value and 0 for a group without a parent. A new adapter instance is made, so the
     * click listener has to be set again.
     */
    public final void setupGridAdapter() {
        List<QuestionGroup> groups = pagerAdapter.getGroups();
        if (groups == null || groups.isEmpty()) return;
        List<NumberGridAdapter.Item> items = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            QuestionInfo parent = groups.get(i).getParentQuestion();
            int type = parent != null ? NumberGridAdapter.parseType(parent.getIsCorrect()) : 0;
            items.add(new NumberGridAdapter.Item(i, type));
        }
        gridAdapter = new NumberGridAdapter(items);
        gridAdapter.setOnItemClickListener(position -> {
            viewPager.setCurrentItem(position, false);
        });
        gridRecycler.setAdapter(gridAdapter);
    }

    // Sends the answer of the page at index unless the same answer was already sent.
    public final void saveAnswer(int index) {
        if (pagerAdapter == null || pagerAdapter.getGroups() == null) return;
        if (index < 0 || index >= pagerAdapter.getGroups().size()) return;
        QuestionGroup group = pagerAdapter.getGroups().get(index);
        if (group == null || group.getParentQuestion() == null) return;

        String qId = group.getParentQuestion().getId();
        String ans = pagerAdapter.getAnswers().get(qId);
        String saved = savedAnswers.get(qId);
        boolean hasNow = ans != null && !ans.isEmpty();
        boolean hasSaved = saved != null && !saved.isEmpty();
        // An empty current answer is never sent, and savedAnswers keeps whatever was recorded
        // before.
        if (!hasNow) return;
        // Sends when nothing was saved yet or the text differs: with "A" saved, "A" returns here
        // and "A,B" is sent.
        boolean changed = hasSaved && !ans.equals(saved);
        if (hasSaved && !changed) return;

        String correctAnswer = group.getParentQuestion().getAnswer();
        // 0 = not judged, 1 = correct, 2 = wrong
        String isCorrect = "0";
        if (ans != null && correctAnswer != null) {
            // Spaces are removed and the comma parts are compared as sets, so "B, A" against "A,B"
            // gives "1" and "A" against "A,B" gives "2"; case is not ignored.
            String ansNorm = ans.trim().replace(" ", "");
            String correctNorm = correctAnswer.trim().replace(" ", "");
            if (!ansNorm.isEmpty() && !correctNorm.isEmpty()) {
                Set<String> ansSet = new HashSet<String>();
                for (String p : ansNorm.split(",")) ansSet.add(p.trim());
                Set<String> correctSet = new HashSet<String>();
                for (String p : correctNorm.split(",")) correctSet.add(p.trim());
                isCorrect = ansSet.equals(correctSet) ? "1" : "2";
            }
        }

        // The flag string is always "0", "1" or "2" here; savedAnswers is updated right after the
        // call, whatever the presenter does with it.
        getPresenter().saveMemberAnswer(extraId, qId, ans, Integer.parseInt(isCorrect));
        savedAnswers.put(qId, ans);
    }

    public final void showAnswerSheet() {
        if (itemCount <= 0) return;
        Map<String, String> answers = pagerAdapter.getAnswers();
        List<QuestionGroup> groups = pagerAdapter.getGroups();
        // Counts groups with a non-empty answer. answeredFlags marks groups by their parent
        // question id only.
        int answeredCount = 0;
        // Flags are added in group order, so dialog cell i is pager page i, and answers to
        // sub-questions do not mark a group as done.
        List<Boolean> answeredFlags = new ArrayList<Boolean>();
        if (groups != null) {
            for (QuestionGroup g : groups) {
                QuestionInfo parent = g.getParentQuestion();
                String a = parent != null ? answers.get(parent.getId()) : null;
                boolean done = a != null && !a.isEmpty();
                answeredFlags.add(done);
                if (done) answeredCount++;
            }
        }
        new SelectionGridDialog(this, itemCount, answeredCount, answeredFlags, new SelectionGridDialog.SelectionListener() {
            @Override
            public void onOptionSelected(int position) {
                // The current page is saved before jumping, because the jump goes through
                // onPageSelected with currentIndex already being the page that was shown.
                saveAnswer(currentIndex);
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onConfirm() {
                submitExam();
            }
        }).show();
    }

    // Without any answer the paper opens straight in analysis mode, otherwise the result page follows.
    public final void submitExam() {
        // Needed because answers are otherwise only sent when a page is left, so the page showing
        // at submit time would never be sent.
        saveAnswer(currentIndex);
        Map<String, String> answers = pagerAdapter.getAnswers();
        if (answers.isEmpty()) {
            startAnalysis();
        } else {
            fillCorrectness();
            // The static fields must be set before the result screen starts, since it reads them
            // in initData; finishing removes this screen from the back stack.
            QuestionResultActivity.resultGroups = pagerAdapter.getGroups();
            QuestionResultActivity.resultAnswers = answers;
            QuestionResultActivity.startResult(this, "试卷批改", extraId);
            finish();
        }
    }

    /**
     * Only questions with a non-empty answer get memberAnswer and isCorrect written; unanswered
     * ones keep their old values. Empty parts are dropped before comparing, so "A,,B" matches
     * "A,B", and a question without a standard answer gets "0".
     */
    public final void fillCorrectness() {
        List<QuestionGroup> groups = pagerAdapter.getGroups();
        Map<String, String> answers = pagerAdapter.getAnswers();
        if (groups == null || answers == null) return;
        for (QuestionGroup g : groups) {
            if (g == null) continue;
            QuestionInfo parent = g.getParentQuestion();
            if (parent != null) {
                String ans = answers.get(parent.getId());
                if (ans != null && !ans.isEmpty()) {
                    parent.setMemberAnswer(ans);
                    String correct = parent.getAnswer();
                    if (correct != null && !correct.isEmpty()) {
                        Set<String> ansSet = new HashSet<String>();
                        for (String p : ans.replace(" ", "").split(",")) {
                            if (!p.isEmpty()) ansSet.add(p);
                        }
                        Set<String> correctSet = new HashSet<String>();
                        for (String p : correct.replace(" ", "").split(",")) {
                            if (!p.isEmpty()) correctSet.add(p);
                        }
                        parent.setIsCorrect(ansSet.equals(correctSet) ? "1" : "2");
                    } else {
                        parent.setIsCorrect("0");
                    }
                }
            }
            // Sub-questions are looked up by their own ids in the same answers map as the parents.
            if (g.hasSubQuestions()) {
                for (QuestionInfo sub : g.getSubQuestions()) {
                    if (sub == null) continue;
                    String ans = answers.get(sub.getId());
                    if (ans != null && !ans.isEmpty()) {
                        sub.setMemberAnswer(ans);
                        String correct = sub.getAnswer();
                        if (correct != null && !correct.isEmpty()) {
                            Set<String> ansSet = new HashSet<String>();
                            for (String p : ans.replace(" ", "").split(",")) {
                                if (!p.isEmpty()) ansSet.add(p);
                            }
                            Set<String> correctSet = new HashSet<String>();
                            for (String p : correct.replace(" ", "").split(",")) {
                                if (!p.isEmpty()) correctSet.add(p);
                            }
                            sub.setIsCorrect(ansSet.equals(correctSet) ? "1" : "2");
                        } else {
                            sub.setIsCorrect("0");
                        }
                    }
                }
            }
        }
    }

    /**
     * The groups travel through sharedGroups to a new instance in mode 1, which takes them in
     * loadData without a request; this one finishes so back does not return to it.
     */
    public final void startAnalysis() {
        fillCorrectness();
        sharedGroups = pagerAdapter.getGroups();
        Intent intent = new Intent(this, QuestionPageActivity.class);
        intent.putExtra("extra_id", extraId);
        intent.putExtra("paper_title", "试卷解析");
        intent.putExtra("mode", 1);
        startActivity(intent);
        finish();
    }

    public final void loadData() {
        // Handed-over groups skip the network entirely; the two posts refresh the indicator and
        // buttons after the pager has taken the groups.
        if (mode == 1 && sharedGroups != null) {
            pagerAdapter.setGroups(sharedGroups);
            sharedGroups = null;
            itemCount = pagerAdapter.getItemCount();
            viewPager.post(this::refreshIndicator);
            viewPager.post(this::refreshNavButtons);
            return;
        }
        // Every other path needs a record id; without one the screen shows an error and closes.
        if (extraId == null || extraId.isEmpty()) {
            showToast(R.string.question_load_fail);
            finish();
            return;
        }
        showLoading(R.string.data_page_loading);
        // Mode 2 asks for the parent question list and all other modes ask for the question page,
        // both under the same record id.
        if (mode == 2) {
            getPresenter().getParentQuestionList(extraId);
        } else {
            getPresenter().getQuestionPage(extraId);
        }
    }

    public final void refreshIndicator() {
        updateIndicator();
    }

    public final void refreshNavButtons() {
        updateNavButtons();
    }
}
