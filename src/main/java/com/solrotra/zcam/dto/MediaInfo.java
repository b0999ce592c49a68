/*
 * Holds one media item's data as plain fields with getters and setters and no logic. Every field
 * is a boxed type or an object reference, so each stays null until it is set.
 */
package com.solrotra.zcam.dto;

public class MediaInfo {
    private String mediaid;//媒体ID
    /**
     * Integer rather than int, so it can be null; unboxing a null value into an int throws a
     * NullPointerException.
     */
    private Integer mediatype;//媒体类型
    private GeoInfo geoinfo;//地理信息
    private UserInfoDTO userinfo;//上传用户信息
    private String createtime;//创建时间
    private String shareid;//分享ID
    private String description;//描述
    /**
     * Stored as a String, as is commentcount, so a caller must parse it before doing any
     * arithmetic, and parsing fails on null or non-numeric text.
     */
    private String likecount;//点赞数
    /**
     * Boolean rather than boolean: it is null until set, so using it directly in an if statement
     * throws a NullPointerException.
     */
    private Boolean islike;//当前用户是否点赞
    private String commentcount;//评论数

    public String getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShareid() {
        return shareid;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public String getMediaid() {
        return mediaid;
    }

    public void setMediaid(String mediaid) {
        this.mediaid = mediaid;
    }

    public Integer getMediatype() {
        return mediatype;
    }

    public void setMediatype(Integer mediatype) {
        this.mediatype = mediatype;
    }

    public UserInfoDTO getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfoDTO userinfo) {
        this.userinfo = userinfo;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getLikecount() {
        return likecount;
    }

    public void setLikecount(String likecount) {
        this.likecount = likecount;
    }

    public Boolean getIslike() {
        return islike;
    }

    public void setIslike(Boolean islike) {
        this.islike = islike;
    }

    public GeoInfo getGeoinfo() {
        return geoinfo;
    }

    public void setGeoinfo(GeoInfo geoinfo) {
        this.geoinfo = geoinfo;
    }
}
