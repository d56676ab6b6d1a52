/*
 * Renders a paged list of question groups in a RecyclerView, one group per page: a parent question
 * with its stem, any single- or multiple-choice option rows, an answer and analysis panel, and its
 * sub-questions listed beneath. Chosen answers live in the adapter's answers map keyed by question
 * id, and each change is passed to the optional AnswerListener. Two flags switch pages from answer
 * mode, where rows are clickable and saved picks are re-highlighted, to a read-only mode that
 * colours rows by the member's answer against the correct one and opens the analysis. Options come
 * from a JSON or comma-separated selections string or, when that is empty, from <p>A. ...</p>
 * paragraphs in the stem HTML, which are then stripped from the shown stem. buildGroups turns a
 * flat list into these groups by levelId.
 */
package com.fenvorix.spk.mvp.synpractice;

import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.just.agentweb.R;
import com.fenvorix.spk.model.QuestionGroup;
import com.fenvorix.spk.model.QuestionInfo;
import com.fenvorix.spk.model.SelectionOption;
import com.fenvorix.spk.utils.HtmlTextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 题目页面适配器
 * 处理题目展示、选项选择、正确答案展示、解析展示
 */
public class QuestionPageAdapter extends RecyclerView.Adapter<QuestionPageAdapter.QuestionViewHolder> {

    /**
     * Pages in display order; may be null, in which case the adapter shows no items. Replaced by
     * setGroups or buildGroups, both of which redraw the whole list.
     */
    public List<QuestionGroup> groups;
    /**
     * Chosen answers keyed by question id: one option key for single choice, or keys joined by
     * commas in click order for multiple choice. Shared by every holder and never cleared here, so
     * picks survive page recycling and regrouping.
     */
    public Map<String, String> answers;
    public AnswerListener answerListener;
    /**
     * When this or answersShown is true, option clicks are ignored and rows are coloured against
     * the correct answer instead of restoring saved picks. The setters only store the flag, so
     * pages already on screen change only when they are rebound.
     */
    public boolean reviewMode = false;
    public boolean answersShown = false;

    /**
     * Called once per change, after the answers map has been updated, with the new single key or
     * comma-joined list.
     */
    public interface AnswerListener {
        void onAnswerChanged(String questionId, String answer);
    }

    /**
     * Starts with an empty answers map; groups may be null until setGroups or buildGroups supplies
     * them.
     */
    public QuestionPageAdapter(List<QuestionGroup> groups) {
        this.groups = groups;
        this.answers = new HashMap<>();
    }

    /**
     * Returns the live map, not a copy; writes to it change what pages restore on their next bind.
     */
    public Map<String, String> getAnswers() {
        return answers;
    }

