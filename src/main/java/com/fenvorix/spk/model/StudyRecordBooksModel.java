/*
 * Holds a count and a list of BookRecord summaries, each with course and subject strings, a
 * lastTime, a lessonCount and a versionPic string. There are no setters, so values come only
 * through reflection or stay at their defaults.
 */
package com.fenvorix.spk.model;

import java.util.ArrayList;
import java.util.List;

public class StudyRecordBooksModel {
    /**
     * count is independent of list; nothing keeps it equal to getList().size().
     */
    private int count;
    private List<BookRecord> list;

    public int getCount() {
        return count;
    }

    public List<BookRecord> getList() {
        // A null list yields a new empty ArrayList on each call; items added to it are not kept.
        return list == null ? new ArrayList<>() : list;
    }

    public static class BookRecord {
        private String courseId;
        private String courseName;
        private String lastTime;
        private int lessonCount;
        private String subjectName;
        private String versionPic;

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getLastTime() {
            return lastTime;
        }

        public int getLessonCount() {
            return lessonCount;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public String getVersionPic() {
            return versionPic;
        }
    }
}
