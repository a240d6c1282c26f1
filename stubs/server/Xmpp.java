// Part of the stand-in for the app's HTTP backend: makes each registered user's XMPP account in
// the prosody started by stubs/start, on Config.XMPP_SERVER (the app's domain) and xmpp-server.example.
import java.util.concurrent.TimeUnit;

final class Xmpp {
    private Xmpp() {}

    static final String[] DOMAINS = {"xmpp-server.example", "www.im-server.example"};
    static String config = "stubs/prosody.cfg.lua";

    static void register(String user, String password) throws Exception {
        for (String domain : DOMAINS) {
            Process p = new ProcessBuilder("prosodyctl", "--config", config, "register", user, domain, password)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) {
                p.destroy();
                throw Api.fail("聊天账号创建失败");
            }
        }
    }
}
