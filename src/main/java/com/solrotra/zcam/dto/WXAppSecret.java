/*
 * Carries a single app secret string through a getter and a setter.
 */
package com.solrotra.zcam.dto;

public class WXAppSecret {
    String appSecret;

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
