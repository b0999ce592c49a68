package com.solrotra.zcam;

import android.media.ExifInterface;

import com.amap.api.location.AMapLocation;

import com.solrotra.zcam.cloud.CloudServer;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.dto.WXUserInfo;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.wxapi.WXAPIWrapper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Users and content made the way the app makes them: the sign-in stand-in and the app's own calls. */
public final class Fixtures {
    private Fixtures() {
    }

    /** A new signed-in user, as WelcomeActivity.getToken leaves one; the service runs. */
    public static WXUserInfo signIn(String name) {
        CloudServer.start();
        String code = name + "-" + UUID.randomUUID().toString().substring(0, 8);
        ShareProperty.wxUserInfo = AICloudService.getInstance().getWXUserInfo(code);
        ShareProperty.wxAccessToken = AICloudService.getInstance().getWXAccessToken(code);
        ShareProperty.bLogin = true;
        return ShareProperty.wxUserInfo;
    }

    public static void signOut() {
        ShareProperty.wxUserInfo = null;
        ShareProperty.wxAccessToken = null;
        ShareProperty.bLogin = false;
    }

    /** A real JPEG in the app's cache folder, with EXIF GPS when lat is given. */
    public static File jpeg(Double lat, Double lon) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.BLUE);
        g.fillOval(80, 40, 160, 160);
        g.dispose();
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(image, "jpg", file);
        if (lat != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(lat));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(lon));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon < 0 ? "W" : "E");
            exif.saveAttributes();
        }
        return file;
    }

    private static String dms(double value) {
        long seconds = Math.round(Math.abs(value) * 3600 * 1000);
        return seconds / 3600000 + "/1," + seconds / 60000 % 60 + "/1," + seconds % 60000 + "/1000";
    }

    /** Uploads a photo and shares it as the signed-in user, through AICloudService; the new share. */
    public static MediaInfo post(File jpeg, String description) throws Exception {
        JSONObject answer = new JSONObject(AICloudService.getInstance().upload(jpeg.getPath()).execute().body().string());
        AICloudService.getInstance().share(ShareProperty.getUserid(), answer.getString("tagid"), description);
        return AICloudService.getInstance().getSelfShareImages(ShareProperty.getUserid(), "", "", 1).get(0);
    }

    /** The requests the app sends to WeChat from now on; they still go on to the SDK (no WeChat app here, so it refuses them). */
    public static List<BaseReq> weChatRequests() {
        IWXAPI real = ReflectionHelpers.getField(WXAPIWrapper.getIstance(), "api");
        List<BaseReq> sent = new ArrayList<>();
        ReflectionHelpers.setField(WXAPIWrapper.getIstance(), "api", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
                    return method.invoke(real, args);
                }));
        return sent;
    }

    /** A location fix as AMap's client hands it to GPSService (AMap gives none here). */
    public static AMapLocation fix(int error, double lat, double lon, String address) {
        AMapLocation fix = new AMapLocation("");
        fix.setErrorCode(error);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAddress(address);
        return fix;
    }
}
