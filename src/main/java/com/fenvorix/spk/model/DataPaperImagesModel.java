/*
 * Pairs a list of exam paper images with a total count.
 */
package com.fenvorix.spk.model;

import java.util.List;

public class DataPaperImagesModel {
    private List<ExamPaperImageModel> images;
    /**
     * Set independently of images, so nothing here keeps it equal to images.size().
     */
    private long total;

    public List<ExamPaperImageModel> getImages() {
        return this.images;
    }

    public long getTotal() {
        return this.total;
    }

    public void setImages(List<ExamPaperImageModel> images) {
        this.images = images;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
