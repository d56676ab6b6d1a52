/*
 * Describes a study record as a two-level tree: a list of LessonRecord entries, each with its own
 * list of SectionRecord entries carrying a video id and a watch count. Both nested classes are
 * mutable beans with direct getters and setters, and the lists are returned as stored, so they may
 * be null. A lastTime string exists at both levels and is stored independently; nothing here
 * derives a lesson's time from its sections.
 */
package com.fenvorix.spk.model;

import java.util.List;

public class StudyRecordBookModel {
    private List<LessonRecord> lessons;

    public List<LessonRecord> getLessons() {
        return lessons;
    }

    public void setLessons(List<LessonRecord> lessons) {
        this.lessons = lessons;
    }

    public static class LessonRecord {
        private String lastTime;
        private String lessonsId;
        private String lessonsTitle;
        private List<SectionRecord> sections;

        public String getLastTime() {
            return lastTime;
        }

        public String getLessonsId() {
            return lessonsId;
        }

        public String getLessonsTitle() {
            return lessonsTitle;
        }

        /**
         * Returns the list itself rather than a copy, so changes made through it change this
         * record; it may be null.
         */
        public List<SectionRecord> getSections() {
            return sections;
        }

        public void setLastTime(String lastTime) {
            this.lastTime = lastTime;
        }

        public void setLessonsId(String lessonsId) {
            this.lessonsId = lessonsId;
        }

        public void setLessonsTitle(String lessonsTitle) {
            this.lessonsTitle = lessonsTitle;
        }

        public void setSections(List<SectionRecord> sections) {
            this.sections = sections;
        }
    }

    public static class SectionRecord {
        private String lastTime;
        private String sectionId;
        private String sectionTitle;
        private String videoId;
        /**
         * watchCount defaults to 0 when unset, which reads the same as a section watched zero
         * times.
         */
        private int watchCount;

        public String getLastTime() {
            return lastTime;
        }

        public String getSectionId() {
            return sectionId;
        }

        public String getSectionTitle() {
            return sectionTitle;
        }

        public String getVideoId() {
            return videoId;
        }

        public int getWatchCount() {
            return watchCount;
        }

        public void setLastTime(String lastTime) {
            this.lastTime = lastTime;
        }

        public void setSectionId(String sectionId) {
            this.sectionId = sectionId;
        }

        public void setSectionTitle(String sectionTitle) {
            this.sectionTitle = sectionTitle;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public void setWatchCount(int watchCount) {
            this.watchCount = watchCount;
        }
    }
}
