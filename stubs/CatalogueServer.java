/*
 * Stand-in for the store's catalogue and download server, which can't be had here. It serves the
 * .apk files of one folder: GET /apps.json lists them as the app reads its catalogue (name,
 * url_down, ico, size), and GET /NAME serves a file's bytes. Not part of the app.
 *
 *   java stubs/CatalogueServer.java FOLDER [PORT]     (port 8080 by default)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

public class CatalogueServer {

    private final File folder;
    private final HttpServer server;

    /** Port 0 takes a free one. */
    public CatalogueServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), StandardCharsets.UTF_8);
        byte[] body;
        if (name.equals("apps.json")) {
            body = catalogue().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            File file = new File(folder, name);
            if (name.isEmpty() || name.contains("/") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Built anew at each request from the folder's .apk files. */
    private String catalogue() {
        File[] apks = folder.listFiles((dir, n) -> n.endsWith(".apk"));
        if (apks == null) apks = new File[0];
        Arrays.sort(apks);
        StringBuilder json = new StringBuilder("[");
        for (File apk : apks) {
            String name = apk.getName().substring(0, apk.getName().length() - 4);
            String ico = new File(folder, name + ".png").isFile() ? url(name + ".png") : "";
            if (json.length() > 1) json.append(',');
            json.append("{\"name\":").append(quote(name))
                    .append(",\"url_down\":").append(quote(url(apk.getName())))
                    .append(",\"ico\":").append(quote(ico))
                    .append(",\"size\":").append(quote(size(apk.length()))).append('}');
        }
        return json.append(']').toString();
    }

    private String url(String fileName) {
        return baseUrl() + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Megabytes as a bare number ("12.5"), smaller files in KB ("340KB"). */
    private static String size(long bytes) {
        if (bytes >= 1024 * 1024) return String.format(Locale.US, "%.1f", bytes / (1024.0 * 1024));
        return (bytes + 1023) / 1024 + "KB";
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws IOException {
        CatalogueServer server = new CatalogueServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Catalogue at " + server.baseUrl() + "apps.json");
    }
}
