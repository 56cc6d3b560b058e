/*
 * Each test publishes version 1, launches, and then swaps the static DuoBao.api for a dynamic
 * proxy that appends every sendReq argument to sent in call order. For handleIntent, the proxy
 * records the intent and answers the handler at once with a SendAuth.Resp carrying a code.
 * Assertions read sent by index, so they depend on the exact order of the calls each test makes.
 */
package org.egret.java.DuoBao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.egret.java.DuoBao.wxapi.WXEntryActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** WeChat's requests, seen by a recording IWXAPI put into DuoBao.api after launch. */
public class WeChatTest extends AppTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Object> sent = new ArrayList<Object>();

    @Before
    public void launchWithARecordingApi() throws Exception {
        publish("1");
        launch();
        // The proxy is swapped in after launch, so it replaces the api DuoBao created while
        // starting.
        DuoBao.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("handleIntent")) {
                        sent.add(args[0]);
                        SendAuth.Resp resp = new SendAuth.Resp();
                        resp.code = "auth-code";
                        ((IWXAPIEventHandler) args[1]).onResp(resp);
                    } else if (method.getName().equals("sendReq")) {
                        sent.add(args[0]);
                    }
                    // sendReq returns boolean, and a proxy that returns null for a primitive
                    // return type throws NullPointerException, so boolean methods get TRUE and all
                    // others get null.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
    }

    @Test
    public void shareLinkGoesToMomentsForSceneOneElseToAChat() throws Exception {
        // The message is a title, description, url and scene flag separated by commas; flag 1 is
        // expected to go to Moments and 0 to a chat.
        engine.callRuntime("shareLink", "Win,Come and play,http://game.example/s,1");
        engine.callRuntime("shareLink", "Win,Come and play,http://game.example/s,0");
        SendMessageToWX.Req moments = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals("Win", moments.message.title);
        assertEquals("Come and play", moments.message.description);
        assertEquals("http://game.example/s", ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) sent.get(1)).scene);
    }

    @Test
    public void clickPayPaysTheOrderOfThePayServer() throws Exception {
        engine.callRuntime("clickPay", "600,gems 60,T20261216001");
        // The fields checked below come from the order the test server returns: its app and
        // partner ids, a prepay id starting with wx, and a 32-character sign.
        PayReq pay = (PayReq) sent.get(0);
        assertEquals(StandInServer.APP_ID, pay.appId);
        assertEquals(StandInServer.PARTNER_ID, pay.partnerId);
        assertTrue(pay.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", pay.packageValue);
        assertEquals(32, pay.sign.length());
        assertTrue(pay.checkArgs());
    }

    @Test
    public void clickPayWithThePayServerDownSendsNothing() throws Exception {
        server.stop();
        engine.callRuntime("clickPay", "600,gems 60,T20261216002");
        // With the server stopped, no order arrives, so nothing may reach the api.
        assertTrue(sent.isEmpty());
    }

    @Test
    public void eachWeChatCallSendsItsRequest() {
        // The five calls fill sent at indexes 0 to 4 in this order, which the casts below rely on.
        DuoBao.WeiChatLogin();
        DuoBao.WeiChatShareText("hello");
        DuoBao.WeiChatShareImg();
        DuoBao.WeiChatShareLink("t", "d", "http://game.example/", true);
        DuoBao.WeiChatPayInterface("app", "partner", "prepay", "nonce", "1765900000");

        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        SendMessageToWX.Req text = (SendMessageToWX.Req) sent.get(1);
        assertEquals("hello", ((WXTextObject) text.message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
        // Non-empty imageData shows that the bundled share drawable was decoded and put into the
        // image object.
        assertTrue(((WXImageObject) ((SendMessageToWX.Req) sent.get(2)).message.mediaObject).imageData.length > 0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(3)).scene);
        PayReq pay = (PayReq) sent.get(4);
        assertEquals("app|partner|prepay|nonce|1765900000|Sign=WXPay", pay.appId + "|" + pay.partnerId + "|"
                + pay.prepayId + "|" + pay.nonceStr + "|" + pay.timeStamp + "|" + pay.packageValue);
        // Indexes 0 to 3 are the login and share requests; the pay request at index 4 is compared
        // field by field above instead.
        for (Object req : sent.subList(0, 4)) {
            assertTrue(((BaseReq) req).checkArgs());
        }
    }

    @Test
    public void wxEntryActivityHandsWeChatsAnswerToTheApiAndCloses() {
        Intent answer = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 1);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        // The proxy stores the very intent it received, so assertSame shows onCreate passed
        // getIntent on unchanged. The proxy's SendAuth.Resp then drives onResp, which finishes the
        // activity.
        assertSame(answer, sent.get(0));
        assertTrue(entry.isFinishing());
    }
}
