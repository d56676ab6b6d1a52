/*
 * Bundles an author, one content item and two lists of appreciation entries into one detail
 * object, storing each reference as given.
 */
package com.fenvorix.spk.model;

import java.util.ArrayList;
import java.util.List;

public class PoetryDesBean {
    private PoetBean author;
    private PoetryBean content;

    /**
     * Both lists start as empty ArrayLists, so the getters return a non-null list until a setter
     * replaces it, possibly with null; author and content have no default and stay null until set.
     */
    private List<PoetryAppreciateBean> introList = new ArrayList<>();
    private List<PoetryAppreciateBean> introKeyList = new ArrayList<>();

    public PoetBean getAuthor() {
        return author;
    }

    public PoetryBean getContent() {
        return content;
    }

    public List<PoetryAppreciateBean> getIntroKeyList() {
        return introKeyList;
    }

    public List<PoetryAppreciateBean> getIntroList() {
        return introList;
    }

    public void setAuthor(PoetBean author) {
        this.author = author;
    }

    public void setContent(PoetryBean content) {
        this.content = content;
    }

    public void setIntroKeyList(List<PoetryAppreciateBean> introKeyList) {
        this.introKeyList = introKeyList;
    }

    public void setIntroList(List<PoetryAppreciateBean> introList) {
        this.introList = introList;
    }
}
