package com.fenvorix.spk.gankao.model.response;

/**
 * Paging of a course list: total is the number of courses over all pages.
 */
public class GankaoPageModel {

    private int total;
    private int page;

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }
}
