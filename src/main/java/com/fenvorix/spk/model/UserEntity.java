package com.fenvorix.spk.model;

/**
 * The logged-in user as the server sends it and as it is cached in prefs (key userEntityJson).
 * A new, empty instance stands for "logged out"; posted on the bus it is the logout signal.
 */
public class UserEntity {

    private String id;
    private String uid;
    private String account;
    private String nickname;
    private String avatar;
    private String openId;
    /** VIP kind: 0 none, 1 with an end time, 2 permanent. */
    private int vip;
    private boolean isVip;
    private String vipEndTime;
    /** 1 phone, 2 WeChat. */
    private int loginType;
    private String grade;
    private String school;
    private String provinceId;
    private String cityId;
    private String districtId;
    private String cityName;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOpenId() {
        return openId;
    }

    public int getVip() {
        return vip;
    }

    public boolean isVip() {
        return isVip;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getGrade() {
        return grade;
    }

    public String getSchool() {
        return school;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getCityName() {
        return cityName;
    }
}
