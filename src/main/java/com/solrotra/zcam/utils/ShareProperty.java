/*
 * Holds static login state and derives the current user id: the openid from wxUserInfo when logged
 * in with user info, otherwise the installation id.
 */
package com.solrotra.zcam.utils;

import com.solrotra.zcam.dto.WXAccessToken;
import com.solrotra.zcam.dto.WXUserInfo;

public class ShareProperty {
    public static WXUserInfo wxUserInfo = null;
    public static WXAccessToken wxAccessToken = null;
    public static boolean bLogin = false;
	private ShareProperty(){}
	public static String getUserid(){
	    return (bLogin && (wxUserInfo != null)) ? wxUserInfo.getOpenid() : Installation.id();
    }
}