    public List<QuestionGroup> getGroups() {
        return groups;
    }

    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, since RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_question_page, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
        // Guards against a position past the current list, leaving the holder as it was.
        if (groups != null && position < groups.size()) {
            holder.bindGroup(groups.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero pages rather than failing.
        return groups == null ? 0 : groups.size();
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvQuestionType;
        public TextView tvTypePrefix;
        public TextView tvQuestion;
        public EditText etFillBlank;
        public LinearLayout llFillBlank;
        public LinearLayout llSingleChoice;
        public LinearLayout llMultipleChoice;
        public LinearLayout llSubQuestions;
        public TextView tvUnansweredTag;
        public TextView tvAnalysisToggle;

        /**
         * The answer and analysis panel; in answer mode its visibility doubles as the open or
         * closed state of the toggle.
         */
        public LinearLayout llAnswerAnalysis;
        public TextView tvCorrectAnswer;
        public TextView tvAnalysisTitle;
        public TextView tvAnalysis;

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvQuestionType = itemView.findViewById(R.id.tv_question_type);
            tvTypePrefix = itemView.findViewById(R.id.tv_type_prefix);
            tvQuestion = itemView.findViewById(R.id.tv_question);
            etFillBlank = itemView.findViewById(R.id.et_fill_blank);
            llFillBlank = itemView.findViewById(R.id.ll_fill_blank);
            llSingleChoice = itemView.findViewById(R.id.ll_single_choice);
            llMultipleChoice = itemView.findViewById(R.id.ll_multiple_choice);
            llSubQuestions = itemView.findViewById(R.id.ll_sub_questions);
            tvUnansweredTag = itemView.findViewById(R.id.tv_unanswered_tag);
            tvAnalysisToggle = itemView.findViewById(R.id.tv_analysis_toggle);

            llAnswerAnalysis = itemView.findViewById(R.id.ll_answer_analysis);
            tvCorrectAnswer = itemView.findViewById(R.id.tv_correct_answer);
            tvAnalysisTitle = itemView.findViewById(R.id.tv_analysis_title);
            tvAnalysis = itemView.findViewById(R.id.tv_analysis);
        }

        /**
         * Rebuilds the whole page because holders are recycled: every section below is reset or
         * repopulated, so nothing from a previously shown group carries over. Choices are rebuilt
         * before setOptionsEnabled runs, so the fresh rows are the ones disabled in the read-only
         * modes.
         */
        public void bindGroup(QuestionGroup group, int position) {
            QuestionInfo parent = group.getParentQuestion();

            // 无父题时显示空页面
            if (parent == null) {
                // Titles are 1-based, so position 0 reads as question 1; this empty-page branch
                // hides every section and drops the toggle listener so a recycled holder shows
                // nothing stale.
                tvTitle.setText("第 " + (position + 1) + " 题");
                tvQuestion.setText("");
                tvQuestionType.setVisibility(View.GONE);
                tvTypePrefix.setText("");
                etFillBlank.setVisibility(View.GONE);
                llFillBlank.setVisibility(View.GONE);
                llSingleChoice.setVisibility(View.GONE);
                llMultipleChoice.setVisibility(View.GONE);
                llAnswerAnalysis.setVisibility(View.GONE);
                tvAnalysisToggle.setVisibility(View.GONE);
                tvAnalysisToggle.setOnClickListener(null);
                tvUnansweredTag.setVisibility(View.GONE);
                llSubQuestions.setVisibility(View.GONE);
                return;
            }

            // 标题：第 N 题
            tvTitle.setText("第 " + (position + 1) + " 题");

            // 父题题型和选项
            bindParentChoices(parent);

            // 题干
            if (!TextUtils.isEmpty(parent.getQuestion())) {
                String questionHtml = parent.getQuestion();
                // With no selections string the options are parsed from the stem's <p>A. ...</p>
                // paragraphs and shown as rows, so those paragraphs are removed from the stem to
                // avoid showing them twice.
                if (TextUtils.isEmpty(parent.getSelections())) {
                    questionHtml = stripOptionHtml(questionHtml);
                }
                setRichText(questionHtml, tvQuestion);
            } else {
                // Cleared explicitly because setRichText does nothing on empty text and would
                // leave the previous group's stem.
                tvQuestion.setText("");
            }

            // 答案检查和解析
            bindAnswerState(parent);
            bindSubQuestions(group, position);

            // Only disables; in answer mode the option rows were just recreated by
            // bindParentChoices, so they start out enabled.
            if (reviewMode || answersShown) {
                setOptionsEnabled(false);
            }
        }

        /**
         * 按父题题型显示题型标签和单选/多选选项区域
         */
        public final void bindParentChoices(QuestionInfo info) {
            // Containers are emptied first because bindSingleChoice and bindMultiChoice only
            // append rows. Type "1" is single choice and "2" multiple choice; type "0" counts as
            // single choice only when options are found, so a type "0" stem holding <p>A.
            // x</p><p>B. y</p> with no selections string gets two rows. Any other type shows no
            // options and hides the type label.
            String questionType = info.getQuestionType();
            etFillBlank.setVisibility(View.GONE);
            llFillBlank.setVisibility(View.GONE);
            llFillBlank.removeAllViews();
            llSingleChoice.setVisibility(View.GONE);
            llSingleChoice.removeAllViews();
            llMultipleChoice.setVisibility(View.GONE);
            llMultipleChoice.removeAllViews();

            // An empty selections string falls back to the option paragraphs in the stem of the
            // group at this holder's adapter position (see parseOptionsFromHtml()).
            List<SelectionOption> options = parseSelections(info.getSelections());
            // 类型 "0" 有选项时按单选处理
            if ("1".equals(questionType) || ("0".equals(questionType) && !options.isEmpty())) {
                tvQuestionType.setVisibility(View.VISIBLE);
                tvQuestionType.setText("单选题");
                llSingleChoice.setVisibility(View.VISIBLE);
                bindSingleChoice(options, llSingleChoice, info);
            } else if ("2".equals(questionType)) {
                tvQuestionType.setVisibility(View.VISIBLE);
                tvQuestionType.setText("多选题");
                llMultipleChoice.setVisibility(View.VISIBLE);
                bindMultiChoice(info, llMultipleChoice);
            } else {
                tvQuestionType.setVisibility(View.GONE);
            }
        }

        /**
         * 绑定父题单选选项，答题模式下恢复已选项，否则标记正确答案
         */
        public final void bindSingleChoice(List<SelectionOption> options, LinearLayout container, QuestionInfo info) {
            // Each row's handler captures its fixed index k, so selectOptionAt highlights by index
            // instead of searching the container.
            for (int k = 0; k < options.size(); k++) {
                SelectionOption opt = options.get(k);
                View optView = LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.item_option_row, container, false);

                TextView tvOptKey = optView.findViewById(R.id.et_options);
                TextView tvOptContent = optView.findViewById(R.id.option_content);

                tvOptKey.setText(opt.getKey());
                HtmlTextHelper.get(itemView.getContext()).setHtml(tvOptContent, opt.getText());
                clearClickSpans(tvOptContent);

                final int idx = k;
                final String key = opt.getKey();
                final String questionId = info.getId();

                optView.setOnClickListener(v -> selectOptionAt(questionId, key, container, idx, v));
                container.addView(optView);
            }

            // Answer mode re-highlights the key saved in answers; the read-only modes ignore that
            // map and colour rows from the member answer and correct answer carried on the
            // QuestionInfo.
            if (!answersShown && !reviewMode) {
                restoreSingleSelection(container, options, info.getId());
            } else {
                markSingleAnswers(container, options, info);
            }
        }

