/*
 * Keeps one process-wide IWXAPI behind a lazily built singleton and sends sign-in and sharing
 * requests through it. initAPI must run before any other call, because every other instance method
 * dereferences api and throws NullPointerException while it is still null. The sharing methods
 * wrap the media in a WXMediaMessage with a square thumbnail and pass it to send. send stamps a
 * transaction id, picks the scene and sends the request; WeChat's answers come back through
 * handleIntent.
 */
package com.solrotra.zcam.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's handle on the WeChat SDK: sign-in and sharing. Scene 0 is a chat
 * (SendMessageToWX.Req.WXSceneSession), 1 is moments (WXSceneTimeline).
 */
public class WXAPIWrapper {
    public static final String TAG = "WXAPIWrapper";
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Thumbnails are scaled to exactly this square, so aspect ratio is not kept: a 320×240 photo
     * becomes 150×150.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * The holder class is initialised, and INSTANCE built, on the first getIstance call; the JVM's
     * class initialisation makes that happen once and thread-safe.
     */
    private static class SingletonHolder {
        private static final WXAPIWrapper INSTANCE = new WXAPIWrapper();
    }

    private IWXAPI api;

    private WXAPIWrapper() {
    }

    public static WXAPIWrapper getIstance() {
        return SingletonHolder.INSTANCE;
    }

    public void initAPI(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * Hands WeChat's answer in the intent to the handler; false when the intent is not one.
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return api.handleIntent(intent, handler);
    }

    /**
     * WeChat answers with a SendAuth.Resp to WXEntryActivity.
     */
    public void authorizedlogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    public void shareImage(String path, int scene) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(path);
        WXMediaMessage msg = new WXMediaMessage(imgObj);
        // When the file can't be decoded, decodeFile gives null and the image still goes out by
        // path, only without a thumbnail.
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
            bmp.recycle();
        }
        send(msg, "img", scene);
    }

    public void shareVideo(String url, Bitmap thumb, int scene) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        WXMediaMessage msg = new WXMediaMessage(video);
        if (thumb != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        send(msg, "video", scene);
    }

    private void send(WXMediaMessage msg, String type, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // Only 1 selects moments; 0 and any other value go to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
