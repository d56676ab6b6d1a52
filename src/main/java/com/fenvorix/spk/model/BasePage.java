/*
 * Generic paging holder that pairs a List of T with counters for one page; each counter is stored
 * exactly as set and none is derived from another, so pageNo, pageSize and firstResult agree only
 * if the caller sets them so.
 */
package com.fenvorix.spk.model;

import java.util.List;

public class BasePage<T> {


    private int count;

    private int maxResults;

    private int pageNo;

    private int pageSize;

    private int firstResult;

    /**
     * getList returns this same reference, so changes made through it show in the page; it stays
     * null until setList is called.
     */
    private List<T> list;

    private String html;


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getFirstResult() {
        return firstResult;
    }

    public void setFirstResult(int firstResult) {
        this.firstResult = firstResult;
    }


    public String getHtml() {
        return this.html;
    }

    public List<T> getList() {
        return this.list;
    }

    public int getMaxResults() {
        return this.maxResults;
    }

    public int getPageNo() {
        return this.pageNo;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
