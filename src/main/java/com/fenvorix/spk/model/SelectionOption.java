package com.fenvorix.spk.model;

/**
 * One choice of a question in the question page: its key (A, B, …) and its text.
 */
public class SelectionOption {
    private final String key;
    private final String text;

    public SelectionOption(String key, String text) {
        this.key = key;
        this.text = text;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }
}
