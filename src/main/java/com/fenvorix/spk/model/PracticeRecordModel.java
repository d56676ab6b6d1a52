/*
 * Wraps a count and a list of PracticeRecord summaries, each holding an id and display strings.
 * Neither class has setters or value constructors, so the fields are only filled by reflection or
 * stay at their defaults.
 */
package com.fenvorix.spk.model;

import java.util.ArrayList;
import java.util.List;

public class PracticeRecordModel {
    /**
     * count is stored separately from list, and nothing makes it equal to getList().size().
     */
    private int count;
    private List<PracticeRecord> list;

    public int getCount() {
        return count;
    }

    public List<PracticeRecord> getList() {
        // A null list gives a new empty ArrayList on each call; items added to that returned list
        // are not kept in the model.
        return list == null ? new ArrayList<>() : list;
    }

    public static class PracticeRecord {
        private String bookName;
        private String chapterName;
        private String courseName;
        private String gradeName;
        private String id;
        private String submitDate;

        public String getBookName() {
            return bookName;
        }

        public String getChapterName() {
            return chapterName;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getGradeName() {
            return gradeName;
        }

        public String getId() {
            return id;
        }

        public String getSubmitDate() {
            return submitDate;
        }
    }
}
