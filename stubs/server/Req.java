// Part of the stand-in for the app's HTTP backend: one request's parameters, from the query
// string, a url-encoded body or a multipart body (files kept apart), each RSA-decrypted when the
// app encrypted it; and the session check on token + tokenUserId.
import com.sun.net.httpserver.HttpExchange;
import java.io.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class Req {
    final HttpExchange ex;
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, String> fileNames = new HashMap<>();

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            form(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void form(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void put(String name, String value) {
        params.put(name, Crypto.open(value));
    }

    private void multipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2; // after the boundary and its CRLF
            int next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2); // minus the CRLF before the boundary
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                files.put(name, data);
                fileNames.put(name, fileName);
            } else if (name != null) {
                put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The parameter, decrypted, or "" when not sent. */
    String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** The first of the names that was sent. */
    String any(String... names) {
        for (String n : names) if (!get(n).isEmpty()) return get(n);
        return "";
    }

    int num(String name, int def) {
        try {
            return Integer.parseInt(get(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    boolean has(String name) {
        return params.containsKey(name);
    }

    /** The caller's account: token and tokenUserId must match a logged-in user. */
    Store.User me() {
        String token = get("token");
        if (token.isEmpty()) throw new Api.Fail("302", "请先登录");
        Store.User u = Store.userById(get("tokenUserId"));
        if (u == null) u = Store.userByToken(token);
        if (u == null || !token.equals(u.token)) throw new Api.Fail("301", "登录已失效，请重新登录");
        return u;
    }

    /** A user named by a parameter (an encrypted userId), or a failure. */
    Store.User user(String name) {
        Store.User u = Store.userById(get(name));
        if (u == null) throw Api.fail("用户不存在");
        return u;
    }
}
