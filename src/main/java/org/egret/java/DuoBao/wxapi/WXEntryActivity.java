/*
 * Static helpers create and register the WeChat api and send a login request. As an activity, it
 * receives WeChat's answers: it hands its intent to DuoBao.api, which calls onReq or onResp on
 * this instance, and onResp logs the result and closes the activity.
 */
package org.egret.java.DuoBao.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.egret.java.DuoBao.DuoBao;

// WeChat starts this activity with its answers to the app's requests
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    public static IWXAPI initWeiXin(Context context, String appId) {
        // The third argument asks the SDK to check the app's signature.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        return api;
    }

    public static void loginWeixin(Context context, IWXAPI api) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The package name goes out as state, which WeChat returns with the login answer.
        req.state = context.getPackageName();
        api.sendReq(req);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DuoBao.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "answer " + resp.getType() + ", errCode " + resp.errCode);
        if (resp instanceof SendAuth.Resp) {
            Log.i(TAG, "login code " + ((SendAuth.Resp) resp).code);
        }
        // The activity finishes after every answer, whether it is a login or not.
        finish();
    }
}
