/*
 * Holds a single learned count, which reads 0 until setLearned runs.
 */
package com.fenvorix.spk.model;

public class KpointStatsModel {

    private int learned;

    public int getLearned() {
        return learned;
    }

    public void setLearned(int learned) {
        this.learned = learned;
    }
}
