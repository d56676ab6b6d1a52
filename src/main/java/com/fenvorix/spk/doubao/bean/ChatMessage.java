/*
 * Models one message shown in a chat. It holds an int type and its text, and can also hold a chat
 * id, a single image path or a list of images, a previous response id, a loading flag and a
 * separate raw content string. The type is fixed at construction because it has no setter, while
 * the content, loading state and ids can change later.
 */
package com.fenvorix.spk.doubao.bean;

import java.util.ArrayList;
import java.util.List;

public class ChatMessage {

    /**
     * The type codes are 0 for user text, 1 for AI text and 2 for a user message that mixes text
     * and images, each derived from TYPE_USER_TEXT.
     */
    public static final int TYPE_USER_TEXT = 0;
    public static final int TYPE_AI_TEXT = TYPE_USER_TEXT + 1;
    public static final int TYPE_USER_MIX = TYPE_USER_TEXT + 2;

    private int type;
    private String content;

    private List<String> imageList;

    public String getImagePath() {
        return imagePath;
    }

    private String imagePath;

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    private boolean isLoading;

    public String getPreviousResponseId() {
        return previousResponseId;
    }

    public void setPreviousResponseId(String previousResponseId) {
        this.previousResponseId = previousResponseId;
    }

    private String previousResponseId;
    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    private String chatId;
    public ChatMessage(int type, String content) {
        this.type = type;
        this.content = content;
    }
    public ChatMessage(int type, String content,String chatId) {
        this.type = type;
        this.content = content;
        this.chatId=chatId;
    }
    /**
     * Unlike the list constructor, this one takes imagePath third and chatId fourth. imagePath has
     * no setter, so this constructor is the only way to set it.
     */
    public ChatMessage(int type, String content,String imagePath,String chatId) {
        this.type = type;
        this.content = content;
        this.imagePath = imagePath;
        this.chatId=chatId;
    }
    /**
     * Copies the given list into a fresh ArrayList, so later changes to the caller's list do not
     * reach this message. A null list makes addAll throw NullPointerException.
     */
    public ChatMessage(int type, String content,String chatId,List<String> imageList) {
        this.type = type;
        this.content = content;
        this.chatId=chatId;
        this.imageList=new ArrayList<>();
        this.imageList.addAll(imageList);
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRawContent() {
        return rawContent;
    }

    public void setRawContent(String rawContent) {
        this.rawContent = rawContent;
    }

    private String rawContent;
}
