/*
 * AdServer -- a plain stand-in for the ad service that the game's ad client (package ads) calls.
 * The real service can't be had, so this program answers the client instead: the ad POST gets one
 * ad in the service's binary format, the ad's icon is served on GET, and the POST to the click URL
 * gets a 302. It is not the real service and has no error modes.
 *
 * Run: java stubs/AdServer.java PORT
 * The game reaches it through the JVM proxy setting -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT,
 * so requests arrive with the absolute URL in their request line.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

public class AdServer {
    static final String HOST = "http://ads.example";
    static final String ICON_PATH = "/i/icon.png";
    static final String CLICK_PATH = "/c/1";
    static final String TITLE = "Stand-in ad: tap here";
    /** The ad type the client opens a link for on a click (1, 2, 6 and 9 do). */
    static final int TYPE = 1;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        final byte[] icon = icon();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            System.out.println(method + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            if (method.equals("POST") && (path.equals("/j/p1") || path.equals("/t/test"))) {
                send(exchange, 200, ad());
            } else if (path.equals(ICON_PATH)) {
                send(exchange, 200, icon);
            } else if (method.equals("POST") && path.equals(CLICK_PATH)) {
                exchange.getResponseHeaders().set("Location", HOST + "/landing");
                send(exchange, 302, new byte[0]);
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("AdServer listening on 127.0.0.1:" + port);
    }

    /** A 6-byte header, then entries of a tag byte, a big-endian length and UTF-8 text. */
    static byte[] ad() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {20, 10, 1, 20, 0, 3});
        entry(out, -6, TITLE);
        entry(out, -5, HOST + ICON_PATH);
        entry(out, TYPE, HOST + CLICK_PATH);
        return bytes.toByteArray();
    }

    static void entry(DataOutputStream out, int tag, String text) throws IOException {
        byte[] utf8 = text.getBytes("UTF-8");
        out.writeByte(tag);
        out.writeShort(utf8.length);
        out.write(utf8);
    }

    /** A plain single-colour 24x24 PNG, well under the client's 5 KB cache limit. */
    static byte[] icon() throws IOException {
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 24; y++) {
                image.setRGB(x, y, 0xFFA500);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
