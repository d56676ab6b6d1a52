/*
 * Bundles a PaperModel with its list of SelectOptionsListBean topics through plain getters and
 * setters.
 */
package com.fenvorix.spk.model;

import java.io.Serializable;
import java.util.List;

/**
 * Because it is Serializable it can go through Java serialization, which at runtime also needs the
 * paper and every list element to be serializable.
 */
public class QuestionModel implements Serializable {
    private PaperModel paper;
    private List<SelectOptionsListBean> topicList;

    public PaperModel getPaper() {
        return paper;
    }

    public List<SelectOptionsListBean> getTopicList() {
        return topicList;
    }

    public void setPaper(PaperModel paper) {
        this.paper = paper;
    }

    public void setTopicList(List<SelectOptionsListBean> topicList) {
        this.topicList = topicList;
    }
}
