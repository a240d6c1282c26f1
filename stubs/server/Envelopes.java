// Part of the stand-in for the app's HTTP backend: red envelopes, paid from and into the
// wallets kept in Store (each movement is a bill).
import java.util.*;

final class Envelopes {
    private Envelopes() {}

    static final long DAY = 24L * 3600 * 1000;

    static void routes(Map<String, Api.Handler> r) {
        r.put("redEnvelope/personal/send", Envelopes::sendPersonal);
        r.put("redEnvelope/group/send", Envelopes::sendGroup);
        r.put("redEnvelope/personal/receive", Envelopes::open);
        r.put("redEnvelope/group/grab", Envelopes::open);
        r.put("redEnvelope/group/view", Envelopes::view);
    }

    private static Store.Envelope create(Req r, Store.User me, int quantity, int mode) {
        if (me.payHash.isEmpty()) throw Api.fail("请先设置支付密码");
        if (!me.payHash.equals(Crypto.sha256(me.salt + r.get("password")))) throw Api.fail("支付密码错误");
        long cents = Api.cents(r.get("amount"));
        if (quantity < 1) throw Api.fail("红包个数不正确");
        if (cents < quantity) throw Api.fail("每个红包至少0.01元");
        if (cents > me.cents) throw Api.fail("余额不足");
        Store.Envelope e = new Store.Envelope();
        e.id = Crypto.randomHex(8);
        e.userId = me.userId;
        e.description = r.get("description").isEmpty() ? "恭喜发财，大吉大利！" : r.get("description");
        e.quantity = quantity;
        e.mode = mode;
        e.cents = cents;
        long rest = cents;
        for (int i = quantity; i > 0; i--) {
            // Mode 1 splits at random, leaving at least 0.01 for each share still to come; other modes evenly.
            long max = Math.min(2 * rest / i, rest - (i - 1));
            long share = i == 1 ? rest : mode == 1 ? 1 + (long) (Crypto.RANDOM.nextDouble() * (max - 1)) : rest / i;
            e.left.add(share);
            rest -= share;
        }
        Store.envelopes.put(e.id, e);
        Store.bill(me, 2, -cents, "发红包");
        return e;
    }

    private static Map<String, Object> sent(Store.Envelope e) {
        return Api.ok("红包已发出", "data", Api.map("redEnvelopeId", e.id, "description", e.description,
                "amount", Api.money(e.cents), "createTime", String.valueOf(e.time),
                "toUserId", e.toUserId == null ? "" : e.toUserId, "quantity", String.valueOf(e.quantity),
                "totle", Api.money(e.cents)));
    }

    static Map<String, Object> sendPersonal(Req r) {
        Store.User me = r.me();
        Store.User to = r.user("toUserId");
        if (to == me) throw Api.fail("不能给自己发红包");
        Store.Envelope e = create(r, me, 1, 2);
        e.toUserId = to.userId;
        return sent(e);
    }

    static Map<String, Object> sendGroup(Req r) {
        Store.User me = r.me();
        Store.Envelope e = create(r, me, r.num("quantity", 0), r.num("mode", 2));
        e.group = true;
        return sent(e);
    }

    /** Receive (one-to-one) or grab (group): status 1 got it now, 2 expired, 3 already had it, 4 none left. */
    static Map<String, Object> open(Req r) {
        Store.User me = r.me();
        Store.Envelope e = Store.envelopes.get(r.get("redRnvelopeId"));
        if (e == null) throw Api.fail("红包不存在");
        Store.User creator = Store.userById(e.userId);
        String status, tag;
        long amount = 0;
        Store.Packet mine = null;
        for (Store.Packet p : e.taken) if (p.userId.equals(me.userId)) mine = p;
        if (mine != null) {
            status = "3";
            tag = "你已领取过该红包";
            amount = mine.cents;
        } else if (!e.group && !me.userId.equals(e.toUserId)) {
            status = "3";
            tag = e.taken.isEmpty() ? "红包已发出，等待对方领取" : "对方已领取";
            amount = e.cents;
        } else if (e.left.isEmpty()) {
            status = "4";
            tag = "红包已被领完";
        } else if (System.currentTimeMillis() - e.time > DAY) {
            status = "2";
            tag = "红包已过期";
            long rest = 0;
            for (long c : e.left) rest += c;
            e.left.clear();
            Store.bill(creator, 4, rest, "红包退回");
        } else {
            Store.Packet p = new Store.Packet();
            p.userId = me.userId;
            p.cents = e.left.remove(0);
            p.time = System.currentTimeMillis();
            e.taken.add(p);
            // The last grab of a random split marks its largest share lucky (for viewLog).
            if (e.left.isEmpty() && e.mode == 1 && e.quantity > 1) {
                Store.Packet best = p;
                for (Store.Packet q : e.taken) if (q.cents > best.cents) best = q;
                best.lucky = true;
            }
            Store.bill(me, 3, p.cents, "收红包");
            status = "1";
            tag = "领取成功";
            amount = p.cents;
        }
        return Api.answer("1", tag, "status", status, "data", Api.map("amount", Api.money(amount),
                "createUserName", creator.nickname(), "redEnvelopeId", e.id, "description", e.description,
                "createUserHead", creator.s("userHead")));
    }

    static Map<String, Object> view(Req r) {
        Store.User me = r.me();
        Store.Envelope e = Store.envelopes.get(r.get("redRnvelopeId"));
        if (e == null) throw Api.fail("红包不存在");
        Store.User creator = Store.userById(e.userId);
        boolean finish = e.left.isEmpty();
        long best = 0, mine = -1;
        for (Store.Packet p : e.taken) {
            best = Math.max(best, p.cents);
            if (p.userId.equals(me.userId)) mine = p.cents;
        }
        List<Object> rows = new ArrayList<>();
        for (Store.Packet p : e.taken) {
            Store.User u = Store.userById(p.userId);
            rows.add(Api.map("consumeTime", String.valueOf(p.time), "amount", Api.money(p.cents),
                    "consumeUserName", u.nickname(), "consumeUserHead", u.s("userHead"), "isConsume", true,
                    "isLucky", finish && e.mode == 1 && e.quantity > 1 && p.cents == best));
        }
        int page = r.num("page", 1), size = r.num("pageSize", 8);
        long used = finish && !e.taken.isEmpty() ? e.taken.get(e.taken.size() - 1).time - e.time : 0;
        return Api.ok("", "data", Api.map("packetQuantity", String.valueOf(e.taken.size()), "page", String.valueOf(page),
                "useTime", finish ? (used / 60000) + "分钟" : "", "finish", finish,
                "redEnvelope", Api.map("amount", Api.money(mine >= 0 ? mine : e.cents), "createUserName", creator.nickname(),
                        "totle", Api.money(e.cents), "description", e.description, "quantity", String.valueOf(e.quantity),
                        "mode", String.valueOf(e.mode), "createUserHead", creator.s("userHead")),
                "packetList", Api.page(rows, page, size)));
    }
}
