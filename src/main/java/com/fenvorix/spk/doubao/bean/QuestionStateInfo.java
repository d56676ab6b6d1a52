/*
 * Plain mutable holder of three values about asking questions: a VIP flag, a question count and a
 * boolean question flag, each false or zero until set.
 */
package com.fenvorix.spk.doubao.bean;

public class QuestionStateInfo {

    private boolean isVip;
    private int questionNumber;
    private boolean isQuestion;

    public boolean isVip() {
        return isVip;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public boolean isQuestion() {
        return isQuestion;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public void setQuestion(boolean question) {
        isQuestion = question;
    }
}
