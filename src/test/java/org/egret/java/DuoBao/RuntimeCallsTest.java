/*
 * Calls DuoBao's runtime interfaces the way the game does, by name through engine.callRuntime, and
 * reads the app's replies from engine.received, keyed by reply name. The last tests cover the
 * splash, the back key and pause handling. Every test runs after version 1 is published and the
 * app is launched.
 */
package org.egret.java.DuoBao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Each runtime interface as the game calls it, after DuoBao was launched. */
public class RuntimeCallsTest extends AppTest {
    @Before
    public void launchTheGame() throws Exception {
        publish("1");
        launch();
    }

    @Test
    public void runtimeInterfaceAnswers() throws Exception {
        engine.callRuntime("RuntimeInterface", "hello");
        // For "hello", the reply arrives under EgretInterface rather than under the name that was
        // called.
        assertEquals("A message from runtime", engine.received.get("EgretInterface"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void screenSizeIsTheDisplays() throws Exception {
        engine.callRuntime("getScreenSize", "");
        assertEquals("360|640", engine.received.get("returnScreenSize"));
    }

    @Test
    public void channelId() throws Exception {
        engine.callRuntime("getChannelID", "");
        assertEquals("100009", engine.received.get("setChannelID"));
    }

    @Test
    public void deviceIdStaysTheSame() throws Exception {
        engine.callRuntime("getDeviceID", "");
        String first = engine.received.get("setDeviceID");
        engine.callRuntime("getDeviceID", "");
        // 36 characters is the length of a UUID's string form, and the second call must return the
        // stored id, not a new one.
        assertEquals(36, first.length());
        assertEquals(first, engine.received.get("setDeviceID"));
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        ClipboardTools.clipboard = null; // no copy yet in this process
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("data", "code from a message"));
        // Text that another source put on the clipboard must be readable before the game has
        // copied anything.
        assertEquals("code from a message", ClipboardTools.getTextFromClipboard());
        engine.callRuntime("copy", "invite code 8812");
        assertEquals("invite code 8812", ClipboardTools.getTextFromClipboard());
        assertEquals("invite code 8812", engine.received.get("copySuccess"));
    }

    @Test
    public void endStartGameHidesTheSplash() throws Exception {
        engine.callRuntime("endStartGame", "");
        assertEquals(View.GONE, app.image.getVisibility());
    }

    @Test
    public void backKeyGoesToTheGame() {
        // onKeyDown returning true while the activity is not finishing means back is consumed and
        // forwarded to the game instead of closing the app.
        assertTrue(app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("backButtonPressed", engine.received.get("backButtonPressed"));
        assertFalse(app.isFinishing());
    }

    @Test
    public void pauseAndResumeReachTheEngine() {
        controller.pause();
        assertFalse(engine.running);
        controller.resume();
        assertTrue(engine.running);
    }
}
