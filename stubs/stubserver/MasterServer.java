// Stands in for the app's backend (the master client's server, which can't be had): JDK HttpServer on loopback.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The backend stand-in: answers every ServerUrls endpoint (same paths, listed in Api.register; it
 * does not load ServerUrls itself, so the app may set its base URL after the server has started)
 * from an in-memory store ({@link Store}, seeded from /stubserver/seed.json), and serves uploaded
 * and seeded images under the image URL prefixes (img/kind/name).
 * Run alone: {@code java stubserver.MasterServer [port]} (default 8686).
 */
public class MasterServer {

    /** One request: form or multipart fields, uploaded files, and the base URL it came in on. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<Upload>> files = new HashMap<>();
        String base;
    }

    static class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** The JSON envelope model.BaseResponseData parses. */
    static class Reply {
        final boolean success;
        final String message;
        final Object model;

        Reply(boolean success, String message, Object model) {
            this.success = success;
            this.message = message;
            this.model = model;
        }
    }

    interface Handler {
        Reply handle(Req req);
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();

    private MasterServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
        new Api(store).register(routes);
    }

    public static MasterServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
                Thread thread = new Thread(runnable, "stubserver");
                thread.setDaemon(true); // the server's own dispatcher thread keeps main() alive
                return thread;
            });
            MasterServer server = new MasterServer(http, executor, Store.load());
            http.createContext("/", server::serve);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8686;
        MasterServer server = start(port);
        System.out.println("Master server stand-in listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("img/")) {
                Store.Image image;
                synchronized (store) {
                    image = store.files.get(path.substring("img/".length()));
                }
                if (image == null) {
                    send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, image.contentType, image.data);
                }
                return;
            }
            if (path.startsWith("page/")) {
                String page;
                synchronized (store) {
                    page = store.pages.get(path.substring("page/".length()));
                }
                if (page == null) {
                    send(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (path.startsWith("download/")) {
                byte[] apk = null;
                synchronized (store) {
                    for (Store.Version v : store.versions) {
                        if (path.equals("download/" + v.file)) {
                            apk = releasePackage(v);
                        }
                    }
                }
                if (apk == null) {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/vnd.android.package-archive", apk);
                }
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                send(exchange, 404, "text/plain", ("unknown endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = parse(exchange);
            Reply reply;
            synchronized (store) {
                try {
                    reply = handler.handle(req);
                } catch (Api.Fail fail) {
                    reply = new Reply(false, fail.getMessage(), null);
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The release's package file: a zip archive (as an APK is) holding the version it carries. */
    private static byte[] releasePackage(Store.Version version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Only this one entry is written, with no manifest, compiled classes or signature, so
            // Android's package installer would refuse the file, unlike a real APK.
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.version.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Req parse(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, boundary(type), req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** name=value pairs; the app sends one field under an empty name ("=value"), kept under "". */
    private static void parseForm(String text, Map<String, String> params) throws UnsupportedEncodingException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                return part.substring("boundary=".length());
            }
        }
        throw new Api.Fail("multipart body without boundary");
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    List<Upload> list = req.files.get(name);
                    if (list == null) {
                        list = new ArrayList<>();
                        req.files.put(name, list);
                    }
                    list.add(new Upload(fileName, data));
                } else {
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    /** A quoted attribute of the Content-Disposition line, e.g. name="file". */
    private static String headerValue(String headers, String attribute) {
        String key = " " + attribute + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            return null;
        }
        int start = i + key.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
