/*
 * Renders a list of parent questions as RecyclerView cards, each followed by its sub-questions.
 * setQuestions folds a flat list into groups, and onBindViewHolder passes each group to
 * QuestionViewHolder.bindGroup. bindGroup then builds the option rows, the stem, the answer panel
 * and the sub-question rows, in that order. Option taps write into the shared answers map, keyed
 * by question id, and each new value goes to the listener. The reviewMode and finished flags are
 * read at bind time and in click handlers, so items must be rebound after they change. Options
 * come from the selections string or, when it is empty, from lettered paragraphs in the stem.
 */
package app.ui.grid;

import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.model.QuestionGroup;
import com.fenvorix.spk.model.QuestionInfo;
import com.fenvorix.spk.model.SelectionOption;
import com.fenvorix.spk.utils.MarkdownLatexRenderer;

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
 * 母题分组适配器
 * 每个母题独立卡片，子题用分隔线区分
 */
public class QuestionGroupAdapter extends RecyclerView.Adapter<QuestionGroupAdapter.QuestionViewHolder> {

    /**
     * Called right after the answers map changes, with the question id and its whole new value.
     * For single-choice the value is one option key. For multi-choice it is a comma-joined key
     * list, which becomes an empty string once every key is deselected.
     */
    public interface OnAnswerChangeListener {
        void onAnswerChanged(String questionId, String answer);
    }

    /**
     * One group per card, in display order. When null, getItemCount reports zero and
     * onBindViewHolder does nothing.
     */
    private List<QuestionGroup> groups;
    /**
     * Answers given in this session, keyed by question id and holding one key or comma-joined
     * keys. setGroups and setQuestions leave this map untouched, so answers survive a data reload
     * that keeps the same ids.
     */
    private Map<String, String> answers = new HashMap<>();
    private OnAnswerChangeListener listener;
    /**
     * With either flag set, option taps are ignored and option rows show the submitted and correct
     * answers. The answer panel then follows the result rules in bindResultState.
     */
    private boolean reviewMode = false;
    private boolean finished = false;

    public QuestionGroupAdapter(List<QuestionGroup> groups) {
        this.groups = groups;
    }

    /**
     * Only stores the flag; already bound cards keep their look until they are rebound, for
     * instance through setGroups.
     */
    public void setReviewMode(boolean reviewMode) {
        this.reviewMode = reviewMode;
    }

