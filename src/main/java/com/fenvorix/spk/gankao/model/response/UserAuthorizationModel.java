package com.fenvorix.spk.gankao.model.response;

/**
 * Answer of the play authorisation: whether the user is VIP and, when the section may be played, its URL.
 */
public class UserAuthorizationModel {

    private boolean isVip;
    private String uid;
    private String playUrl;

    public boolean isVip() {
        return isVip;
    }

    public String getUid() {
        return uid;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
