/*
 * Brings the installed game code up to the version the server announces, then starts the game.
 * doLoadGame runs update on a worker thread and joins it, so runGameAfterHotUpdate gets the url
 * only after update has returned. update downloads the code archive only when the server version
 * differs from the one stored under gameId. download writes the archive to a partial file and then
 * renames it.
 */
package org.egret.java.DuoBao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HotUpdate {
    private static final String TAG = "HotUpdate";

    private final DuoBao activity;
    private final String gameId;

    public HotUpdate(DuoBao activity, String gameId) {
        this.activity = activity;
        this.gameId = gameId;
    }

    // brings the game's code up to the server's version, then starts the game
    public void doLoadGame() {
        // A one-element array lets the Runnable hand back its result, and join makes the worker's
        // write visible here.
        final String[] updateUrl = {""};
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                updateUrl[0] = update();
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        activity.runGameAfterHotUpdate(updateUrl[0]);
    }

    // network, so off the main thread: gives the update url, or "" when the installed game is to run as it is
    private String update() {
        try {
            String serverVer = activity.getServerVer();
            JSONObject json = new JSONObject(activity.getGameJson());
            SharedPreferences prefs = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // A missing stored version reads as null, which a non-null serverVer never equals, so
            // the first launch always attempts the download.
            if (!serverVer.equals(prefs.getString(gameId, null))) {
                Log.i(TAG, "updating " + gameId + " to " + serverVer);
                download(json.getString("code_url"), new File(activity.getFilesDir(), "egret/" + gameId));
                // The version is stored only after download returned, so a failed download leaves
                // the old version and is tried again on the next launch.
                prefs.edit().putString(gameId, serverVer).commit();
            }
            return json.getString("update_url");
        } catch (Exception e) {
            Log.e(TAG, "no update, starting the installed game", e);
            return "";
        }
    }

    private static void download(String url, File dir) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) {
            throw new IOException(url + ": " + connection.getResponseCode());
        }
        dir.mkdirs();
        File part = new File(dir, "download.part");
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        // The final name is the url's last segment, so .../game_code_2.zip gives game_code_2.zip,
        // and that name appears only once the copy loop has finished.
        if (!part.renameTo(new File(dir, url.substring(url.lastIndexOf('/') + 1)))) {
            throw new IOException("cannot install " + url);
        }
    }
}
