/*
 * Read-only login profile that Gson fills from the user-info call, keyed by openid, with no
 * setters.
 */
package com.solrotra.zcam.dto;

/**
 * 微信userinfo接口的返回，字段名即JSON键名
 */
public class WXUserInfo {
    private String openid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
