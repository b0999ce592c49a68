package com.solrotra.zcam.dto;

/**
 * 消息. messagetype is "comment" or "follow"; content is a JSON object string with nickname,
 * userid, headimgurl, relationship, createtime, and commenttype (0 like, 1 comment) with shareid,
 * or followtype (1 follow, 0 unfollow).
 */
public class ZebraMessage {
    private String messageid;//消息ID
    private String messagetype;//消息类型
    private String content;//消息内容(JSON)

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(String messagetype) {
        this.messagetype = messagetype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
