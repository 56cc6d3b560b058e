// Stand-in for the game's update server and the WeChat pay server, on a loopback port chosen at start.
// Update server: serves the files under its root folder (egret.json, the code zip) by path.
// Pay server: GET /order?price=&attach=&trade_no= makes a new order for them; it never reports a payment.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Binds port 0 on loopback so the system picks a free port, which url() reads back to build
 * addresses, and serves from construction until stop(). The order handler only checks that price,
 * attach and trade_no are present, then ignores their values: each reply holds fixed app and
 * partner ids, fresh random ids, and an uppercase MD5 sign over the sorted fields plus a fixed
 * key.
 */
public class StandInServer {
    public static final String APP_ID = "wx-standin-app";
    public static final String PARTNER_ID = "1900000109";
    private static final String SIGN_KEY = "standin-sign-key";

    private final HttpServer server;

    public StandInServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        });
        server.createContext("/order", exchange -> {
            TreeMap<String, String> query = new TreeMap<String, String>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", "UTF-8"));
            }
            if (!query.keySet().containsAll(Arrays.asList("price", "attach", "trade_no"))) {
                reply(exchange, 400, new byte[0]);
                return;
            }
            reply(exchange, 200, order().getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private static String order() {
        TreeMap<String, String> order = new TreeMap<String, String>();
        order.put("appid", APP_ID);
        order.put("partnerid", PARTNER_ID);
        order.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        order.put("noncestr", UUID.randomUUID().toString().substring(0, 16));
        order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        order.put("package", "Sign=WXPay");
        StringBuilder signed = new StringBuilder();
        StringBuilder json = new StringBuilder();
        for (String key : order.keySet()) {
            signed.append(key).append('=').append(order.get(key)).append('&');
            json.append(json.length() == 0 ? "{" : ",").append('"').append(key).append("\":\"").append(order.get(key)).append('"');
        }
        return json.append(",\"sign\":\"").append(md5(signed + "key=" + SIGN_KEY)).append("\"}").toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