        /**
         * Styles exactly one row as selected and resets the rest; a position outside the children,
         * such as -1 from indexOfChild, leaves every row unselected.
         */
        public final void highlightOption(LinearLayout container, int selectedPos) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View optionView = container.getChildAt(i);
                if (optionView == null) continue;
                boolean isSelected = (i == selectedPos);
                styleOption(optionView, isSelected, false);
            }
        }

        /**
         * Selected rows get white key and content text on the correct drawable, or the partial
         * drawable when isPartial is set; unselected rows return to secondary text colour, the
         * normal drawable and no key background. Only the unselected branch clears the key
         * background.
         */
        public final void styleOption(View optionView, boolean isSelected, boolean isPartial) {
            TextView tvKey = optionView.findViewById(R.id.et_options);
            View dots = optionView.findViewById(R.id.dots);
            TextView optionContent = optionView.findViewById(R.id.option_content);
            if (isSelected) {
                tvKey.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                if (isPartial) {
                    dots.setBackgroundResource(R.drawable.shape_option_partial_correct);
                } else {
                    dots.setBackgroundResource(R.drawable.shape_option_correct);
                }
                optionContent.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            } else {
                tvKey.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_secondary));
                tvKey.setBackground(null);
                dots.setBackgroundResource(R.drawable.shape_option_normal);
                optionContent.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_secondary));
            }
        }

        public final void markMultiAnswers(LinearLayout container, List<SelectionOption> options, QuestionInfo info) {
            // Both strings are comma lists, so "A, C" and "A,C" give the same set {A, C}.
            Set<String> selectedSet = splitToSet(info.getMemberAnswer());
            Set<String> answerSet = splitToSet(info.getAnswer());
            String status = info.getIsCorrect();
            // An isCorrect of "2" or "0" turns on partial styling; "1" or any other value leaves
            // it off.
            boolean isPartial = "2".equals(status) || "0".equals(status);

            for (int i = 0; i < container.getChildCount(); i++) {
                View optionView = container.getChildAt(i);
                if (optionView == null) continue;
                // Rows were added in option order, so child i matches options.get(i); this relies
                // on the container holding only these option rows.
                SelectionOption opt = options.get(i);
                boolean userSelected = selectedSet.contains(opt.getKey());
                boolean isCorrectOption = answerSet.contains(opt.getKey());

                // Picked and correct gets the correct style; picked but wrong uses the partial
                // drawable when isPartial, else the correct one; unpicked but correct is shown
                // only when isPartial; the rest are plain. Example: answer "A,C", member answer
                // "A,B", status "2" gives A correct, B partial, C correct, D plain.
                if (userSelected && isCorrectOption) {
                    styleOption(optionView, true, false);
                } else if (userSelected && !isCorrectOption) {
                    styleOption(optionView, true, isPartial);
                } else if (!userSelected && isCorrectOption && isPartial) {
                    styleOption(optionView, true, false);
                } else {
                    styleOption(optionView, false, false);
                }
            }
        }

        /**
         * Same colouring rules as markMultiAnswers, applied to single-choice rows; a one-key
         * answer such as "B" becomes the set {B}.
         */
        public final void markSingleAnswers(LinearLayout container, List<SelectionOption> options, QuestionInfo info) {
            Set<String> selectedSet = splitToSet(info.getMemberAnswer());
            Set<String> answerSet = splitToSet(info.getAnswer());
            String status = info.getIsCorrect();
            boolean isPartial = "2".equals(status) || "0".equals(status);

            for (int i = 0; i < container.getChildCount(); i++) {
                View optionView = container.getChildAt(i);
                if (optionView == null) continue;

                SelectionOption opt = options.get(i);
                boolean userSelected = selectedSet.contains(opt.getKey());
                boolean isCorrectOption = answerSet.contains(opt.getKey());

                if (userSelected && isCorrectOption) {
                    styleOption(optionView, true, false);
                } else if (userSelected && !isCorrectOption) {
                    styleOption(optionView, true, isPartial);
                } else if (!userSelected && isCorrectOption && isPartial) {
                    styleOption(optionView, true, false);
                } else {
                    styleOption(optionView, false, false);
                }
            }
        }

        /**
         * 绑定子题区域，按题型显示选项
         */
        public final void bindSubQuestions(QuestionGroup group, int position) {
            // Emptied first because rows are only appended below and the holder may be recycled;
            // the section stays hidden when the group has no sub-questions.
            llSubQuestions.setVisibility(View.GONE);
            llSubQuestions.removeAllViews();

            if (!group.hasSubQuestions()) return;

            List<QuestionInfo> subQuestions = group.getSubQuestions();

            // 逐子题展示：序号 → 题干 → 选项/填空（分割线）
            for (int j = 0; j < subQuestions.size(); j++) {
                QuestionInfo sub = subQuestions.get(j);

                View row = LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.item_sub_question_row, llSubQuestions, false);

                TextView tvPrefix = row.findViewById(R.id.tv_prefix);
                TextView tvQuestion = row.findViewById(R.id.tv_sub_question);
                EditText etFill = row.findViewById(R.id.et_fill);
                LinearLayout llSubSingle = row.findViewById(R.id.ll_sub_single);
                LinearLayout llSubMulti = row.findViewById(R.id.ll_sub_multi);

                // 序号
                tvPrefix.setText("(" + (j + 1) + ") ");

                // 题干
                if (!TextUtils.isEmpty(sub.getQuestion())) {
                    // Same rule as the parent stem: option paragraphs are stripped only when the
                    // sub-question has no selections string, since its rows are then built from
                    // those paragraphs.
                    setRichText(TextUtils.isEmpty(sub.getSelections()) ? stripOptionHtml(sub.getQuestion()) : sub.getQuestion(), tvQuestion);
                    tvQuestion.setVisibility(View.VISIBLE);
                } else {
                    tvQuestion.setVisibility(View.GONE);
                }

                // 填空 / 选项（按题型，无解析展开）
                bindAnswerArea(sub, etFill, llSubSingle, llSubMulti);

                llSubQuestions.addView(row);

                // 分割线（最后一行不加）
                if (j < subQuestions.size() - 1) {
                    // Dividers go only between rows, so n sub-questions give n rows and n-1
                    // dividers.
                    llSubQuestions.addView(createDivider());
                }
            }

            llSubQuestions.setVisibility(View.VISIBLE);
        }

        public final View createDivider() {
            // Truncates the density to whole pixels, so a density of 2.75 gives a 2 px line with
            // 24 px margins above and below, and a density below 1 gives 0.
            int dp1 = (int) (itemView.getResources().getDisplayMetrics().density);
            View divider = new View(itemView.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp1);
            lp.topMargin = 12 * dp1;
            lp.bottomMargin = 12 * dp1;
            divider.setLayoutParams(lp);
            // A fixed opaque ARGB colour rather than a theme resource.
            divider.setBackgroundColor(0xFFE5E5E5);
            return divider;
        }

        /**
         * 按子题类型绑定答题区域（选项可选择）
         */
        public final void bindAnswerArea(QuestionInfo sub, EditText etFill,
                LinearLayout llSingle, LinearLayout llMulti) {
            // Only types "1" and "2" get option rows; every other sub-question type leaves all
            // three answer views hidden, and the fill-in field is never shown here.
            String type = sub.getQuestionType();

            // 先隐藏所有
            etFill.setVisibility(View.GONE);
            llSingle.setVisibility(View.GONE);
            llSingle.removeAllViews();
            llMulti.setVisibility(View.GONE);
            llMulti.removeAllViews();

            if ("1".equals(type)) {
                // 单选
                llSingle.setVisibility(View.VISIBLE);
                bindSingleOptions(sub, llSingle);
            } else if ("2".equals(type)) {
                // 多选
                llMulti.setVisibility(View.VISIBLE);
                bindMultiChoice(sub, llMulti);
            }
        }

        /**
         * 绑定子题单选选项区域，点击可选择，恢复已选项高亮
         */
        public final void bindSingleOptions(QuestionInfo sub, LinearLayout container) {
            // Unlike the parent, an empty selections string is read from this sub-question's own
            // stem HTML, not the page's parent stem.
            List<SelectionOption> subOptions = TextUtils.isEmpty(sub.getSelections())
                    ? parseOptionsFromHtml(sub.getQuestion()) : parseSelections(sub.getSelections());
            for (int k = 0; k < subOptions.size(); k++) {
                SelectionOption opt = subOptions.get(k);
                View optView = LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.item_option_row, container, false);

                TextView tvOptKey = optView.findViewById(R.id.et_options);
                TextView tvOptContent = optView.findViewById(R.id.option_content);

                tvOptKey.setText(opt.getKey());
                HtmlTextHelper.get(itemView.getContext()).setHtml(tvOptContent, opt.getText());
                clearClickSpans(tvOptContent);

                final String key = opt.getKey();
                final String questionId = sub.getId();
                final LinearLayout parentCache = container;

                // Passes no row index; selectOption finds the row from the clicked view.
                optView.setOnClickListener(v -> selectOption(questionId, key, parentCache, v));
                container.addView(optView);
            }

            // 恢复已选答案的高亮
            String savedAnswer = answers.get(sub.getId());
            if (answersShown || reviewMode) {
                markSingleAnswers(container, subOptions, sub);
            } else if (!TextUtils.isEmpty(savedAnswer)) {
                for (int k = 0; k < subOptions.size(); k++) {
                    if (subOptions.get(k).getKey().equals(savedAnswer)) {
                        highlightOption(container, k);
                        break;
                    }
                }
            }
        }

        /**
         * Rebuilds one question's comma list: adding keeps click order and skips duplicates,
         * removing drops the key. Example: saved "A,C", select B gives "A,C,B", then deselect A
         * gives "C,B"; deselecting the last key stores "" rather than removing the entry. The
         * listener then receives the new string.
         */
        public final void updateMultiSelection(String questionId, String optionKey, boolean selected) {
            List<String> selectedList = splitCsv(answers.get(questionId) != null ? answers.get(questionId) : "");
            if (selected) {
                if (!selectedList.contains(optionKey)) {
                    selectedList.add(optionKey);
                }
            } else {
                selectedList.remove(optionKey);
            }

            String newAnswer = TextUtils.join(",", selectedList);
            answers.put(questionId, newAnswer);
            notifyAnswer(questionId, newAnswer);
        }

        public final void setOptionSelected(View optionView, boolean selected) {
            styleOption(optionView, selected, false);
        }

        /**
         * 绑定答案和解析区域
         */
        public final void bindAnswerState(QuestionInfo info) {
            // Everything is hidden and the toggle listener dropped first, so a recycled holder
            // never keeps another question's panel or click handler.
            llAnswerAnalysis.setVisibility(View.GONE);
            tvAnalysisToggle.setVisibility(View.GONE);
            tvAnalysisToggle.setOnClickListener(null);
            tvUnansweredTag.setVisibility(View.GONE);
            String isCorrect = info.getIsCorrect();
            boolean correct = "1".equals(isCorrect);

            // Review mode opens the panel only when a correct answer exists; answersShown opens it
            // always, writing "-" for a missing answer.
            if (reviewMode) {
                if (!TextUtils.isEmpty(info.getAnswer())) {
                    showAnswerAndAnalysis(info);
                }
            } else if (answersShown) {
                showAnswerAndAnalysis(info);
            } else { // 答题模式
                // The tag appears for questions with no choice area, meaning any type other than
                // "1", "2" or a type "0" that yields options.
                if (!isAnswerable(info)) {
                    tvUnansweredTag.setVisibility(View.VISIBLE);
                }
                // Answer mode offers a collapsed toggle only when a correct answer exists; the
                // panel itself stays hidden until tapped.
                if (!TextUtils.isEmpty(info.getAnswer())) {
                    tvAnalysisToggle.setVisibility(View.VISIBLE);
                    tvAnalysisToggle.setText("查看解析 ▼");
                    tvAnalysisToggle.setOnClickListener(v -> toggleAnalysis(info, correct, v));
                }
            }
        }

        /**
         * Uses the panel's own visibility as the open state, so there is no separate flag to keep
         * in step; bindAnswerState hides the panel on each bind, which resets it to closed.
         */
        public final void toggleAnalysis(QuestionInfo info, boolean correct, View v) {
            if (llAnswerAnalysis.getVisibility() == View.VISIBLE) {
                llAnswerAnalysis.setVisibility(View.GONE);
                tvAnalysisToggle.setText("查看解析 ▼");
            } else {
                showAnalysis(info, correct);
                tvAnalysisToggle.setText("收起解析 ▲");
            }
        }

        public final void showAnswerAndAnalysis(QuestionInfo info) {
            // Unlike showAnalysis, this always shows the answer line and appends the member's
            // answer after a newline when there is one, e.g. correct "A,C" followed by member "A".
            llAnswerAnalysis.setVisibility(View.VISIBLE);

            StringBuilder sb = new StringBuilder();
            sb.append("正确答案：").append(TextUtils.isEmpty(info.getAnswer()) ? "-" : info.getAnswer());
            if (!TextUtils.isEmpty(info.getMemberAnswer())) {
                sb.append("\n你的答案：").append(info.getMemberAnswer());
            }

            tvCorrectAnswer.setVisibility(View.VISIBLE);
            setRichText(sb.toString(), tvCorrectAnswer);

            // Title and body are hidden together when there is no analysis text, so neither shows
            // alone.
            if (!TextUtils.isEmpty(info.getAnalyze())) {
                tvAnalysisTitle.setVisibility(View.VISIBLE);
                setRichText(info.getAnalyze(), tvAnalysis);
                tvAnalysis.setVisibility(View.VISIBLE);
            } else {
                tvAnalysisTitle.setVisibility(View.GONE);
                tvAnalysis.setVisibility(View.GONE);
            }
        }

        /**
         * 展示答案和解析
         */
        public final void showAnalysis(QuestionInfo info, boolean correct) {
            // Used by the answer-mode toggle; shows only the correct answer, never the member's,
            // and hides that line when no answer is set.
            llAnswerAnalysis.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(info.getAnswer())) {
                tvCorrectAnswer.setVisibility(View.VISIBLE);
                setRichText("正确答案：" + info.getAnswer(), tvCorrectAnswer);
            } else {
                tvCorrectAnswer.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.getAnalyze())) {
                tvAnalysisTitle.setVisibility(View.VISIBLE);
                setRichText(info.getAnalyze(), tvAnalysis);
                tvAnalysis.setVisibility(View.VISIBLE);
            } else {
                tvAnalysisTitle.setVisibility(View.GONE);
                tvAnalysis.setVisibility(View.GONE);
            }
        }

        /**
         * 清除TextView中的ClickableSpan
         */
        public final void clearClickSpans(TextView view) {
            // Option text comes from HtmlTextHelper and may carry clickable spans; removing them
            // and the movement method leaves the text with no links of its own, so taps reach the
            // row's click listener.
            CharSequence text = view.getText();
            if (text instanceof Spannable) {
                Spannable spannable = (Spannable) text;
                ClickableSpan[] spans = spannable.getSpans(0, spannable.length(), ClickableSpan.class);
                for (ClickableSpan span : spans) {
                    spannable.removeSpan(span);
                }
            }
            view.setMovementMethod(null);
        }

        /**
         * 按答题模式绑定多选选项
         */
        public final void bindMultiChoice(QuestionInfo info, LinearLayout container) {
            // Same source rule as bindSingleOptions: an empty selections string falls back to this
            // question's own stem HTML.
            List<SelectionOption> options = TextUtils.isEmpty(info.getSelections())
                    ? parseOptionsFromHtml(info.getQuestion()) : parseSelections(info.getSelections());
            for (int i = 0; i < options.size(); i++) {
                SelectionOption opt = options.get(i);
                View optionView = LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.item_option_row, container, false);

                TextView tvOptKey = optionView.findViewById(R.id.et_options);
                TextView tvOptContent = optionView.findViewById(R.id.option_content);

                tvOptKey.setText(opt.getKey());
                HtmlTextHelper.get(itemView.getContext())
                        .setHtml(tvOptContent, opt.getText());
                clearClickSpans(tvOptContent);

                final String key = opt.getKey();
                final String questionId = info.getId();

                // Initial style comes from the answers map; in the read-only modes
                // markMultiAnswers below restyles every row from the QuestionInfo instead.
                setOptionSelected(optionView, isOptionChecked(questionId, key));
                // optionView is captured so a click restyles only its own row; other rows keep
                // their state, unlike single choice.
                optionView.setOnClickListener(v -> onMultiOptionClick(questionId, key, optionView, v));
                container.addView(optionView);
            }

            if (answersShown || reviewMode) {
                markMultiAnswers(container, options, info);
            }
        }

        public final void onMultiOptionClick(String questionId, String optionKey, View optionView, View v) {
            // Toggles from the map's current contents, not from the row's looks, so the map
            // decides what is checked.
            if (answersShown || reviewMode) return;
            boolean nowChecked = !isOptionChecked(questionId, optionKey);
            updateMultiSelection(questionId, optionKey, nowChecked);
            setOptionSelected(optionView, nowChecked);
        }

        public final void selectOption(String questionId, String answer, LinearLayout parentCache, View v) {
            // Ignored in the read-only modes; otherwise stores the single key, overwriting any
            // earlier pick for this question, then tells the listener and restyles the rows.
            if (answersShown || reviewMode) return;
            answers.put(questionId, answer);
            notifyAnswer(questionId, answer);
            highlightOption(parentCache, parentCache.indexOfChild(v));
        }

        /** 选择选项并高亮指定索引 */
        public final void selectOptionAt(String questionId, String answer, LinearLayout container,
                                     final int idx, View v) {
            // Same as selectOption but with the index fixed when the row was built; v is not used.
            if (answersShown || reviewMode) return;
            answers.put(questionId, answer);
            notifyAnswer(questionId, answer);
            highlightOption(container, idx);
        }

        public final void notifyAnswer(String questionId, String answer) {
            if (answerListener != null) {
                answerListener.onAnswerChanged(questionId, answer);
            }
        }

        /**
         * Type "0" counts only if its selections, or with none the page's parent stem paragraphs,
         * give at least one option.
         */
        public final boolean isAnswerable(QuestionInfo info) {
            String type = info.getQuestionType();
            return "1".equals(type) || "2".equals(type)
                    || ("0".equals(type) && !parseSelections(info.getSelections()).isEmpty());
        }

        public final boolean isOptionChecked(String questionId, String optionKey) {
            String saved = answers.get(questionId);
            if (TextUtils.isEmpty(saved)) return false;
            return splitCsv(saved).contains(optionKey);
        }

        /**
         * Splits on commas and trims each piece; pieces empty before trimming are dropped, so
         * "A,,B" gives [A, B].
         */
        public final List<String> splitCsv(String value) {
            List<String> list = new ArrayList<>();
            if (TextUtils.isEmpty(value)) return list;
            String[] parts = value.split(",");
            for (String part : parts) {
                if (!TextUtils.isEmpty(part)) list.add(part.trim());
            }
            return list;
        }

        public final List<SelectionOption> parseSelections(String selections) {
            List<SelectionOption> options = new ArrayList<>();
            // An empty string falls back to the option paragraphs of the current page's parent
            // stem, whichever question's selections were passed.
            if (TextUtils.isEmpty(selections)) {
                return parseOptionsFromHtml();
            }
            try {
                // 尝试解析 JSON: {"A":"内容","B":"内容"}
                if (selections.trim().startsWith("{")) {
                    JSONObject json = new JSONObject(selections);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String text = json.optString(key);
                        options.add(new SelectionOption(key, text));
                    }
                } else {
                    // 逗号分隔，降级处理
                    String[] parts = selections.split(",");
                    for (int i = 0; i < parts.length; i++) {
                        String key = String.valueOf((char) ('A' + i));
                        options.add(new SelectionOption(key, parts[i].trim()));
                    }
                }
            } catch (Exception e) {
                // 解析失败，按逗号分隔降级处理
                String[] parts = selections.split(",");
                for (int i = 0; i < parts.length; i++) {
                    String key = String.valueOf((char) ('A' + i));
                    options.add(new SelectionOption(key, parts[i].trim()));
                }
            }
            return options;
        }

        /**
         * Like splitCsv but trims before the empty check and drops duplicates, so "A, ,A" gives
         * {A}.
         */
        public final Set<String> splitToSet(String value) {
            Set<String> set = new HashSet<>();
            if (TextUtils.isEmpty(value)) return set;
            String[] parts = value.split(",");
            for (String part : parts) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) set.add(trimmed);
            }
            return set;
        }

        /**
         * 从当前父题题干 HTML 中解析出选项列表
         * 将 <p>A. 内容</p> 等标签解析为 SelectionOption
         */
        public final List<SelectionOption> parseOptionsFromHtml() {
            List<SelectionOption> options = new ArrayList<>();
            // Looks up the group by this holder's adapter position; NO_POSITION or a position past
            // the list gives an empty result.
            QuestionGroup group = (groups != null && getAdapterPosition() != RecyclerView.NO_POSITION
                    && getAdapterPosition() < groups.size())
                    ? groups.get(getAdapterPosition()) : null;
            if (group == null || group.getParentQuestion() == null) return options;
            return parseOptionsFromHtml(group.getParentQuestion().getQuestion());
        }

        public final List<SelectionOption> parseOptionsFromHtml(String html) {
            List<SelectionOption> options = new ArrayList<>();
            if (TextUtils.isEmpty(html)) return options;

            // 匹配 <p>A. 内容</p>、<p>A、内容</p>、<p>A．内容</p> 等
            Pattern pattern = Pattern.compile("<p>\\s*([A-Z])[.、．]\\s*(.*?)</p>",
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            Matcher matcher = pattern.matcher(html);
            while (matcher.find()) {
                String key = matcher.group(1).toUpperCase();
                String content = matcher.group(2).trim();
                if (!TextUtils.isEmpty(content)) {
                    options.add(new SelectionOption(key, content));
                }
            }
            return options;
        }

        /**
         * 去掉题干 HTML 中的选项段落标签，仅保留实际题干部分
         */
        public final String stripOptionHtml(String html) {
            // Uses the same paragraph shape as parseOptionsFromHtml but also removes paragraphs
            // with empty text; null or empty input is returned unchanged.
            if (TextUtils.isEmpty(html)) return html;
            // 去掉 <p>A. xxx</p>、<p>B. xxx</p> 等选项段落
            return html.replaceAll("(?is)<p>\\s*[A-Z][.、．]\\s*.*?</p>", "");
        }

        /**
         * 恢复已保存的单选答案高亮
         */
        public final void restoreSingleSelection(LinearLayout container, List<SelectionOption> options, String questionId) {
            // Needs an exact key match; if the saved key is not among the options, nothing is
            // highlighted.
            String saved = answers.get(questionId);
            if (TextUtils.isEmpty(saved)) return;
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getKey().equals(saved)) {
                    highlightOption(container, i);
                    return;
                }
            }
        }

        public final void setOptionsEnabled(boolean enabled) {
            // Reaches only the parent's fill-in field and the direct rows of the two parent choice
            // containers; sub-question rows rely on the mode checks in their click handlers
            // instead.
            etFillBlank.setEnabled(enabled);
            for (int i = 0; i < llSingleChoice.getChildCount(); i++) {
                llSingleChoice.getChildAt(i).setEnabled(enabled);
            }
            for (int i = 0; i < llMultipleChoice.getChildCount(); i++) {
                llMultipleChoice.getChildAt(i).setEnabled(enabled);
            }
        }

        public final void setRichText(String htmlText, TextView view) {
            // Empty or null text leaves the view's previous content, so callers that must clear it
            // call setText("") themselves.
            if (TextUtils.isEmpty(htmlText)) return;
            HtmlTextHelper.get(view.getContext())
                    .setHtml(view, htmlText);
        }
    }

    /**
     * Stored only; already bound pages change when they are next bound.
     */
    public void setReviewMode(boolean reviewMode) {
        this.reviewMode = reviewMode;
    }

    /**
     * Replaces the list without touching answers, then redraws every page.
     */
    public void setGroups(List<QuestionGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * 将线性题目列表按 levelId 分组，每个 levelId=0 为一组，其余全入内层
     */
    public void buildGroups(List<QuestionInfo> items) {
        // Items before the first levelId "0" have no parent and are dropped; each later item joins
        // the latest parent. Example with levelIds 1,0,2,1,0: the first item is dropped, the first
        // group gets two sub-questions and the second an empty list.
        if (items == null) return;
        List<QuestionGroup> result = new ArrayList<>();
        QuestionGroup current = null;
        List<QuestionInfo> subQuestions = null;

        for (int i = 0; i < items.size(); i++) {
            QuestionInfo item = items.get(i);
            if ("0".equals(item.getLevelId())) {
                // 新的父题
                if (current != null) {
                    current.setSubQuestions(subQuestions);
                    result.add(current);
                }
                current = new QuestionGroup();
                current.setParentQuestion(item);
                subQuestions = new ArrayList<>();
            } else {
                // 子题（无论 levelId 是什么值，只要有父题就归入）
                if (current != null && subQuestions != null) {
                    subQuestions.add(item);
                }
            }
        }

        // 最后一组
        if (current != null) {
            // Flushes the last open group, since the loop only closes a group when the next parent
            // starts; input with no levelId "0" leaves groups as an empty list.
            current.setSubQuestions(subQuestions);
            result.add(current);
        }

        // Replaces groups and redraws; answers is kept, so entries for questions no longer present
        // remain in the map.
        this.groups = result;
        notifyDataSetChanged();
    }

    /**
     * May be null, in which case changes are only kept in the answers map.
     */
    public void setAnswerListener(AnswerListener listener) {
        this.answerListener = listener;
    }

    /**
     * Stored only; pages switch modes when they are next bound.
     */
    public void setAnswersShown(boolean shown) {
        this.answersShown = shown;
    }
}
