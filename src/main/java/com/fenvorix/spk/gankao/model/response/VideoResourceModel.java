package com.fenvorix.spk.gankao.model.response;

/**
 * Play resource of one section.
 */
public class VideoResourceModel {

    private String v2_mediaUrl;

    public String getV2_mediaUrl() {
        return v2_mediaUrl;
    }
}
