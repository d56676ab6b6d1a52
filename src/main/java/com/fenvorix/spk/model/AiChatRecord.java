/*
 * Holds one chat exchange as ten String fields, each with a getter and a setter; nothing is
 * computed, validated or copied, and every field stays null until its setter runs, since the class
 * has only the implicit no-argument constructor.
 */
package com.fenvorix.spk.model;

public class AiChatRecord {

    /**
     * aiReply : string
     * chatId : string
     * chatSubTitle : string
     * chatTitle : string
     * chatType : string
     * lastResponseId : string
     * memberId : string
     * senderType : string
     * userContent : string
     * userImage : string
     */

    private String aiReply;
    /**
     * Kept as an opaque String; the class never parses, compares or generates it.
     */
    private String chatId;
    private String chatSubTitle;
    private String chatTitle;
    private String chatType;
    /**
     * Stored as given by setLastResponseId and returned unchanged by getLastResponseId; nothing
     * here ties it to aiReply or orders records by it.
     */
    private String lastResponseId;
    private String memberId;
    /**
     * A free-form String rather than an enum, so any value, including null or an unknown one, is
     * accepted and must be checked by whoever reads it.
     */
    private String senderType;
    private String userContent;
    private String userImage;

    public String getAiReply() {
        return aiReply;
    }

    public String getChatId() {
        return chatId;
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

    public String getLastResponseId() {
        return lastResponseId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getSenderType() {
        return senderType;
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

    public void setChatSubTitle(String chatSubTitle) {
        this.chatSubTitle = chatSubTitle;
    }

    public void setChatTitle(String chatTitle) {
        this.chatTitle = chatTitle;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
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

    public void setUserContent(String userContent) {
        this.userContent = userContent;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
