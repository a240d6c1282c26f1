// Part of the stand-in for the app's HTTP backend: the answer envelope of the app's parsers
// ("result" as a string, "tag" the message shown to the user, the payload beside them).
import java.text.SimpleDateFormat;
import java.util.*;

final class Api {
    private Api() {}

    interface Handler {
        Map<String, Object> handle(Req r) throws Exception;
    }

    /** A refused call: its code goes to "result" and its message to "tag". */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String tag) {
            super(tag);
            this.code = code;
        }
    }

    static Fail fail(String tag) {
        return new Fail("0", tag);
    }

    /** An ordered map from alternating keys and values. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> answer(String code, String tag, Object... kv) {
        Map<String, Object> m = map("result", code, "tag", tag);
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> ok(String tag, Object... kv) {
        return answer("1", tag, kv);
    }

    static String money(long cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    static long cents(String amount) {
        try {
            return Math.round(Double.parseDouble(amount.trim()) * 100);
        } catch (NumberFormatException e) {
            throw fail("金额不正确");
        }
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** One page of a list, 1-based. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static Map<String, Object> pageInfo(List<?> all, int page, int size, String key, Object rows) {
        return map("pageSize", size, "pageNumber", page, "totalRow", all.size(),
                "totalPage", (all.size() + size - 1) / size, key, rows);
    }
}
