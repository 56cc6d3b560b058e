/*
 * Share calls wrap text, the bundled share drawable or a web page in a WXMediaMessage and go
 * through send, which picks a chat or Moments from isTimeline. WeiChatPayInterface sends payment
 * fields the caller already holds. payReq first asks payUrl for an order and copies its signed
 * fields. Every request goes out through the static DuoBao.api, so it must be set before any call.
 */
package org.egret.java.DuoBao.wxapi;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.egret.java.DuoBao.DuoBao;
import org.egret.java.DuoBao.R;
import org.json.JSONObject;

import java.net.URLEncoder;

// builds WeChat's requests and sends them through DuoBao.api
public class SendToWX {
    private static final String TAG = "SendToWX";

    // the pay server, which makes an order from price, attach and trade_no
    public static String payUrl = "http://pay-server.example/wxpay/order";

    public static void sendReqText(String text, boolean isTimeline) {
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        send(msg, isTimeline);
    }

    public static void sendReqImage() {
        // This is always sent to a chat, because isTimeline is fixed to false.
        send(new WXMediaMessage(new WXImageObject(
                BitmapFactory.decodeResource(DuoBao.instance.getResources(), R.drawable.share))), false);
    }

    public static void sendReqLink(String title, String desc, String url, boolean isTimeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        send(msg, isTimeline);
    }

    private static void send(WXMediaMessage msg, boolean isTimeline) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // true selects WXSceneTimeline (Moments) and false selects WXSceneSession (a chat).
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        DuoBao.api.sendReq(req);
    }

    public static void WeiChatPayInterface(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp) {
        // The package value is the fixed string Sign=WXPay, and unlike payReq this path sets no
        // sign.
        DuoBao.api.sendReq(payRequest(appId, partnerId, prepayId, nonceStr, timeStamp, "Sign=WXPay"));
    }

    /**
     * Both pay paths use this helper: it fills six fields and leaves sign to the caller.
     */
    private static PayReq payRequest(String appId, String partnerId, String prepayId, String nonceStr,
                                     String timeStamp, String packageValue) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        return req;
    }

    // asks the pay server for an order, then has WeChat pay it
    public void payReq(String price, String attach, String tradeNo) {
        try {
            // Each value is URL-encoded as UTF-8, so an attach of "gems 60" travels as gems+60.
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(payUrl
                    + "?price=" + URLEncoder.encode(price, "UTF-8")
                    + "&attach=" + URLEncoder.encode(attach, "UTF-8")
                    + "&trade_no=" + URLEncoder.encode(tradeNo, "UTF-8")));
            // Any status other than 200 is logged, and nothing is sent to WeChat.
            if (response.getStatusLine().getStatusCode() != 200) {
                Log.e(TAG, "pay server answered " + response.getStatusLine());
                return;
            }
            // The order must carry appid, partnerid, prepayid, noncestr, timestamp, package and
            // sign. A missing key makes getString throw, which ends in the catch with no request
            // sent.
            JSONObject order = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
            PayReq req = payRequest(order.getString("appid"), order.getString("partnerid"),
                    order.getString("prepayid"), order.getString("noncestr"), order.getString("timestamp"),
                    order.getString("package"));
            req.sign = order.getString("sign");
            DuoBao.api.sendReq(req);
        } catch (Exception e) {
            Log.e(TAG, "no order from the pay server", e);
        }
    }
}
