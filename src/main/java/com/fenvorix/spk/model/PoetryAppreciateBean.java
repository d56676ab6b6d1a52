/*
 * Holds one appreciation entry for a piece of content as ten String fields with getters and
 * setters. It has no behaviour and no validation, and every field reads null until set. Unlike
 * PoetBean it does not implement Parcelable.
 */
package com.fenvorix.spk.model;

public class PoetryAppreciateBean {
    /**
     * contentId and contentTitle are stored apart from id and title, so this entry's own identity
     * and that of its content are separate values that nothing here keeps in step.
     */
    private String contentId;
    private String contentTitle;
    private String createDate;
    private String id;
    /**
     * intro, introKey and introSource are three independent Strings; setting one leaves the others
     * unchanged.
     */
    private String intro;
    private String introKey;
    private String introSource;
    private String title;
    private String updateDate;
    private String voice;

    public String getContentId() {
        return contentId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getIntroKey() {
        return introKey;
    }

    public String getIntroSource() {
        return introSource;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getVoice() {
        return voice;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIntroKey(String introKey) {
        this.introKey = introKey;
    }

    public void setIntroSource(String introSource) {
        this.introSource = introSource;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
