/*
 * Read-only banner entry that Gson fills from the banner-list call; it has no setters.
 */
package com.solrotra.zcam.dto;

/**
 * 首页轮播图
 */
public class BannerInfo {
    private String photourl;//图片地址
    private String articleurl;//文章地址

    public String getPhotourl() {
        return photourl;
    }

    public String getArticleurl() {
        return articleurl;
    }
}
