/*
 * Gson target for the access-token call, also posted back whole by setWXAccessToken; fields
 * without getters are still read and written, since Gson works on fields directly.
 */
package com.solrotra.zcam.dto;

/**
 * 微信access_token接口的返回，字段名即JSON键名
 */
public class WXAccessToken {
    private String access_token;
    private int expires_in;//有效期(秒)
    private String refresh_token;
    private String openid;
    private String scope;

    public int getExpires_in() {
        return expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
