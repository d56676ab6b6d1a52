/*
 * Holds a list of date strings and returns a fresh empty list instead of null when none was set.
 */
package com.fenvorix.spk.model;

import java.util.ArrayList;
import java.util.List;

public class StudyRecordDatesModel {

    private List<String> dates;

    public List<String> getDates() {
        return dates == null ? new ArrayList<>() : dates;
    }
}
