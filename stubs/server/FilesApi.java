// Part of the stand-in for the app's HTTP backend: uploaded files (kept under the log
// directory, served back at /backji/files/...), the avatar and group head uploads, and the
// app's version info (gmall/appInfo): the release on offer is the manifest's versionName, or the
// -Dstubs.appVersion given at start, or one staged for a single user by the stand-in's own test
// hook stub-test/release (not an endpoint of the app). Each release's package is a file under
// files/apk/ (stand-in bytes, not an installable APK).
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

final class FilesApi {
    private FilesApi() {}

    static Path dir;

    static void routes(Map<String, Api.Handler> r) {
        r.put("spacephoto/uploadFileGroupHead", FilesApi::groupHead);
        r.put("spacephoto/uploadFileMoreHead", FilesApi::userHead);
        r.put("gmall/appInfo", FilesApi::appInfo);
        r.put("stub-test/release", FilesApi::stageRelease);
    }

    /** userId -> {version, is_auto_download} of the release staged for that user. */
    private static final Map<String, String[]> staged = new HashMap<>();

    /** Stores an upload and returns its server-absolute path. */
    static String save(String folder, String name, byte[] data) throws IOException {
        String ext = name != null && name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String file = Crypto.randomHex(8) + ext;
        Files.createDirectories(dir.resolve(folder));
        Files.write(dir.resolve(folder).resolve(file), data);
        return BackendServer.CONTEXT + "files/" + folder + "/" + file;
    }

    static void download(HttpExchange ex, String rel) throws IOException {
        Path f = dir.resolve(rel).normalize();
        if (!f.startsWith(dir.normalize()) || !Files.isRegularFile(f)) {
            BackendServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(f);
        BackendServer.send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
    }

    static Map<String, Object> groupHead(Req r) throws IOException {
        Store.User me = r.me();
        byte[] file = r.files.get("file");
        if (file == null) throw Api.fail("没有收到图片");
        for (Store.Group g : Store.groups) {
            if (g.roomName.equals(r.get("groupName"))) {
                if (!g.adminUserId.equals(me.userId)) throw Api.fail("只有群主可以修改群头像");
                g.head = save("head", r.fileNames.get("file"), file);
                return Api.ok("上传完成:" + g.head);
            }
        }
        throw Api.fail("群不存在");
    }

    static Map<String, Object> userHead(Req r) throws IOException {
        Store.User me = r.me();
        if (r.files.isEmpty()) throw Api.fail("没有收到图片");
        String key = r.files.keySet().iterator().next();
        me.info.put("userHead", save("head", r.fileNames.get(key), r.files.get(key)));
        return Api.ok("上传完成:" + me.s("userHead"));
    }

    /**
     * TEST-ONLY, not part of the app's backend: offers release version (force "1": a forced
     * update) to userId alone, so a test sees an update that no other user is offered.
     */
    static Map<String, Object> stageRelease(Req r) {
        Store.User u = r.user("userId");
        if (!r.get("version").matches("[0-9A-Za-z.]+")) throw Api.fail("版本号不正确");
        staged.put(u.userId, new String[] {r.get("version"), r.get("force").equals("1") ? "1" : "0"});
        return Api.ok("staged");
    }

    /** The release on offer to the caller, and its package under files/apk/ (written on first offer). */
    static Map<String, Object> appInfo(Req r) throws IOException {
        Store.User me = r.get("token").isEmpty() ? null : Store.userByToken(r.get("token"));
        String[] release = me == null ? null : staged.get(me.userId);
        if (release == null) {
            String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("android:versionName=\"([^\"]*)\"").matcher(manifest);
            release = new String[] {System.getProperty("stubs.appVersion", m.find() ? m.group(1) : ""), "0"};
        }
        String version = release[0];
        Path apk = dir.resolve("apk").resolve("gaixuntong-" + version + ".apk");
        if (!Files.exists(apk)) {
            Files.createDirectories(apk.getParent());
            byte[] body = new byte[256 * 1024];
            byte[] line = ("stand-in package of release " + version + "\n").getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < body.length; i++) body[i] = line[i % line.length];
            Files.write(apk, body);
        }
        return Api.ok("", "data", Api.map("response", Api.map("version", version,
                "url", "http://www.im-server.example:8080" + BackendServer.CONTEXT + "files/apk/" + apk.getFileName(),
                "is_auto_download", release[1], "mobile_log", "新版本 " + version)));
    }
}
