/*
 * Runs the Egret game engine inside a fullscreen Android activity and bridges it to native
 * features. With UseCustomHotUpdate off, onCreate configures and starts the engine directly; with
 * it on, loading goes through HotUpdate and engine setup happens later in runGameAfterHotUpdate.
 * Both routes show a loading image through startGame. setInterfaces registers named callbacks that
 * the game script invokes; they reply through callEgretInterface or call into the WeChat and
 * clipboard helpers, and the script's endStartGame callback hides the loading image. The static
 * instance lets those helpers reach the activity, and engineInited keeps lifecycle and back-key
 * events from reaching the engine before it is initialised.
 */
package org.egret.java.DuoBao;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.egret.java.DuoBao.wxapi.SendToWX;
import org.egret.java.DuoBao.wxapi.WXEntryActivity;
import org.json.JSONObject;

public class DuoBao extends Activity {
    protected static final String TAG = "DuoBao";

    private static final String EGRET_ROOT = "egret";
    private static final String EGRET_PUBLISH_ZIP = "game_code_0123456789.zip";

    /**
     * Set in onCreate; ClipboardTools and the callbacks below read it, so they assume the activity
     * has already been created.
     */
    public static DuoBao instance = null;

    private String egretRoot;
    private String gameId;

    public static String jsonUrl = "http://update-server.example/native/egret.json";

    private String loaderUrl;
    private String updateUrl;

    private boolean bUsingPlugin = false;

    public static IWXAPI api;

    public static String CHANNEL_ID = "100009";

    private EgretGameEngine gameEngine;
    private String  version = "1.5.9"  ;

    /**
     * Becomes true only after game_engine_init has run; onPause, onResume and onKeyDown check it
     * before calling the engine.
     */
    private boolean engineInited = false;

    /**
     * Chooses the start-up route in onCreate; when it is true, the engine is not initialised
     * there.
     */
    private static boolean UseCustomHotUpdate = true;

    private HotUpdate hotUpdate = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        // Window features must be requested before any content is added, so this comes ahead of
        // every setContentView and addContentView.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        egretRoot = new File(getFilesDir(), EGRET_ROOT).getAbsolutePath();
        gameId = "DuoBao";

        gameEngine = new EgretGameEngine();

