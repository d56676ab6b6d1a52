/*
 * Pairs one parent QuestionInfo with a list of sub-questions; nothing here checks that the
 * sub-questions' parentId matches the parent's id.
 */
package com.fenvorix.spk.model;

import java.util.List;

public class QuestionGroup {
    private QuestionInfo parentQuestion;
    private List<QuestionInfo> subQuestions;

    public QuestionInfo getParentQuestion() {
        return parentQuestion;
    }

    public List<QuestionInfo> getSubQuestions() {
        return subQuestions;
    }

    /**
     * Call this before iterating getSubQuestions, which returns the field as is and may be null;
     * an empty list also gives false.
     */
    public boolean hasSubQuestions() {
        return subQuestions != null && !subQuestions.isEmpty();
    }

    public void setParentQuestion(QuestionInfo parentQuestion) {
        this.parentQuestion = parentQuestion;
    }

    public void setSubQuestions(List<QuestionInfo> subQuestions) {
        this.subQuestions = subQuestions;
    }
}
