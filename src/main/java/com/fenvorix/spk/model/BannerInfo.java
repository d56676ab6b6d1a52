package com.fenvorix.spk.model;

/**
 * One item of app/article/u/bannerList: a home banner (image, title as route key) or, with type "7", a help entry
 * (title and the page it opens).
 */
public class BannerInfo {
    private String id;
    private String title;
    private String showImg;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getShowImg() {
        return showImg;
    }

    public String getUrl() {
        return url;
    }
}