        if (!UseCustomHotUpdate) {
            // Type 2 leaves both the loader and update URLs empty.
            setLoaderUrl(2);

            HashMap<String, Object> options = getGameOptions();
            gameEngine.game_engine_set_options(options);

            gameEngine.game_engine_set_loading_view(new GameLoadingView(this));
            setInterfaces();
            gameEngine.game_engine_init(this);
            engineInited = true;

            View view = gameEngine.game_engine_get_view();
            setContentView(view);

            startGame();
        } else {
            // On this route no engine view is set here; only the loading image from startGame is
            // added.
            hotUpdate = new HotUpdate(this, gameId);
            hotUpdate.doLoadGame();
            startGame();
        }
        //在app启动时，向微信注册
        api = WXEntryActivity.initWeiXin(this, "YOUR_WECHAT_APP_ID");

    }

    /**
     * Finishes start-up for the hot-update route. It clears the loader URL, keeps the update URL
     * passed in, and repeats the option, interface and init steps of the direct route, without a
     * loading view. setContentView then replaces the activity's content with the engine view.
     */
    public void runGameAfterHotUpdate(String _updateUrl) {
        loaderUrl = "";
        updateUrl = _updateUrl;

        HashMap<String, Object> options = getGameOptions();
        gameEngine.game_engine_set_options(options);

        setInterfaces();
        gameEngine.game_engine_init(this);

        engineInited = true;

        View view = gameEngine.game_engine_get_view();
        setContentView(view);
    }


    private void setInterfaces() {
        // Each name is what the game script calls, and replies go back under another name through
        // callEgretInterface; for example, getScreenSize answers through returnScreenSize.
        gameEngine.setRuntimeInterface("RuntimeInterface", new IRuntimeInterface() {
            @Override
            public void callback(String parameters) {
                Log.d(TAG, parameters);
                gameEngine.callEgretInterface("EgretInterface", "A message from runtime");
            }
        });

        gameEngine.setRuntimeInterface("ExitApp", new IRuntimeInterface() {
            @Override
            public void callback(String parameters) {
                Log.d(TAG, parameters);
                // Stops the engine and finishes the activity before System.exit ends the whole
                // process.
                gameEngine.game_engine_onStop();
                finish();
                System.exit(0);
            }
        });

        gameEngine.setRuntimeInterface("getScreenSize", new IRuntimeInterface() {
            @Override
            public void callback(String parameters) {

                WindowManager wm = instance.getWindowManager();
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);

                int width = dm.widthPixels;
                int height = dm.heightPixels;

                System.out.println("size width: " + width);
                System.out.println("size height: " + height);

                // Example reply for a 1080 by 1920 display: "1080|1920".
                gameEngine.callEgretInterface("returnScreenSize", width + "|" + height);
            }
        });

        gameEngine.setRuntimeInterface("clickPay", new IRuntimeInterface() {
            @Override
            public void callback(String parameters) {
                // Expects at least three comma-separated fields in the order price, attach, trade
                // number; fewer throws, and a comma inside a field shifts the fields after it.
                String[] arr = parameters.split(",");

                String str_price = arr[0];
                String str_attach = arr[1];
                String str_trade_no = arr[2];

                new SendToWX().payReq(str_price, str_attach, str_trade_no);

            }
        });

        gameEngine.setRuntimeInterface("endStartGame", new IRuntimeInterface() {
            @Override
            public void callback(String parameters) {
                Log.e("egret", "xxxxxxxxxxxxxxxx message: ");
                // Hides the loading image added by startGame.
                DuoBao.instance.gameStartEnd();
            }
        });

        gameEngine.setRuntimeInterface("copy", new IRuntimeInterface() {
            @Override
            public void callback(String parameters) {
                try {
                    Log.e("egret", "copy : " + parameters);
                    ClipboardTools.copyTextToClipboard(parameters);
                    // Success is reported only when the copy did not throw; on failure the script
                    // gets no reply.
                    gameEngine.callEgretInterface("copySuccess", parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        gameEngine.setRuntimeInterface("shareLink", new IRuntimeInterface() {
            @Override
            public void callback(String parameter) {
                //123,456,789,0
                String[] arr = parameter.split(",");

                String title = arr[0];
                String desc = arr[1];
                String url = arr[2];
                // The fourth field must parse as an integer; 1 passes true to sendReqLink and any
                // other value passes false, so "Title,Desc,url,1" shares with true.
                int scene = Integer.parseInt(arr[3]);
                if (scene == 1) {
                    SendToWX.sendReqLink(title, desc, url, true);
                } else {
                    SendToWX.sendReqLink(title, desc, url, false);
                }
            }
        });


        gameEngine.setRuntimeInterface("getChannelID", new IRuntimeInterface() {
            @Override
            public void callback(String parameters) {
                // Replies with the fixed CHANNEL_ID field, whatever parameters arrive.
                gameEngine.callEgretInterface("setChannelID", CHANNEL_ID);
            }
        });

        gameEngine.setRuntimeInterface("getDeviceID", new IRuntimeInterface() {
            @Override
            public void callback(String parameters) {
                String uuid = DeviceUtils.getUniqueId(DuoBao.instance);
                gameEngine.callEgretInterface("setDeviceID", uuid);
            }
        });

    }

    private interface IRuntimeInterface {
        void callback(String parameters);
    }

    /**
     * Builds the option map the engine reads at init; loaderUrl and updateUrl come from
     * setLoaderUrl or runGameAfterHotUpdate, which must run before this.
     */
    private HashMap<String, Object> getGameOptions() {
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("egret.runtime.egretRoot", egretRoot);
        options.put("egret.runtime.gameId", gameId);
        options.put("egret.runtime.loaderUrl", loaderUrl);
        options.put("egret.runtime.updateUrl", updateUrl);
        options.put("egret.runtime.publishZip", EGRET_PUBLISH_ZIP);

        return options;
    }

    /**
     * Type 1 loads from jsonUrl, 2 clears both, and any other value loads the bundled publish zip
     * by name; updateUrl is emptied in every case.
     */
    private void setLoaderUrl(int type) {
        switch (type) {
            case 1:
                loaderUrl = jsonUrl;
                updateUrl = "";
                break;
            case 2:
                loaderUrl = "";
                updateUrl = "";
                break;
            default:
                loaderUrl = EGRET_PUBLISH_ZIP;
                updateUrl = "";
                break;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (engineInited) {
            gameEngine.game_engine_onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (engineInited) {
            gameEngine.game_engine_onResume();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is always consumed, even before the engine exists; once the engine is
            // initialised, the script decides what Back does.
            case KeyEvent.KEYCODE_BACK:
                if (engineInited) {
                    gameEngine.callEgretInterface("backButtonPressed", "backButtonPressed");
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);

        }
    }

    /**
     * The WeChat helpers below use api, which is registered at the end of onCreate.
     */
    public static void WeiChatLogin() {
        Log.e("egret", "--------- 测试方法调用 WeiChatLogin");
        Log.d("egret", "--------- 测试方法调用 WeiChatLogin");
        //微信登录
        WXEntryActivity.loginWeixin(DuoBao.instance, api);
    }

    public static void WeiChatShareText(String name) {
        Log.e("egret", "-------  测试方法调用 WeiChatShareText");

        SendToWX.sendReqText(name, false);
    }


    public static void WeiChatShareImg() {
        Log.e("egret", "-------  测试方法调用 WeiChatShareImg");
        SendToWX.sendReqImage();
    }

    public static void WeiChatShareLink(String title, String desc, String url, boolean isFriend) {
        Log.e("egret", "-------  测试方法调用 WeiChatShareLink " + title + " " + desc + " " + url);
        SendToWX.sendReqLink(title, desc, url, isFriend);
    }


    public static void WeiChatPayInterface(String strOpenID, String strPartnerID, String strPrepayID, String strNonceStr, String strTimeSP) {
        SendToWX.WeiChatPayInterface(strOpenID, strPartnerID, strPrepayID, strNonceStr, strTimeSP);
    }


    public ImageView image;
    public ProgressBar m_processBar;
    public TextView txt;

    /**
     * Overlays a centred loading image on whatever content is already set; gameStartEnd later
     * hides it, so startGame must run first or image is still null there.
     */
    public void startGame() {

        WindowManager wm = instance.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // 图片
        final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // 加载图片
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.loading);
        addContentView(image, params);
    }

    public void gameStartEnd() {
        //游戏启动完毕
        System.out.println("gameStartEnd=======1===========游戏启动完毕");
        System.out.println("gameStartEnd=======2===========游戏启动完毕");
        System.out.println("gameStartEnd=======3===========游戏启动完毕");

        // Made invisible rather than removed, so the view stays in the hierarchy.
        image.setVisibility(View.GONE);//隐藏激活页面

    }

    //得到服务器端最新版本数字
    public String getServerVer() {
        // Returns an empty string when the fetch fails or the JSON lacks android_ver, because both
        // exceptions are caught here.
        String jsonInfo = getGameJson();
        String _ver = "";
        try {
            JSONObject jsonObj = new JSONObject(jsonInfo);
            _ver = jsonObj.getString("android_ver");
        } catch (Exception e) {
            Log.i("", "Exception " + e.toString());
        }
        return _ver;
    }

    //得到游戏相关的json数据
    public String getGameJson() {
        // Runs the HTTP request synchronously on the calling thread and returns an empty string on
        // any failure.
        String jsonInfo = "";
        try {
            HttpClient getClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(this.jsonUrl);
            HttpResponse response = getClient.execute(request);

            // Any status other than 200 leaves the result empty.
            if (response.getStatusLine().getStatusCode() == 200) {
                Log.i("", "请求服务器端成功");
                InputStream inputStream = response.getEntity().getContent();
                InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
                // Decodes as UTF-8 and appends one character at a time until the reader reports
                // end of stream.
                int result = reader.read();
                while (result != -1) {
                    jsonInfo += (char) result;
                    result = reader.read();
                }
                inputStream.close();
            } else {
                Log.i("", "请求服务器端失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("", "Exception");
        }
        Log.d("", "[" + jsonInfo + "]");
        return jsonInfo;
    }

}