    /**
     * Inflates one card per holder. The parent is passed for layout params but not attached, since
     * RecyclerView adds the view itself.
     */
    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup p, int v) {
        View itemView = LayoutInflater.from(p.getContext()).inflate(R.layout.item_question_group, p, false);
        return new QuestionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        // Skips binding when the list is null or has shrunk below this position, which leaves the
        // holder's previous content in place.
        if (groups == null || position >= groups.size()) {
            return;
        }
        QuestionGroup group = groups.get(position);
        holder.bindGroup(group, position);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    /**
     * Replaces the data and redraws every card; the answers map is kept.
     */
    public void setGroups(List<QuestionGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Builds groups from a flat list. A question with levelId "0" is a parent, and the questions
     * after it are its sub-questions until the next parent. For levels 1,0,1,1,0 the leading
     * question is dropped, the first group gets two subs and the second gets an empty sub list. A
     * null list leaves the current groups unchanged.
     */
    public void setQuestions(List<QuestionInfo> questions) {
        if (questions == null) {
            return;
        }
        List<QuestionGroup> groupList = new ArrayList<>();
        QuestionGroup currentGroup = null;
        List<QuestionInfo> currentSubs = null;

        for (int i = 0; i < questions.size(); i++) {
            QuestionInfo question = questions.get(i);
            if ("0".equals(question.getLevelId())) {
                // The group being built is complete once the next parent appears.
                if (currentGroup != null) {
                    currentGroup.setSubQuestions(currentSubs);
                    groupList.add(currentGroup);
                }
                currentGroup = new QuestionGroup();
                currentGroup.setParentQuestion(question);
                currentSubs = new ArrayList<>();
            } else if (currentGroup != null && currentSubs != null) {
                currentSubs.add(question);
            }
        }
        // The loop never closes the final group, so it is added here.
        if (currentGroup != null) {
            currentGroup.setSubQuestions(currentSubs);
            groupList.add(currentGroup);
        }
        this.groups = groupList;
        notifyDataSetChanged();
    }

    public void setListener(OnAnswerChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the field itself rather than a copy. Callers therefore see later taps, and their own
     * edits affect what later binds restore.
     */
    public Map<String, String> getAnswers() {
        return answers;
    }

    /**
     * Like setReviewMode, this takes effect on the next bind of each card.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public List<QuestionGroup> getGroups() {
        return groups;
    }

    /**
     * Holds the views of one card. bindGroup refills all of them on every bind, because
     * RecyclerView reuses the holder for other groups.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView typeView;
        TextView answerHintView;
        TextView stemView;            // 题干内容 (HTML)
        EditText blankInput;
        LinearLayout optionsLayout;
        LinearLayout singleChoiceLayout;
        LinearLayout multiChoiceLayout;
        LinearLayout subQuestionsLayout;
        TextView unsupportedView;
        TextView analysisToggle;
        LinearLayout answerPanel;
        TextView answerView;
        TextView analyzeLabel;
        TextView analyzeView;

        /**
         * Looks up every view once; bindGroup and its helpers reuse these references.
         */
        public QuestionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.view_stem_index);
            typeView = itemView.findViewById(R.id.view_stem_type);
            answerHintView = itemView.findViewById(R.id.tv_answer_hint);
            stemView = itemView.findViewById(R.id.view_stem_content);
            blankInput = itemView.findViewById(R.id.et_blank_answer);
            optionsLayout = itemView.findViewById(R.id.ll_options);
            singleChoiceLayout = itemView.findViewById(R.id.ll_single_choice);
            multiChoiceLayout = itemView.findViewById(R.id.ll_multi_choice);
            subQuestionsLayout = itemView.findViewById(R.id.ll_sub_questions);
            unsupportedView = itemView.findViewById(R.id.tv_unsupported);
            analysisToggle = itemView.findViewById(R.id.tv_analysis_toggle);
            answerPanel = itemView.findViewById(R.id.ll_xkw_answer);
            answerView = itemView.findViewById(R.id.tv_xkw_answer);
            analyzeLabel = itemView.findViewById(R.id.tv_xkw_analyze_label);
            analyzeView = itemView.findViewById(R.id.tv_xkw_analyze);
        }

        public void bindGroup(QuestionGroup group, int position) {
            QuestionInfo parent = group.getParentQuestion();
            // A group without a parent hides every section and clears the text, so nothing from
            // the holder's previous group stays visible.
            if (parent == null) {
                titleView.setText(titleView.getContext().getString(R.string.question_index_format, position + 1));
                stemView.setText("");
                typeView.setVisibility(View.GONE);
                answerHintView.setText("");
                blankInput.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                singleChoiceLayout.setVisibility(View.GONE);
                multiChoiceLayout.setVisibility(View.GONE);
                answerPanel.setVisibility(View.GONE);
                analysisToggle.setVisibility(View.GONE);
                analysisToggle.setOnClickListener(null);
                unsupportedView.setVisibility(View.GONE);
                subQuestionsLayout.setVisibility(View.GONE);
                return;
            }

            // 绑定标题
            titleView.setText(titleView.getContext().getString(R.string.question_index_format, position + 1));

            // 绑定选项（先绑定选项）
            bindOptions(parent);

            // 绑定题干（剥离选项）
            if (!TextUtils.isEmpty(parent.getQuestion())) {
                String stem = parent.getQuestion();
                // 没有 selections 时选项写在题干中，从题干中剥离选项
                if (TextUtils.isEmpty(parent.getSelections())) {
                    // When selections is empty, bindOptions has already read the options from
                    // these stem paragraphs. They are removed here so they are not shown twice.
                    stem = stripOptions(stem);
                }
                renderHtml(stem, stemView);
            } else {
                stemView.setText("");
            }

            // 绑定答案和解析
            bindResultState(parent);

            // 绑定子题
            bindSubQuestions(group, position);

            // 回顾或答题结束时禁用作答
            if (reviewMode || finished) {
                // Must run after bindOptions has built the option rows, because it disables only
                // the children present at this moment. It covers the parent's single- and
                // multi-choice rows and blankInput. The click handlers also return early under the
                // same flags.
                setOptionsEnabled(false);
            }
        }

        /**
         * Rebuilds the sub-question block from scratch. It is hidden and emptied first so rows
         * from a recycled card never remain, then shown again after the loop.
         */
        private void bindSubQuestions(QuestionGroup group, int groupPosition) {
            subQuestionsLayout.setVisibility(View.GONE);
            subQuestionsLayout.removeAllViews();
            if (!group.hasSubQuestions()) {
                return;
            }

            List<QuestionInfo> subs = group.getSubQuestions();
            for (int s = 0; s < subs.size(); s++) {
                QuestionInfo sub = subs.get(s);
                View subItem = LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.item_sub_question, subQuestionsLayout, false);
                TextView subIndex = subItem.findViewById(R.id.tv_sub_index);
                TextView subStem = subItem.findViewById(R.id.tv_sub_stem);
                EditText subBlank = subItem.findViewById(R.id.et_sub_blank);
                LinearLayout subOptions = subItem.findViewById(R.id.ll_sub_options);
                LinearLayout subMultiChoice = subItem.findViewById(R.id.ll_sub_multi_choice);

                // 设置序号（如"(1) "）
                subIndex.setText("(" + (s + 1) + ") ");

                // 绑定子题题干
                if (!TextUtils.isEmpty(sub.getQuestion())) {
                    // As for the parent stem, lettered paragraphs are stripped only when
                    // selections is empty. In that case addOptionViews or bindOptionViews reads
                    // the options from the stem instead.
                    renderHtml(TextUtils.isEmpty(sub.getSelections()) ? stripOptions(sub.getQuestion()) : sub.getQuestion(), subStem);
                    subStem.setVisibility(View.VISIBLE);
                } else {
                    subStem.setVisibility(View.GONE);
                }

                // 绑定子题选项
                bindAnswerLayouts(sub, subBlank, subOptions, subMultiChoice);

                subQuestionsLayout.addView(subItem);

                // 分隔线（除了最后一个）
                if (s < subs.size() - 1) {
                    // Dividers go only between sub-questions: three subs give the children item,
                    // divider, item, divider, item.
                    View divider = createDivider();
                    subQuestionsLayout.addView(divider);
                }
            }
            subQuestionsLayout.setVisibility(View.VISIBLE);
        }

        private View createDivider() {
            // One dp in whole pixels, with the float density truncated. Density 3.0 gives a 3 px
            // line with 36 px margins above and below, and 2.75 gives 2 px.
            int dp1 = (int) itemView.getResources().getDisplayMetrics().density;
            View divider = new View(itemView.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dp1);
            params.topMargin = dp1 * 12;
            params.bottomMargin = dp1 * 12;
            divider.setLayoutParams(params);
            divider.setBackgroundColor(0xFFE5E5E5);
            return divider;
        }

        /**
         * Answer area for a sub-question. Type "1" gets single-choice rows and type "2" gets
         * multi-choice rows. Any other type, including "0", leaves all three views hidden.
         */
        private void bindAnswerLayouts(QuestionInfo question, EditText blankInput,
                                       LinearLayout singleChoiceLayout, LinearLayout multiChoiceLayout) {
            String questionType = question.getQuestionType();

            blankInput.setVisibility(View.GONE);
            singleChoiceLayout.setVisibility(View.GONE);
            singleChoiceLayout.removeAllViews();
            multiChoiceLayout.setVisibility(View.GONE);
            multiChoiceLayout.removeAllViews();

            if ("1".equals(questionType)) {
                singleChoiceLayout.setVisibility(View.VISIBLE);
                addOptionViews(question, singleChoiceLayout);
            } else if ("2".equals(questionType)) {
                multiChoiceLayout.setVisibility(View.VISIBLE);
                bindOptionViews(question, multiChoiceLayout);
            }
        }

        /**
         * Answer area for the parent question, chosen from its type and its parsed options. Type
         * "1", or a type "0" question whose options parse to at least one entry, is single-choice.
         * Type "2" is multi-choice, and anything else hides the type label. blankInput and
         * optionsLayout are always hidden here.
         */
        private void bindOptions(QuestionInfo question) {
            String questionType = question.getQuestionType();
            
            blankInput.setVisibility(View.GONE);
            optionsLayout.setVisibility(View.GONE);
            optionsLayout.removeAllViews();
            singleChoiceLayout.setVisibility(View.GONE);
            singleChoiceLayout.removeAllViews();
            multiChoiceLayout.setVisibility(View.GONE);
            multiChoiceLayout.removeAllViews();
            
            // 解析选项
            List<SelectionOption> options = parseSelections(question.getSelections());
            
            if ("1".equals(questionType) || ("0".equals(questionType) && !options.isEmpty())) {
                typeView.setVisibility(View.VISIBLE);
                typeView.setText(R.string.question_type_single);
                singleChoiceLayout.setVisibility(View.VISIBLE);
                addChoiceViews(options, singleChoiceLayout, question);
            } else if ("2".equals(questionType)) {
                typeView.setVisibility(View.VISIBLE);
                typeView.setText(R.string.question_type_multi);
                multiChoiceLayout.setVisibility(View.VISIBLE);
                bindOptionViews(question, multiChoiceLayout);
            } else {
                typeView.setVisibility(View.GONE);
            }
        }

        /**
         * Multi-choice rows. Each row starts highlighted if its key is in the stored comma list
         * for the question, and a tap toggles only that row. After finishing or in review,
         * markOptionsForReview restyles every row from the submitted and correct answers,
         * overriding the stored local state.
         */
        private void bindOptionViews(QuestionInfo question, LinearLayout layout) {
            List<SelectionOption> options = parseQuestionOptions(question);
            
            for (int i = 0; i < options.size(); i++) {
                SelectionOption option = options.get(i);
                View optionView = LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.item_question_option, layout, false);
                
                TextView keyView = optionView.findViewById(R.id.tv_option_key);
                TextView textView = optionView.findViewById(R.id.tv_option_text);
                
                keyView.setText(option.getKey());
                
                // 使用 Markdown + LaTeX 渲染
                MarkdownLatexRenderer.getInstance(itemView.getContext())
                        .renderMarkdown(textView, option.getText());
                
                clearLinks(textView);
                
                final String key = option.getKey();
                final String questionId = question.getId();
                
                // 根据是否已选择设置背景
                setOptionSelected(optionView, isAnswered(questionId, key));
                
                // The row view itself is captured, so onOptionClicked restyles only this row and
                // leaves other selections as they are.
                optionView.setOnClickListener(v -> onOptionClicked(questionId, key, optionView, v));
                layout.addView(optionView);
            }

            if (finished || reviewMode) {
                markOptionsForReview(layout, options, question);
            }
        }

        /**
         * Single-choice rows for sub-questions. In review or after finishing, the submitted and
         * correct answers are marked; otherwise a saved local answer is restored by its key.
         */
        private void addOptionViews(QuestionInfo question, LinearLayout layout) {
            List<SelectionOption> options = parseQuestionOptions(question);
            for (int i = 0; i < options.size(); i++) {
                SelectionOption option = options.get(i);
                View optionView = LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.item_question_option, layout, false);

                TextView keyView = optionView.findViewById(R.id.tv_option_key);
                TextView textView = optionView.findViewById(R.id.tv_option_text);

                keyView.setText(option.getKey());
                MarkdownLatexRenderer.getInstance(itemView.getContext())
                        .renderMarkdown(textView, option.getText());

                clearLinks(textView);

                final String key = option.getKey();
                final String questionId = question.getId();
                // The row's index is found at click time with indexOfChild. It matches the option
                // index because the layout was emptied in bindAnswerLayouts and holds only these
                // rows.
                optionView.setOnClickListener(v -> selectAnswer(questionId, key, layout, v));
                layout.addView(optionView);
            }

            String selected = answers.get(question.getId());
            if (finished || reviewMode) {
                markOptionsForResult(layout, options, question);
            } else if (!TextUtils.isEmpty(selected)) {
                for (int i = 0; i < options.size(); i++) {
                    // Compares the whole stored value with each key, which fits single-choice
                    // answers that hold one key.
                    if (options.get(i).getKey().equals(selected)) {
                        selectOption(layout, i);
                        break;
                    }
                }
            }
        }

        /**
         * Single-choice rows for the parent question, drawn from the options bindOptions has
         * already parsed. The loop index captured per row equals the child index, since the layout
         * was emptied before. Without review or finish, restoreSelection re-highlights the stored
         * key.
         */
        private void addChoiceViews(List<SelectionOption> options, LinearLayout layout, QuestionInfo question) {
            for (int i = 0; i < options.size(); i++) {
                SelectionOption option = options.get(i);
                View optionView = LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.item_question_option, layout, false);

                TextView keyView = optionView.findViewById(R.id.tv_option_key);
                TextView textView = optionView.findViewById(R.id.tv_option_text);

                keyView.setText(option.getKey());
                MarkdownLatexRenderer.getInstance(itemView.getContext())
                        .renderMarkdown(textView, option.getText());

                clearLinks(textView);

                final String key = option.getKey();
                final String questionId = question.getId();
                final int index = i;
                optionView.setOnClickListener(v -> selectAnswerAt(questionId, key, layout, index, v));
                layout.addView(optionView);
            }

            if (finished || reviewMode) {
                markOptionsForResult(layout, options, question);
            } else {
                restoreSelection(layout, options, question.getId());
            }
        }

        /**
         * Single-choice tap, ignored in review or after finishing. The new key replaces any
         * earlier answer and the listener is told. Every row is then restyled so that only the
         * tapped one appears selected.
         */
        private void selectAnswer(String questionId, String key, LinearLayout layout, View optionView) {
            if (reviewMode || finished) {
                return;
            }
            answers.put(questionId, key);
            notifyAnswer(questionId, key);
            selectOption(layout, layout.indexOfChild(optionView));
        }

        /**
         * Same as selectAnswer, but it uses the row index captured at bind time.
         */
        private void selectAnswerAt(String questionId, String key, LinearLayout layout, int index, View optionView) {
            if (reviewMode || finished) {
                return;
            }
            answers.put(questionId, key);
            notifyAnswer(questionId, key);
            selectOption(layout, index);
        }

        /**
         * The listener is optional; answers are stored in the map whether or not one is set.
         */
        private void notifyAnswer(String questionId, String answer) {
            if (listener != null) {
                listener.onAnswerChanged(questionId, answer);
            }
        }
        
        /**
         * Multi-choice tap. The new state is the opposite of whether the key is currently in the
         * stored list, so each tap flips just that key and that row.
         */
        private void onOptionClicked(String questionId, String key, 
                                     View optionView, View v) {
            if (reviewMode || finished) {
                return;
            }
            // 多选题切换选择状态
            boolean newState = !isAnswered(questionId, key);
            toggleMultiAnswer(questionId, key, newState);
            setOptionSelected(optionView, newState);
        }
        
        /**
         * Updates the comma list for a question, appending new keys at the end without sorting and
         * skipping keys already present. With "A,C" stored, selecting B gives "A,C,B", and then
         * deselecting A gives "C,B". Removing the last key stores and reports an empty string.
         */
        private void toggleMultiAnswer(String questionId, String key, boolean selected) {
            List<String> selected_keys = splitAnswers(
                    answers.get(questionId) != null ? answers.get(questionId) : ""
            );
            
            if (selected) {
                if (!selected_keys.contains(key)) {
                    selected_keys.add(key);
                }
            } else {
                selected_keys.remove(key);
            }
            
            String newAnswer = TextUtils.join(",", selected_keys);
            answers.put(questionId, newAnswer);
            notifyAnswer(questionId, newAnswer);
        }
        
        private void setOptionSelected(View optionView, boolean selected) {
            styleOption(optionView, selected, false);
        }

        /**
         * Highlights the child at index and resets all the others. An index of -1, which
         * indexOfChild returns for a view not in the layout, leaves every row unselected.
         */
        private void selectOption(LinearLayout layout, int index) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child != null) {
                    styleOption(child, i == index, false);
                }
            }
        }

        /**
         * Selected rows get a white key and white text on a background chosen by the third
         * argument. When it is true the key uses bg_option_key_wrong, otherwise the selected
         * background. Unselected rows return to the normal key background and the option text
         * color.
         */
        private void styleOption(View optionView, boolean selected, boolean isCorrect) {
            TextView keyView = optionView.findViewById(R.id.tv_option_key);
            View keyContainer = optionView.findViewById(R.id.layout_key_container);
            TextView textView = optionView.findViewById(R.id.tv_option_text);
            if (selected) {
                keyView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                if (isCorrect) {
                    keyContainer.setBackgroundResource(R.drawable.bg_option_key_wrong);
                } else {
                    keyContainer.setBackgroundResource(R.drawable.bg_option_key_selected);
                }
                textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            } else {
                keyView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.question_option_text));
                keyView.setBackground(null);
                keyContainer.setBackgroundResource(R.drawable.bg_option_key_normal);
                textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.question_option_text));
            }
        }

        /**
         * Result styles for multi-choice rows, comparing the submitted answer with the correct
         * one. Take correct "A,C", submitted "A,B" and isCorrect "2": A and C look selected, B
         * gets the wrong-answer background and D stays normal. With any other isCorrect value, a
         * wrong pick looks merely selected and unpicked correct keys stay normal.
         */
        private void markOptionsForReview(LinearLayout layout, List<SelectionOption> options,
                                          QuestionInfo question) {
            Set<String> answerSet = parseAnswerSet(question.getMemberAnswer());
            Set<String> correctSet = parseAnswerSet(question.getAnswer());
            // Only isCorrect values "2" and "0" enable the wrong-answer background and the
            // highlighting of correct keys that were not picked.
            boolean isPartCorrect = "2".equals(question.getIsCorrect()) || "0".equals(question.getIsCorrect());
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child == null) {
                    continue;
                }
                // Child i is paired with option i. This relies on the rows having been added in
                // option order, with nothing else in the layout.
                SelectionOption option = options.get(i);
                boolean selected = answerSet.contains(option.getKey());
                boolean correct = correctSet.contains(option.getKey());
                if (selected && correct) {
                    styleOption(child, true, false);
                } else if (selected && !correct) {
                    styleOption(child, true, isPartCorrect);
                } else if (!selected && correct && isPartCorrect) {
                    styleOption(child, true, false);
                } else {
                    styleOption(child, false, false);
                }
            }
        }

        /**
         * Applies the same rules as markOptionsForReview to the single-choice rows built by
         * addOptionViews and addChoiceViews.
         */
        private void markOptionsForResult(LinearLayout layout, List<SelectionOption> options,
                                          QuestionInfo question) {
            Set<String> answerSet = parseAnswerSet(question.getMemberAnswer());
            Set<String> correctSet = parseAnswerSet(question.getAnswer());
            boolean isPartCorrect = "2".equals(question.getIsCorrect()) || "0".equals(question.getIsCorrect());
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child == null) {
                    continue;
                }
                SelectionOption option = options.get(i);
                boolean selected = answerSet.contains(option.getKey());
                boolean correct = correctSet.contains(option.getKey());
                if (selected && correct) {
                    styleOption(child, true, false);
                } else if (selected && !correct) {
                    styleOption(child, true, isPartCorrect);
                } else if (!selected && correct && isPartCorrect) {
                    styleOption(child, true, false);
                } else {
                    styleOption(child, false, false);
                }
            }
        }
        
        /**
         * Everything is hidden and the old click listener cleared first, because recycled holders
         * keep the previous card's state. In review, the result is shown only when a correct
         * answer exists. After finishing, it is always shown. While answering, a toggle appears
         * when an answer exists.
         */
        private void bindResultState(QuestionInfo question) {
            answerPanel.setVisibility(View.GONE);
            analysisToggle.setVisibility(View.GONE);
            analysisToggle.setOnClickListener(null);
            unsupportedView.setVisibility(View.GONE);

            boolean isCorrect = "1".equals(question.getIsCorrect());
            if (reviewMode) {
                // 回顾模式：有答案时直接显示答案和解析
                if (!TextUtils.isEmpty(question.getAnswer())) {
                    showResult(question);
                }
                return;
            }
            if (finished) {
                // 答题结束：显示答案和解析
                showResult(question);
                return;
            }
            // 答题中：显示查看解析按钮
            if (!hasOptions(question)) {
                // Shown while answering when the question has no choice rows to tap.
                unsupportedView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(question.getAnswer())) {
                analysisToggle.setVisibility(View.VISIBLE);
                analysisToggle.setText(R.string.analysis_show);
                analysisToggle.setOnClickListener(v -> toggleAnalysis(question, isCorrect, v));
            }
        }

        /**
         * True for types "1" and "2". A type "0" question counts only when its options parse to at
         * least one entry, taken from selections or, when selections is empty, from the current
         * group's parent stem.
         */
        private boolean hasOptions(QuestionInfo question) {
            String questionType = question.getQuestionType();
            if ("1".equals(questionType) || "2".equals(questionType)) {
                return true;
            }
            if ("0".equals(questionType)) {
                List<SelectionOption> options = parseSelections(question.getSelections());
                return !options.isEmpty();
            }
            return false;
        }

        /**
         * The panel's visibility is the toggle state, so no separate flag is kept: the first tap
         * shows the analysis and the next hides it.
         */
        private void toggleAnalysis(QuestionInfo question, boolean isCorrect, View v) {
            if (answerPanel.getVisibility() == View.VISIBLE) {
                answerPanel.setVisibility(View.GONE);
                analysisToggle.setText(R.string.analysis_show);
            } else {
                showAnalysis(question, isCorrect);
                analysisToggle.setText(R.string.analysis_hide);
            }
        }

        /**
         * Fills the panel with the correct answer and the analysis, hiding each part whose text is
         * empty.
         */
        private void showAnalysis(QuestionInfo question, boolean isCorrect) {
            answerPanel.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(question.getAnswer())) {
                answerView.setVisibility(View.VISIBLE);
                renderHtml("正确答案：" + question.getAnswer(), answerView);
            } else {
                answerView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(question.getAnalyze())) {
                analyzeLabel.setVisibility(View.VISIBLE);
                renderHtml(question.getAnalyze(), analyzeView);
                analyzeView.setVisibility(View.VISIBLE);
            } else {
                analyzeLabel.setVisibility(View.GONE);
                analyzeView.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the correct answer, or "-" when there is none. When a submitted answer exists it
         * follows on a new line, so correct A and submitted B give two lines. The analysis section
         * follows the same empty rule as showAnalysis.
         */
        private void showResult(QuestionInfo question) {
            answerPanel.setVisibility(View.VISIBLE);
            StringBuilder answerBuilder = new StringBuilder();
            answerBuilder.append("正确答案：")
                    .append(TextUtils.isEmpty(question.getAnswer()) ? "-" : question.getAnswer());
            if (!TextUtils.isEmpty(question.getMemberAnswer())) {
                answerBuilder.append("\n你的答案：").append(question.getMemberAnswer());
            }
            answerView.setVisibility(View.VISIBLE);
            renderHtml(answerBuilder.toString(), answerView);
            if (!TextUtils.isEmpty(question.getAnalyze())) {
                analyzeLabel.setVisibility(View.VISIBLE);
                renderHtml(question.getAnalyze(),  analyzeView);
                analyzeView.setVisibility(View.VISIBLE);
            } else {
                analyzeLabel.setVisibility(View.GONE);
                analyzeView.setVisibility(View.GONE);
            }
        }

        /**
         * Walks only the direct children of the parent's choice layouts, so it must run after they
         * are filled. Sub-question rows are not reached here.
         */
        private void setOptionsEnabled(boolean enabled) {
            blankInput.setEnabled(enabled);
            for (int i = 0; i < singleChoiceLayout.getChildCount(); i++) {
                View child = singleChoiceLayout.getChildAt(i);
                child.setEnabled(enabled);
            }
            for (int i = 0; i < multiChoiceLayout.getChildCount(); i++) {
                View child = multiChoiceLayout.getChildAt(i);
                child.setEnabled(enabled);
            }
        }
        
        /**
         * 渲染HTML内容（支持LaTeX公式）
         */
        private void renderHtml(String html, TextView textView) {
            // An empty string returns at once and leaves whatever text the view already holds.
            if (TextUtils.isEmpty(html)) {
                return;
            }
            // 直接使用 MarkdownLatexRenderer 渲染 HTML + LaTeX
            MarkdownLatexRenderer.getInstance(textView.getContext())
                    .renderMarkdown(textView, html);
        }

        /**
         * 剥离题干中的选项
         * 选项格式：<p>A. 选项内容</p>
         */
        private String stripOptions(String stem) {
            if (TextUtils.isEmpty(stem)) {
                return stem;
            }
            // 匹配选项：<p>A. 或 <p>B． 等格式
            String pattern = "(?is)<p>\\s*[A-Z][.、．]\\s*.*?</p>";
            // Removes each <p> paragraph that starts with a letter and a '.', '、' or '．'
            // separator, in either case and across line breaks. For example, "<p>Q</p><p>A.
            // 1</p><p>b、2</p>" becomes "<p>Q</p>".
            return stem.replaceAll(pattern, "");
        }

        /**
         * 从题干中提取选项
         */
        private List<SelectionOption> parseStemOptions() {
            // Reads options from the stem of the parent question in the group at this holder's
            // current adapter position, whichever question the caller was handling. Returns an
            // empty list when there is no valid position or no parent.
            List<SelectionOption> options = new ArrayList<>();
            QuestionGroup group = groups != null && getAdapterPosition() != RecyclerView.NO_POSITION
                    && getAdapterPosition() < groups.size()
                    ? groups.get(getAdapterPosition()) : null;
            if (group == null || group.getParentQuestion() == null) {
                return options;
            }
            return parseStemOptions(group.getParentQuestion().getQuestion());
        }

        /**
         * Options for the given question: parsed from selections when present, otherwise from its
         * own stem's lettered paragraphs.
         */
        private List<SelectionOption> parseQuestionOptions(QuestionInfo question) {
            if (TextUtils.isEmpty(question.getSelections())) {
                return parseStemOptions(question.getQuestion());
            }
            return parseSelections(question.getSelections());
        }

        private List<SelectionOption> parseStemOptions(String stem) {
            List<SelectionOption> options = new ArrayList<>();
            if (TextUtils.isEmpty(stem)) {
                return options;
            }
            // 匹配格式：<p>A. 选项内容</p>
            String pattern = "<p>\\s*([A-Z])[.、．]\\s*(.*?)</p>";
            // Each lettered paragraph becomes an option, with the letter upper-cased and the
            // content trimmed. "<p>b．x+1</p>" gives key "B" and text "x+1". A paragraph with empty
            // content is skipped.
            Pattern regex = Pattern.compile(pattern, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher matcher = regex.matcher(stem);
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
         * Removes clickable spans the renderer may have produced and makes the text view
         * non-clickable. Taps on option text then go to neither links nor the text view, and reach
         * the row's listener instead.
         */
        private void clearLinks(TextView textView) {
            CharSequence text = textView.getText();
            if (text instanceof Spannable) {
                Spannable spannable = (Spannable) text;
                ClickableSpan[] spans = spannable.getSpans(0, spannable.length(), ClickableSpan.class);
                for (ClickableSpan span : spans) {
                    spannable.removeSpan(span);
                }
            }
            textView.setMovementMethod(null);
            textView.setOnClickListener(null);
            textView.setClickable(false);
        }
        
        // ========== 辅助方法 ==========
        
        private boolean isAnswered(String questionId, String key) {
            // True when the key is one of the comma-separated entries stored for the question,
            // such as key "B" with "A,B" stored.
            String answer = answers.get(questionId);
            if (TextUtils.isEmpty(answer)) {
                return false;
            }
            return splitAnswers(answer).contains(key);
        }
        
        /**
         * Splits on commas and trims each piece, skipping empty pieces: "A,,B" gives [A, B].
         */
        private List<String> splitAnswers(String answer) {
            List<String> result = new ArrayList<>();
            if (TextUtils.isEmpty(answer)) {
                return result;
            }
            String[] parts = answer.split(",");
            for (String part : parts) {
                if (!TextUtils.isEmpty(part)) {
                    result.add(part.trim());
                }
            }
            return result;
        }
        
        /**
         * 解析 selections 字符串
         * 格式1（JSON）: {"A":"选项内容","B":"选项内容","C":"选项内容","D":"选项内容"}
         * 格式2（逗号分隔）: 选项内容1,选项内容2,选项内容3
         * 如果没有 selections，从题干中提取选项
         */
        private List<SelectionOption> parseSelections(String selections) {
            // Handles two formats. A JSON object's keys become option keys, and its values,
            // converted to strings, become the texts. A comma list is keyed A, B, C by position,
            // so "1,2,3" gives A=1, B=2, C=3. Empty selections fall back to the current group's
            // parent stem via parseStemOptions().
            List<SelectionOption> options = new ArrayList<>();
            if (TextUtils.isEmpty(selections)) {
                // 从题干中提取选项
                return parseStemOptions();
            }
            try {
                // 尝试解析为 JSON
                if (selections.trim().startsWith("{")) {
                    JSONObject json = new JSONObject(selections);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String text = json.optString(key);
                        options.add(new SelectionOption(key, text));
                    }
                } else {
                    // 逗号分隔的选项列表，自动分配 A, B, C, D... 作为 key
                    String[] items = selections.split(",");
                    for (int i = 0; i < items.length; i++) {
                        String key = String.valueOf((char) ('A' + i));
                        options.add(new SelectionOption(key, items[i].trim()));
                    }
                }
            } catch (Exception e) {
                // 解析失败，尝试按逗号分隔
                String[] items = selections.split(",");
                for (int i = 0; i < items.length; i++) {
                    String key = String.valueOf((char) ('A' + i));
                    options.add(new SelectionOption(key, items[i].trim()));
                }
            }
            return options;
        }

        /**
         * Same splitting as splitAnswers, but into a set and trimming before the empty check, so
         * "A, B,A" gives {A, B}.
         */
        private Set<String> parseAnswerSet(String rawAnswer) {
            Set<String> answerSet = new HashSet<>();
            if (TextUtils.isEmpty(rawAnswer)) {
                return answerSet;
            }
            String[] parts = rawAnswer.split(",");
            for (String part : parts) {
                String key = part.trim();
                if (!key.isEmpty()) {
                    answerSet.add(key);
                }
            }
            return answerSet;
        }

        /**
         * Highlights the row whose key equals the whole stored answer. A missing answer or no
         * match leaves all rows unselected.
         */
        private void restoreSelection(LinearLayout layout, List<SelectionOption> options,
                                      String questionId) {
            String answer = answers.get(questionId);
            if (TextUtils.isEmpty(answer)) {
                return;
            }
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getKey().equals(answer)) {
                    selectOption(layout, i);
                    return;
                }
            }
        }
    }
}
