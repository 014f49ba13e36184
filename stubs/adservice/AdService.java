/*
 * Stand-in for the ad service at DataDefines.URL_KEY (http://ads.example/api/advertise), which is not
 * part of this project. A plain JDK program, run as
 *
 *     java stubs/adservice/AdService.java <ads.json> [port]      (port 80 by default)
 *
 * with ads.example resolving to this machine (hosts line "127.0.0.1 ads.example").
 * POST /api/advertise takes {"publisher_app", "locale", "dpi"} as JSON and answers with the JSON array
 * in <ads.json> ({"advertised_app", "text", "image"} each; the file is read on every request). An
 * "image" that names a file beside <ads.json> is answered as http://<Host>/images/<name>, and
 * GET /images/<name> serves that file. Each request is logged on stdout.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdService {

    private static final Pattern IMAGE = Pattern.compile("(\"image\"\\s*:\\s*\")([\\w.-]+)(\")");
    private static final Pattern NAME = Pattern.compile("[\\w.-]+");
    private static final String[] KEYS = {"publisher_app", "locale", "dpi"};

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java AdService.java <ads.json> [port]");
            System.exit(2);
        }
        final Path ads = Paths.get(args[0]).toAbsolutePath();
        final Path dir = ads.getParent();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;

        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/api/advertise", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            log(ex, body);
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (String key : KEYS) {
                if (!body.contains("\"" + key + "\"")) {
                    send(ex, 400, "text/plain", ("missing " + key + "\n").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Matcher m = IMAGE.matcher(new String(Files.readAllBytes(ads), StandardCharsets.UTF_8));
            StringBuffer out = new StringBuffer();
            while (m.find()) {
                String url = "http://" + host + "/images/" + m.group(2);
                m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) + url + m.group(3)));
            }
            m.appendTail(out);
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/images/", ex -> {
            log(ex, "");
            String name = ex.getRequestURI().getPath().substring("/images/".length());
            Path file = dir.resolve(name);
            if (!NAME.matcher(name).matches() || !Files.isRegularFile(file)) {
                send(ex, 404, "text/plain", "no such image\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream",
                    Files.readAllBytes(file));
        });
        server.start();
        System.out.println("AdService listening on port " + port + " with " + ads);
    }

    private static synchronized void log(HttpExchange ex, String body) {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        System.out.flush();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
