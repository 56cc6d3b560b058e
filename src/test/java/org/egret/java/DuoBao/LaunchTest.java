/*
 * Launches DuoBao against versions published on the test server and checks the hot update and
 * startup. The archive must be downloaded once per version, and the engine must get its options
 * and its view under the splash. A stopped server or a failed download must leave an empty update
 * url.
 */
package org.egret.java.DuoBao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class LaunchTest extends AppTest {
    @Test
    public void launchUpdatesTheCodeAndStartsTheGameUnderTheSplash() throws Exception {
        publish("2");
        launch();

        // publish served "code of 2" in game_code_2.zip, so matching text shows HotUpdate copied
        // that file to installed("2").
        assertEquals("code of 2", new String(Files.readAllBytes(installed("2").toPath()), "UTF-8"));
        assertEquals(app.getFilesDir() + "/egret", engine.options.get("egret.runtime.egretRoot"));
        assertEquals("DuoBao", engine.options.get("egret.runtime.gameId"));
        assertEquals("", engine.options.get("egret.runtime.loaderUrl"));
        assertEquals(server.url("/update/"), engine.options.get("egret.runtime.updateUrl"));
        assertEquals("game_code_0123456789.zip", engine.options.get("egret.runtime.publishZip"));
        assertTrue(engine.running);
        ViewGroup content = app.findViewById(android.R.id.content);
        // The engine's view is the content frame's first child, and the splash image sits above it
        // as the second.
        assertSame(engine.game_engine_get_view(), content.getChildAt(0));
        assertSame(app.image, content.getChildAt(1));
        assertEquals(View.VISIBLE, app.image.getVisibility());
        assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(app.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertNotNull(DuoBao.api);
    }

    @Test
    public void theSameVersionIsDownloadedOnce() throws Exception {
        publish("3");
        launch();
        // The second launch must not undo the delete: the stored version 3 equals the server's, so
        // nothing is downloaded, yet update_url is still passed on.
        assertTrue(installed("3").delete());
        launch();
        assertFalse(installed("3").exists());
        assertEquals(server.url("/update/"), engine.options.get("egret.runtime.updateUrl"));
    }

    @Test
    public void withTheServerDownTheInstalledGameStarts() {
        server.stop();
        launch();
        assertEquals("", engine.options.get("egret.runtime.updateUrl"));
        assertTrue(engine.running);
        assertSame(engine.game_engine_get_view(), ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void aFailedDownloadIsNotRecordedAndComesAgain() throws Exception {
        publish("4");
        // Removing the zip leaves egret.json naming a file the server cannot serve, so the
        // download fails and version 4 stays unrecorded. Publishing again lets the next launch
        // fetch it.
        assertTrue(new File(serverRoot.getRoot(), "game_code_4.zip").delete());
        launch();
        assertEquals("", engine.options.get("egret.runtime.updateUrl"));
        assertFalse(installed("4").exists());

        publish("4");
        launch();
        assertTrue(installed("4").exists());
    }
}
