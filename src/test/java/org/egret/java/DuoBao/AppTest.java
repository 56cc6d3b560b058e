/*
 * Before each test, a new StandInServer serves files from a fresh temporary folder, and
 * DuoBao.jsonUrl and SendToWX.payUrl are pointed at it. After each test, the server stops. The
 * helpers let subclasses publish code, launch the app and locate an installed archive at the path
 * HotUpdate writes to.
 */
package org.egret.java.DuoBao;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.egret.java.DuoBao.wxapi.SendToWX;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/** Points the app at the stand-in update and pay servers, and launches DuoBao as Android does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder serverRoot = new TemporaryFolder();
    protected StandInServer server;
    protected ActivityController<DuoBao> controller;
    protected DuoBao app;
    protected EgretGameEngine engine;

    @Before
    public void startServers() throws IOException {
        server = new StandInServer(serverRoot.getRoot());
        DuoBao.jsonUrl = server.url("/egret.json");
        SendToWX.payUrl = server.url("/order");
    }

    @After
    public void stopServers() {
        server.stop();
    }

    /** Puts a version of the game's code on the update server. */
    protected void publish(String version) throws IOException {
        String zip = "game_code_" + version + ".zip";
        serve(zip, "code of " + version);
        // For version "2", this serves game_code_2.zip containing "code of 2", plus an egret.json
        // with android_ver "2", a code_url pointing at that zip and an update_url pointing at
        // /update/.
        serve("egret.json", "{\"android_ver\":\"" + version + "\",\"code_url\":\"" + server.url("/" + zip)
                + "\",\"update_url\":\"" + server.url("/update/") + "\"}");
    }

    protected void serve(String path, String content) throws IOException {
        Files.write(new File(serverRoot.getRoot(), path).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    protected DuoBao launch() {
        controller = Robolectric.buildActivity(DuoBao.class).setup();
        app = controller.get();
        // EgretGameEngine.current holds the engine made last, so it is read right after setup.
        engine = EgretGameEngine.current;
        return app;
    }

    protected File installed(String version) {
        // egret/DuoBao matches HotUpdate's egret/<gameId> folder, and the file name is the code
        // url's last segment.
        return new File(app.getFilesDir(), "egret/DuoBao/game_code_" + version + ".zip");
    }
}
