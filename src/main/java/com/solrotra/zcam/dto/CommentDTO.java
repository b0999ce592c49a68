/*
 * Read-only comment that Gson fills from the getcomment call; the commenter's profile comes as a
 * nested UserInfoDTO, and the creation time stays the string the service sent.
 */
package com.solrotra.zcam.dto;

/**
 * 评论
 */
public class CommentDTO {
    private String commentid;//评论ID
    private String content;//评论内容
    private String createtime;//创建时间
    private UserInfoDTO userinfo;//评论用户信息

    public String getCommentid() {
        return commentid;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public UserInfoDTO getUserinfo() {
        return userinfo;
    }
}
