/*
 * Wraps one ExamPaperModel with a favorited flag; the flag's getter is getFavorited, not
 * isFavorited, and it reads false until set.
 */
package com.fenvorix.spk.model;

public class DataPaperDetailModel {
    private boolean favorited;
    private ExamPaperModel paper;

    public boolean getFavorited() {
        return this.favorited;
    }

    public ExamPaperModel getPaper() {
        return this.paper;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public void setPaper(ExamPaperModel paper) {
        this.paper = paper;
    }
}
