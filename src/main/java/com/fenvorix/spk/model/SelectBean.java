/*
 * Holds one answer option and the learner's state for it: the option letter and text, whether it
 * is checked, typed answers, the owning question id and a correctness flag. Every member is a
 * plain getter or setter over a field, so no state is derived.
 */
package com.fenvorix.spk.model;

import java.io.Serializable;

public class SelectBean implements Serializable {
    private String key;/*选项字母*/
    private String value;/*选项内容*/
    private boolean checked;/*是否选中*/
    /**
     * myAnswer and options start as empty strings instead of null when built with the constructor,
     * though a setter can still store null.
     */
    private String myAnswer = "";//多选题答案
    private String options = "";
    private String examdetailId;//问题id
    private boolean isCorrect;

    public String getExamdetailId() {
        return examdetailId;
    }

    public void setExamdetailId(String examdetailId) {
        this.examdetailId = examdetailId;
    }

    /**
     * The isCorrect/setCorrect pair follows JavaBeans naming for a boolean property called
     * correct, while the field itself is named isCorrect.
     */
    public boolean isCorrect() {
        return isCorrect;
    }

    public void setCorrect(boolean correct) {
        isCorrect = correct;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
