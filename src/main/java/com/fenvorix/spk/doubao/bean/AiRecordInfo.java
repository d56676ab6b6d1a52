/*
 * Holds one chat history record as a plain mutable bean: the user's text and image, the AI reply,
 * the chat's id, title, subtitle, type and start and last times, and also a record id, member id,
 * sender type, create and update dates and the last response id. Every field is a String and each
 * setter stores its argument as given. No parsing, validation or defaulting happens here, so any
 * field never set reads back as null.
 */
package com.fenvorix.spk.doubao.bean;

public class AiRecordInfo {

    /**
     * Text of the AI's answer, kept apart from userContent so one record can carry both sides of
     * an exchange.
     */
    private String aiReply;
    private String chatId;
    /**
     * The chat times and the create and update dates below are raw strings, so callers must parse
     * or compare them themselves. Sorting them by string value gives time order only if their
     * format happens to sort that way.
     */
    private String chatLastTime;
    private String chatStartTime;
    private String chatSubTitle;
    private String chatTitle;
    private String chatType;
    private String createDate;
    private String id;
    private String lastResponseId;
    private String memberId;
    private String senderType;
    private String updateDate;
    private String userContent;
    private String userImage;

    public String getAiReply() {
        return aiReply;
    }

    public String getChatId() {
        return chatId;
    }

    public String getChatLastTime() {
        return chatLastTime;
    }

    public String getChatStartTime() {
        return chatStartTime;
    }

    public String getChatSubTitle() {
        return chatSubTitle;
    }

    public String getChatTitle() {
        return chatTitle;
    }

    public String getChatType() {
        return chatType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }

    public String getLastResponseId() {
        return lastResponseId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getSenderType() {
        return senderType;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUserContent() {
        return userContent;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setAiReply(String aiReply) {
        this.aiReply = aiReply;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setChatLastTime(String chatLastTime) {
        this.chatLastTime = chatLastTime;
    }

    public void setChatStartTime(String chatStartTime) {
        this.chatStartTime = chatStartTime;
    }

    public void setChatSubTitle(String chatSubTitle) {
        this.chatSubTitle = chatSubTitle;
    }

    public void setChatTitle(String chatTitle) {
        this.chatTitle = chatTitle;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastResponseId(String lastResponseId) {
        this.lastResponseId = lastResponseId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUserContent(String userContent) {
        this.userContent = userContent;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
