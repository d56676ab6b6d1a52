/*
 * Generic page wrapper. items holds the records of one page, and four ints describe that page: its
 * index, its size, and the total page and item counts. The counts are stored as given and are not
 * checked against items.size() or against each other.
 */
package com.fenvorix.spk.model.xkw;

import java.util.List;

public class XkwPageBean<T> {
    private int page_index;
    private int page_size;
    private int total_page;
    private int total_size;
    /**
     * On a fresh instance items is null and every count is 0, so readers should check the list
     * before iterating.
     */
    private List<T> items;
    
    public List<T> getItems() {
        return items;
    }
    
    public int getPage_index() {
        return page_index;
    }
    
    public int getPage_size() {
        return page_size;
    }
    
    public int getTotal_page() {
        return total_page;
    }
    
    public int getTotal_size() {
        return total_size;
    }
    
    public void setItems(List<T> items) {
        this.items = items;
    }
    
    public void setPage_index(int page_index) {
        this.page_index = page_index;
    }
    
    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }
    
    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }
    
    public void setTotal_size(int total_size) {
        this.total_size = total_size;
    }
}
