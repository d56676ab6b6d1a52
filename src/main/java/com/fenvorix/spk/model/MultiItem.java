/*
 * Holds one sub-question, with its title, type, sort value, option list, answer fields, an
 * analysis text and the user's chosen answer. Only getSubAnalysis has logic: it substitutes a
 * fixed placeholder message when no analysis is stored. The user's answer fields start as empty
 * strings so callers can compare or concatenate them before any answer is chosen.
 */
package com.fenvorix.spk.model;

import android.text.TextUtils;

import java.util.List;

public class MultiItem {
    private String subAnswer;
    /**
     * Starts as "" rather than null; setMyOptionContent(null) can still make it null.
     */
    private String myOptionContent = "";
    private List<SelectBean> subOpList;
    private String subTitle;
    private int sort;
    private String subAnalysis;
    private String subType;
    /**
     * A list answer kept apart from the subAnswer string; nothing here keeps the two consistent.
     */
    private List<SelectBean> subAnswers;
    /**
     * Starts as "" rather than null, so an unanswered item reads as empty text until setMyAnswer
     * runs.
     */
    private String myAnswer = "";

    public String getMyAnswer() {
        return myAnswer;
    }

    public String getMyOptionContent() {
        return myOptionContent;
    }

    public int getSort() {
        return sort;
    }

    public String getSubAnalysis() {
        // TextUtils.isEmpty treats both null and "" as missing, so either gives the placeholder
        // below rather than an empty analysis.
        if (!TextUtils.isEmpty(subAnalysis)) {
            return subAnalysis;
        }
        // The fixed placeholder message shown for an item whose analysis is missing.
        return "此题暂无解析";
    }

    public String getSubAnswer() {
        return subAnswer;
    }

    public List<SelectBean> getSubAnswers() {
        return subAnswers;
    }

    public List<SelectBean> getSubOpList() {
        return subOpList;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubType() {
        return subType;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public void setMyOptionContent(String myOptionContent) {
        this.myOptionContent = myOptionContent;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSubAnalysis(String subAnalysis) {
        this.subAnalysis = subAnalysis;
    }

    public void setSubAnswer(String subAnswer) {
        this.subAnswer = subAnswer;
    }

    public void setSubAnswers(List<SelectBean> subAnswers) {
        this.subAnswers = subAnswers;
    }

    public void setSubOpList(List<SelectBean> subOpList) {
        this.subOpList = subOpList;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
