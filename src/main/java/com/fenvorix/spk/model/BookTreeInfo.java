/*
 * Nests BookTreeInfo nodes through subList to form a tree, each node carrying its own id, name and
 * bookId.
 */
package com.fenvorix.spk.model;

import java.util.List;

/**
 * 描述: 书籍目录信息
 */
public class BookTreeInfo {
    private String bookId;
    private String id;
    private String name;
    /**
     * Null until set, so code walking the tree must check for null as well as for an empty list
     * before descending.
     */
    private List<BookTreeInfo> subList;

    public String getBookId() {
        return this.bookId;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public List<BookTreeInfo> getSubList() {
        return this.subList;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubList(List<BookTreeInfo> subList) {
        this.subList = subList;
    }
}
