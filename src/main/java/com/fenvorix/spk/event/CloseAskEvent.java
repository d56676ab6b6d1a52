package com.fenvorix.spk.event;

/**
 * Asks open screens to close. Without a class name every subscriber closes; with one, only the
 * screen whose class matches.
 */
public class CloseAskEvent {

    private String className;

    public CloseAskEvent() {
    }

    public CloseAskEvent(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
