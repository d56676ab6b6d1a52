/*
 * Mutable bean for one question together with a member's response: question text, selections, the
 * correct answer, the member's answer, correctness, the analysis and linking ids. All thirteen
 * fields are Strings with direct getters and setters. Nothing is parsed or checked here, and unset
 * fields read back as null.
 */
package com.fenvorix.spk.model;

public class QuestionInfo {
    private String analyze;
    private String answer;
    private String createDate;
    /**
     * id and questionId are separate fields; neither is derived from the other.
     */
    private String id;
    /**
     * isCorrect is a String rather than a boolean, and this class never compares answer with
     * memberAnswer, so whatever form the source gives is kept unchanged.
     */
    private String isCorrect;
    private String levelId;
    private String memberAnswer;
    /**
     * parentId is only stored; QuestionGroup links parent and children by reference and does not
     * read this field.
     */
    private String parentId;
    private String question;
    private String questionId;
    private String questionType;
    /**
     * selections is one string; this class does not split it into separate options.
     */
    private String selections;
    private String updateDate;

    public String getAnalyze() {
        return analyze;
    }

    public String getAnswer() {
        return answer;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }

    public String getIsCorrect() {
        return isCorrect;
    }

    public String getLevelId() {
        return levelId;
    }

    public String getMemberAnswer() {
        return memberAnswer;
    }

    public String getParentId() {
        return parentId;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getSelections() {
        return selections;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setAnalyze(String analyze) {
        this.analyze = analyze;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsCorrect(String isCorrect) {
        this.isCorrect = isCorrect;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public void setMemberAnswer(String memberAnswer) {
        this.memberAnswer = memberAnswer;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setSelections(String selections) {
        this.selections = selections;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

}
