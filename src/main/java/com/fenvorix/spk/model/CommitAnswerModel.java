/*
 * Holds an id and an answer set only by the constructor, with no accessors.
 */
package com.fenvorix.spk.model;

public class CommitAnswerModel {
    private String answer;
    private String id;

    public CommitAnswerModel(String id, String answer) {
        this.id = id;
        this.answer = answer;
    }
}
