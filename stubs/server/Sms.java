// Part of the stand-in for the app's HTTP backend: the SMS gateway. Each code is made here, kept
// for the run and written to the log (stdout and <log dir>/sms.log, one line
// "SMS <mobile> <code>"), where a person or a test reads it; nothing is sent to a phone.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

final class Sms {
    private Sms() {}

    static Path log;
    /** mobile -> {code, userId} */
    private static final Map<String, String[]> codes = new HashMap<>();

    static void send(String mobile, String userId) throws IOException {
        if (!mobile.matches("\\+?[0-9]{5,15}")) throw Api.fail("手机号码不正确");
        String code = String.format("%06d", Crypto.RANDOM.nextInt(1000000));
        codes.put(mobile, new String[] {code, userId});
        String line = "SMS " + mobile + " " + code + "\n";
        System.out.print(line);
        Files.write(log, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Uses up the code sent to that mobile; a wrong or unknown code fails the call. */
    static void check(String mobile, String code) {
        String[] sent = codes.get(mobile);
        if (sent == null || !sent[0].equals(code)) throw Api.fail("验证码错误");
        codes.remove(mobile);
    }
}
