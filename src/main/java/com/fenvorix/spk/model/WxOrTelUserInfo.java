/*
 * Extends UserEntity with two nested UserEntity objects, telMember and wxMember, and matching id
 * strings, all set and read directly.
 */
package com.fenvorix.spk.model;

public class WxOrTelUserInfo extends UserEntity {

    private UserEntity telMember;
    /**
     * The id strings are stored apart from the nested members; nothing here keeps them consistent
     * with those objects.
     */
    private String telMemberId;
    private UserEntity wxMember;
    private String wxMemberId;

    public UserEntity getTelMember() {
        return telMember;
    }

    public String getTelMemberId() {
        return telMemberId;
    }

    public UserEntity getWxMember() {
        return wxMember;
    }

    public String getWxMemberId() {
        return wxMemberId;
    }

    public void setTelMember(UserEntity telMember) {
        this.telMember = telMember;
    }

    public void setTelMemberId(String telMemberId) {
        this.telMemberId = telMemberId;
    }

    public void setWxMember(UserEntity wxMember) {
        this.wxMember = wxMember;
    }

    public void setWxMemberId(String wxMemberId) {
        this.wxMemberId = wxMemberId;
    }


}
