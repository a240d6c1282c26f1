// Stand-in for the app's HTTP backend (Config.APP_PATH, http://www.im-server.example:8080/backji):
// a small working replacement on 127.0.0.1:8080 with the JDK's HTTP server, keeping its state in
// memory for the run. Started by stubs/start from the repository root.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;

public final class BackendServer {
    static final String CONTEXT = "/backji/";
    static final Map<String, Api.Handler> ROUTES = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Path logDir = Paths.get(System.getProperty("stubs.logDir", "target/stubs"));
        Files.createDirectories(logDir);
        Sms.log = logDir.resolve("sms.log");
        Files.deleteIfExists(Sms.log);
        Files.createFile(Sms.log);
        FilesApi.dir = logDir.resolve("files");
        Crypto.loadKey(Paths.get(System.getProperty("stubs.privateKey", "stubs/server/rsa_private_key.pem")));
        Xmpp.config = System.getProperty("stubs.prosodyConfig", "stubs/prosody.cfg.lua");
        Accounts.routes(ROUTES);
        Contacts.routes(ROUTES);
        Groups.routes(ROUTES);
        Dynamics.routes(ROUTES);
        Envelopes.routes(ROUTES);
        FilesApi.routes(ROUTES);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext(CONTEXT, BackendServer::serve);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("backend stand-in listening on http://127.0.0.1:8080" + CONTEXT);
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
        try {
            if (path.startsWith("files/")) {
                FilesApi.download(ex, path.substring(6));
                return;
            }
            Api.Handler h = ROUTES.get(path);
            if (h == null) {
                send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req(ex);
            Map<String, Object> answer;
            try {
                synchronized (Store.class) {
                    answer = h.handle(r);
                }
            } catch (Api.Fail f) {
                answer = Api.answer(f.code, f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                answer = Api.answer("0", "服务器错误: " + e);
            }
            System.out.println(ex.getRequestMethod() + " /" + path + " -> " + answer.get("result") + " " + answer.get("tag"));
            send(ex, 200, "application/json;charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
