/*
 * Models one quiz topic: score, id, title, raw answer and analysis strings, topic type, an option
 * list, a custom item list and the learner's typed answers. getAnswer turns the stored answer into
 * an HTML fragment. A JSON array is parsed with Gson into KeyValue items, and the first item's
 * value, when it is itself a JSON array, is parsed into ValueInfo pieces, each written as a text
 * span or a tag. getSAnswer and getParse return the stored strings instead, getParse with a
 * fallback text when the analysis is empty.
 */
package com.fenvorix.spk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class SelectOptionsListBean implements Serializable {

    /**
     * One entry of a JSON answer array; key is stored, but getAnswer only uses the value of the
     * first entry.
     */
    public static class KeyValue {
        public String getKey() {
            return key;
        }

        /**
         * The value goes to Gson when it starts with "[", as in getAnswer. Otherwise, or when
         * parsing gives an empty list, it is
         * wrapped in a single answer span. Malformed JSON makes Gson throw JsonSyntaxException.
         */
        public String getValue() {
            if (!TextUtils.isEmpty(value)) {
                if (value.startsWith("[")) {
                    List<ValueInfo> arr = new Gson().fromJson(value, new TypeToken<List<ValueInfo>>() {
                    }.getType());
                    if (arr != null && arr.size() > 0) {
                        StringBuilder builder = new StringBuilder();
                        // The label span is written once before the pieces, so array output starts
                        // the same way as the wrapped plain-text cases.
                        builder.append("<span>答案：" + "</span>");
                        for (ValueInfo info : arr) {
                            // Pieces without src become text spans from c; pieces with src become
                            // a tag named by t. Example:
                            // [{"c":"A"},{"t":"img","src":"x.png","w":"20","h":"10"}] gives
                            // <span>答案：</span><span>A</span><img src=x.png width=20 height=10>.
                            if (TextUtils.isEmpty(info.getSrc())) {
                                builder.append("<span>" + info.getC() + "</span>");
                            } else {
                                builder.append("<" + ValueInfo.tagOf(info) + " src=" + info.getSrc() + " width=" + info.getW() + " height=" + info.getH() + ">");
                            }
                        }
                        return builder.toString();
                    } else {
                        return "<span>答案：" + value + "</span>";
                    }
                } else {
                    return "<span>答案：" + value + "</span>";
                }
            } else {
                return "<span>答案：" + value + "</span>";
            }
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * 选项序号
         */
        private String key;
        /**
         * 选项内容
         */
        private String value;
    }

    /**
     * One piece of an answer value: t names the tag used when src is set, src, w and h fill that
     * tag's attributes, and c is the text used when src is empty.
     */
    public static class ValueInfo {

        // Field names match the JSON keys read by Gson.
        private String t;


        public String getT() {
            return t;
        }

        public void setT(String t) {
            this.t = t;
        }
        /**
         * Static accessor returning the same value as getT; getValue calls it to name the tag.
         */
        public static String tagOf(ValueInfo info){
            return info.t;
        }

        private String src;
        private String w;
        private String h;
        private String c;

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public String getW() {
            return w;
        }

        public void setW(String w) {
            this.w = w;
        }

        public String getH() {
            return h;
        }

        public void setH(String h) {
            this.h = h;
        }

        public String getC() {
            return c;
        }

        public void setC(String c) {
            this.c = c;
        }
    }

    private String score;
    private String id;
    private String kpId;//知识点id
    private String title;

    private String answer;
    private String analysis;

    private String topicType;
    private List<MultiItem> customList;
    private List<SelectBean> selectOptionsList;
    private String myAnswer = "";//我输入的答案
    private String myOptionContent = "";//我输入的答案

    /**
     * Re-parses answer with a new Gson on each call. For an array, only element 0 is formatted and
     * later elements are ignored, and an empty parse returns answer unchanged, so [] comes back as
     * []. Text already starting with <span> is passed through, and anything else is wrapped, so B
     * becomes <span>答案：B</span>.
     */
    public String getAnswer() {
        if (!TextUtils.isEmpty(answer)) {
            if (answer.startsWith("[")) {
                List<KeyValue> arr = new Gson().fromJson(answer, new TypeToken<List<KeyValue>>() {
                }.getType());
                return arr != null && arr.size() > 0 ? arr.get(0).getValue() : answer;
            } else {
                if (answer.startsWith("<span>")) {
                    return answer;
                }
                return "<span>答案：" + answer + "</span>";
            }
        } else {
            return "<span>答案：" + answer + "</span>";
        }
    }

    public String getMyOptionContent() {
        return myOptionContent;
    }

    public void setMyOptionContent(String myOptionContent) {
        this.myOptionContent = myOptionContent;
    }

    public String getKpId() {
        return kpId;
    }

    public void setKpId(String kpId) {
        this.kpId = kpId;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public List<MultiItem> getCustomList() {
        return customList;
    }

    public void setCustomList(List<MultiItem> customList) {
        this.customList = customList;
    }

    public SelectOptionsListBean() {
    }

    /**
     * myAnswer, myOptionContent and kpId are not parameters, so they keep their defaults: empty
     * strings for the first two, null for kpId.
     */
    public SelectOptionsListBean(String score, String id, String title, String answer, String analysis, String topicType, List<SelectBean> selectOptionsList, List<MultiItem> customList) {
        this.score = score;
        this.id = id;
        this.title = title;
        this.answer = answer;
        this.analysis = analysis;
        this.topicType = topicType;
        this.selectOptionsList = selectOptionsList;
        this.customList = customList;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubjectTitle() {
        return title;
    }

    public void setSubjectTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the raw stored answer, unlike getAnswer, which builds HTML from the same field.
     */
    public String getSAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Empty or null analysis yields the fixed 此题暂无解析 text, so this never returns null or an empty
     * string.
     */
    public String getParse() {
        return TextUtils.isEmpty(analysis) ? "此题暂无解析" : analysis;
    }

    /**
     * Writes the analysis field that getParse reads.
     */
    public void setParse(String parse) {
        this.analysis = parse;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public List<SelectBean> getSelectOptionsList() {
        return selectOptionsList;
    }

    public void setSelectOptionsList(List<SelectBean> selectOptionsList) {
        this.selectOptionsList = selectOptionsList;
    }


}
