/*
 * Tests WeChat sign-in from the login screen, with the test playing WeChat's side: it sends an
 * auth response through the SDK's message channel. The response goes to the app's entry activity,
 * which must finish, and the login screen is then resumed. The first test checks that a successful
 * answer is stored in Hawk and ShareProperty, and that MainActivity, restarted afterwards, shows
 * the followed user's post and follow count. The second checks that cancelled or denied answers
 * leave the user signed out with the button usable again. ActivityController drives pause, stop,
 * restart and resume in the order a switch to WeChat and back gives.
 */
package com.solrotra.zcam;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.solrotra.zcam.cloud.CloudServer;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.dto.WXUserInfo;
import com.solrotra.zcam.host.Host;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.ui.LoginActivity_;
import com.solrotra.zcam.ui.MainActivity;
import com.solrotra.zcam.utils.Installation;
import com.solrotra.zcam.utils.ShareProperty;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void weChatSignInIsSavedAndShowsTheUsersDataOnConcernAndMe() throws Exception {
        Fixtures.signIn("poster");
        MediaInfo followed = Fixtures.post(Fixtures.jpeg(null, null), "followed " + UUID.randomUUID());
        Fixtures.signOut();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        List<BaseReq> sent = Fixtures.weChatRequests();

        // While signed out, the Me tab sends the user to the login screen.
        main.get().findViewById(R.id.tab_me).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), opened.getComponent().getClassName());
        ActivityController<LoginActivity_> login = Robolectric.buildActivity(LoginActivity_.class, opened).setup();
        // Main is paused and stopped as the login screen covers it; restarting it later makes it
        // reload.
        main.pause().stop();
        login.get().findViewById(R.id.login_btn).performClick();
        Host.idle(100);
        // The click sent a SendAuth request with the snsapi_userinfo scope and disabled the button
        // until the answer comes.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        assertFalse(login.get().findViewById(R.id.login_btn).isClickable());

        // A fresh code per run, which must end up stored as the openid.
        String code = "signin-" + UUID.randomUUID().toString().substring(0, 8);
        answer(login, BaseResp.ErrCode.ERR_OK, code);
        assertTrue(ShareProperty.bLogin);
        WXUserInfo user = Hawk.get("userinfo");
        assertEquals(code, Hawk.get("openid"));
        assertEquals(user.getOpenid(), ShareProperty.getUserid());
        assertTrue(Hawk.contains("refreshtoken"));
        assertTrue(login.get().isFinishing());

        // The follow is made after sign-in, so main sees it only when it reloads on restart.
        AICloudService.getInstance().follow(user.getOpenid(), followed.getUserinfo().getUserid());
        main.restart().resume();
        // Waits until the shown text under the view pager includes the followed post's description
        // and the follow count reads 1.
        assertTrue(Host.waitFor(5000, () -> texts(main.get().findViewById(R.id.tab_main_viewpager)).contains(followed.getDescription())
                && "1".equals(((TextView) main.get().findViewById(R.id.follownum)).getText().toString())));
    }

    @Test
    public void cancelledOrDeniedSignInLeavesTheUserSignedOut() throws Exception {
        CloudServer.start();
        Fixtures.signOut();
        Application app = RuntimeEnvironment.getApplication();
        // Both refusal codes run the same checks, each on a new login screen; the user id falls
        // back to the installation id.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            ActivityController<LoginActivity_> login = Robolectric.buildActivity(LoginActivity_.class,
                    new Intent(app, LoginActivity_.class)).setup();
            login.get().findViewById(R.id.login_btn).performClick();
            answer(login, errCode, "refused-" + errCode);
            assertFalse(ShareProperty.bLogin);
            assertEquals(Installation.id(), ShareProperty.getUserid());
            assertNull(Hawk.get("openid"));
            assertFalse(login.get().isFinishing());
            assertEquals("重新登陆", ((TextView) login.get().findViewById(R.id.txtLogin)).getText().toString());
            assertTrue(login.get().findViewById(R.id.login_btn).isClickable());
        }
    }

    /** WeChat's part: the user leaves for WeChat, which answers the auth request at WXEntryActivity; then back. */
    static void answer(ActivityController<LoginActivity_> login, int errCode, String code) {
        // Pausing and stopping the login screen stands for leaving it for WeChat.
        login.pause().stop();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // Only a successful answer carries the code; refusals carry null.
        resp.code = errCode == BaseResp.ErrCode.ERR_OK ? code : null;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // The send must be delivered to this app's package, or the assertion fails.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        // The activity the send started must finish once it has handled the response.
        Activity entry = Host.follow();
        assertTrue(Host.waitFor(5000, entry::isFinishing));
        // Restarting and resuming the login screen stands for coming back from WeChat, and the
        // idle lets it settle.
        login.restart().resume();
        Host.idle(100);
    }


    /** The texts shown below view. */
    static String texts(View view) {
        // A view that is not shown, itself or through a hidden ancestor, adds nothing, and its
        // children are not visited.
        if (view == null || !view.isShown()) return "";
        StringBuilder all = new StringBuilder();
        // Each shown TextView adds its text and a newline, and children are walked depth-first in
        // order.
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
