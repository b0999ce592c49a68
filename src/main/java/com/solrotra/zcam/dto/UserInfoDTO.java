/*
 * Mutable user profile that Gson fills from the follower, friend and recommendation calls and that
 * also arrives nested in comments; setters let other code build or update one field by field. It
 * is Serializable with no explicit serialVersionUID, so the version Java computes changes whenever
 * fields change.
 */
package com.solrotra.zcam.dto;

import java.io.Serializable;

/**
 * 用户信息. Serializable because it travels in an Intent extra ("userinfo").
 */
public class UserInfoDTO implements Serializable {
    private String userid;//用户ID(openid)
    private String nickname;//昵称
    private String headimgurl;//头像地址
    /**
     * Boxed, so it is null when the JSON leaves it out; check for null before unboxing.
     */
    private Integer relationship;//当前用户是否已关注：0未关注，1已关注

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public Integer getRelationship() {
        return relationship;
    }

    public void setRelationship(Integer relationship) {
        this.relationship = relationship;
    }
}
