package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server (dxxt/api.php) - the JDI protocol - and for the hosts that serve
 * its pictures, voices, videos and the update package (www.app-host.example,
 * www.campus-app.example, www.media-host.example, ...). The app reaches it through the JVM settings
 * http.proxyHost=127.0.0.1 / http.proxyPort=getPort(): every plain-HTTP request arrives with its
 * absolute URI, and every host is answered the same way.
 * <p>
 * {@code .../api.php?_C=<C>&_A=<A>} runs the action (see {@link Actions}) and answers
 * {"code":0,"msg":"...","data":...}; a refused action answers a non-zero code and a Chinese msg.
 * A GET of another path returns an uploaded file, or for a seeded picture path a generated PNG.
 * Data comes from the classpath resource /seed.json (or the file named by main's second argument)
 * and what the app posts is kept in memory while the server runs.
 * <p>
 * Seeded accounts (password 123456 for all; login sends phone, password and school):
 * school 1 东华理工大学 - 13800000001 张伟 (tag 1, the test user: friends, circles, courses and
 * messages of flags 0, 1 and 2), 13800000002 李娜 (tag 0: must change the password after login),
 * 张伟's friends 13800000003 王芳, 13800000004 陈静, 13800000005 赵磊, 13800000006 孙丽 (not
 * followed), 13800000007 黄涛 (pending friend request to 张伟), 13800000009 杨帆 (no friend of 张伟);
 * school 2 江西师范大学 - 13900000001 刘洋 (张伟's friend).
 * <p>
 * Start: {@code java -cp <classes>:fastjson.jar stubserver.AppServer [port] [seed.json]}.
 */
public class AppServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Actions actions;

    private AppServer(int port, Store store) throws IOException {
        this.store = store;
        this.actions = new Actions(store);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts a server on port (0: any free port) with the seed from the classpath resource /seed.json. */
    public static AppServer start(int port) {
        InputStream seed = AppServer.class.getResourceAsStream("/seed.json");
        if (seed == null) {
            throw new IllegalStateException("seed.json is not on the classpath");
        }
        try {
            return new AppServer(port, Store.load(seed));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a server with the seed read from a file. */
    public static AppServer start(int port, String seedFile) {
        try {
            return new AppServer(port, Store.load(new java.io.FileInputStream(seedFile)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** args[0]: port (default 8080), args[1]: seed file (default: seed.json on the classpath). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AppServer appServer = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("AppServer listening on 127.0.0.1:" + appServer.getPort()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + appServer.getPort() + ")");
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request;
        try {
            request = new Request(exchange);
        } catch (IOException e) {
            sendJson(exchange, envelope(ApiException.FAILED, "请求读取失败", null));
            return;
        }
        if (request.path.endsWith("/api.php")) {
            sendJson(exchange, runAction(request));
            return;
        }
        byte[] file;
        synchronized (store) {
            file = store.fileAt(request.path);
        }
        if (file == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(UTF8));
        } else {
            send(exchange, 200, Store.contentType(request.path), file);
        }
    }

    private String runAction(Request request) {
        String c = request.get("_C", "");
        String a = request.get("_A", "");
        try {
            Object data;
            synchronized (store) {
                data = actions.run(c, a, request);
            }
            return envelope(0, "成功", data);
        } catch (ApiException e) {
            return envelope(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(ApiException.FAILED, "服务器错误：" + e, null);
        }
    }

    private static String envelope(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", data == null ? "" : data);
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(UTF8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equalsIgnoreCase("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
