/*
 * Write-only request that Gson turns into the JSON body of readmessage; it has setters but no
 * getters.
 */
package com.solrotra.zcam.dto;

import java.util.List;

/**
 * 已读消息上报
 */
public class ZebraMessageRequest {
    private String userid;//用户ID
    private List<String> messages;//已读消息ID

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }
}
