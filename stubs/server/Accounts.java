// Part of the stand-in for the app's HTTP backend: accounts (login, auto-login, register,
// logout), SMS codes, phone binding, login and pay passwords, profile, wallet and bills.
import java.time.Year;
import java.util.*;

final class Accounts {
    private Accounts() {}

    static final String[] PROFILE = {"userNickname", "userSex", "userAge", "city", "province", "addr", "email",
            "company", "school", "job", "constellation", "userBirthday", "specialSign", "signName", "userDescription"};
    static final String[][] BILL_TYPES = {{"1", "充值"}, {"2", "发红包"}, {"3", "收红包"}, {"4", "红包退回"}};

    static void routes(Map<String, Api.Handler> r) {
        r.put("user/jsonRegUserNew", Accounts::register);
        r.put("user/jsonUserLoginNew", Accounts::login);
        r.put("user/jsonAutoLogin", Accounts::autoLogin);
        r.put("user/logout", Accounts::logout);
        r.put("gmall/sendSms", Accounts::sendSms);
        r.put("gmall/smsVerify", Accounts::smsVerify);
        r.put("gmall/bindingCheck", Accounts::bindingCheck);
        r.put("gmall/bind", Accounts::bind);
        r.put("gmall/setLoginPassword", Accounts::setLoginPassword);
        r.put("gmall/setPayPassword", Accounts::setPayPassword);
        r.put("user/jsonUpdateUser", Accounts::update);
        r.put("user/setSystemBg", Accounts::setSystemBg);
        r.put("user/jsonUserByUserId", Accounts::byUserId);
        r.put("user/getIntegralNew", Accounts::integral);
        r.put("gmall/getBillType", Accounts::billTypes);
        r.put("gmall/getBillHistory", Accounts::billHistory);
        r.put("redEnvelope/personal/getYears", Accounts::years);
        r.put("redEnvelope/personal/viewLog", Accounts::viewLog);
        r.put("stub-test/credit", Accounts::testCredit);
    }

    /** The user as the login answer and UserQueryResultData.loginData carry it. */
    static Map<String, Object> entity(Store.User u) {
        Map<String, Object> m = Api.map("id", u.id, "userId", u.userId, "userName", u.gaiNumber,
                "userPassword", u.pwHash, "userPassword2", u.password2, "apiKey", u.apiKey,
                "gaiNumber", u.gaiNumber, "mobile", u.mobile, "userPhone", u.mobile, "userQq", "",
                "userHead", u.s("userHead"), "userBg", u.s("userBg"), "latitute", 0, "longitude", 0,
                "userState", "1", "is_login_check", "0", "salt", u.salt, "registerDate", Api.time(u.registerTime),
                "systemBg", u.systemBg);
        for (String k : PROFILE) m.put(k, u.s(k));
        m.put("userSex", u.n("userSex"));
        m.put("userAge", u.n("userAge"));
        return m;
    }

    static Map<String, Object> register(Req r) throws Exception {
        String password = r.get("userPassword");
        if (password.length() < 6) throw Api.fail("密码至少6位");
        Store.User u = new Store.User();
        u.id = Store.seq++;
        u.userId = Crypto.randomHex(16);
        u.gaiNumber = "GW" + (10000000 + u.id);
        u.salt = Crypto.randomHex(8);
        u.pwHash = Crypto.sha256(u.salt + password);
        u.apiKey = Crypto.randomHex(8);
        String xmppPassword = Crypto.randomHex(12);
        u.password2 = Crypto.blowfishEncrypt(u.apiKey, xmppPassword);
        u.info.put("userNickname", r.get("userNickname"));
        Xmpp.register(u.userId, xmppPassword);
        u.token = Crypto.randomHex(16);
        Store.users.add(u);
        return Api.ok("注册成功", "token", u.token, "entity", entity(u));
    }

    static Map<String, Object> login(Req r) {
        List<Store.User> found = Store.usersByAccount(r.get("userName"));
        if (found.isEmpty()) throw Api.fail("账号不存在");
        if (found.size() > 1) {
            List<String> accounts = new ArrayList<>();
            for (Store.User u : found) accounts.add(u.gaiNumber);
            return Api.answer("2", "该手机号绑定了多个账号，请选择", "data", accounts);
        }
        Store.User u = found.get(0);
        if (!u.pwHash.equals(Crypto.sha256(u.salt + r.get("userPassword")))) throw Api.fail("密码错误");
        u.token = Crypto.randomHex(16);
        return Api.ok("登录成功", "token", u.token, "entity", entity(u));
    }

    static Map<String, Object> autoLogin(Req r) {
        Store.User u = Store.userById(r.get("userId"));
        if (u == null || u.token.isEmpty() || !u.token.equals(r.get("token"))) throw new Api.Fail("301", "登录已失效，请重新登录");
        return Api.ok("登录成功", "token", u.token, "entity", entity(u));
    }

    static Map<String, Object> logout(Req r) {
        r.me().token = "";
        return Api.ok("已退出");
    }

    /** The account a call names by gaiNumber, else the caller's. */
    private static Store.User account(Req r) {
        if (!r.get("gaiNumber").isEmpty()) {
            Store.User u = Store.userByGaiNumber(r.get("gaiNumber"));
            if (u == null) throw Api.fail("账号不存在");
            return u;
        }
        return r.me();
    }

    static Map<String, Object> sendSms(Req r) throws Exception {
        Store.User u = account(r);
        String mobile = r.get("mobile").isEmpty() && !"2".equals(r.get("type")) ? u.mobile : r.get("mobile");
        if (mobile.isEmpty()) throw Api.fail("该账号未绑定手机");
        Sms.send(mobile, u.userId);
        return Api.ok("验证码已发送");
    }

    /** Checks a code for the logged-in caller (the screen that asks is behind the login). */
    static Map<String, Object> smsVerify(Req r) {
        Store.User u = r.me();
        Sms.check(r.get("mobile").isEmpty() ? u.mobile : r.get("mobile"), r.get("code"));
        return Api.ok("验证成功");
    }

    static Map<String, Object> bindingCheck(Req r) throws Exception {
        Store.User u = r.me();
        if (r.get("mobile").equals(u.mobile)) throw Api.fail("已绑定该手机");
        Sms.send(r.get("mobile"), u.userId);
        return Api.ok("验证码已发送");
    }

    static Map<String, Object> bind(Req r) {
        Store.User u = r.me();
        Sms.check(r.get("mobile"), r.get("code"));
        u.mobile = r.get("mobile");
        return Api.ok("绑定成功");
    }

    static Map<String, Object> setLoginPassword(Req r) {
        Store.User u = account(r);
        if (r.get("password").length() < 6) throw Api.fail("密码至少6位");
        Sms.check(u.mobile, r.get("code"));
        u.pwHash = Crypto.sha256(u.salt + r.get("password"));
        return Api.ok("密码修改成功");
    }

    static Map<String, Object> setPayPassword(Req r) {
        Store.User u = r.me();
        if (!r.get("password").matches("[0-9]{6}")) throw Api.fail("支付密码为6位数字");
        Sms.check(u.mobile, r.get("code"));
        u.payHash = Crypto.sha256(u.salt + r.get("password"));
        return Api.ok("支付密码设置成功");
    }

    static Map<String, Object> update(Req r) {
        Store.User u = r.me();
        for (String k : PROFILE) if (r.has(k)) u.info.put(k, r.get(k));
        return Api.ok("修改成功");
    }

    static Map<String, Object> setSystemBg(Req r) {
        Store.User u = r.me();
        int bg = r.num("systemBg", -1);
        if (bg < 0) throw Api.fail("背景不正确");
        u.systemBg = bg;
        return Api.ok("设置成功");
    }

    static Map<String, Object> byUserId(Req r) {
        r.me();
        return Api.ok("", "entity", entity(r.user("userId")));
    }

    static Map<String, Object> integral(Req r) {
        Store.User u = r.me();
        return Api.ok("", "entity", Api.map("money", u.cents / 100.0, "discountIntegral", u.integral / 100.0));
    }

    /**
     * TEST-ONLY, not part of the app's backend: the app has no way to fund a wallet (wallets start
     * empty), so tests credit one here (userId, amount in yuan), recorded as a bill of type 1.
     */
    static Map<String, Object> testCredit(Req r) {
        Store.User u = r.user("userId");
        long cents = Api.cents(r.get("amount"));
        if (cents <= 0) throw Api.fail("金额不正确");
        Store.bill(u, 1, cents, "充值");
        return Api.ok("", "money", Api.money(u.cents));
    }

    static Map<String, Object> billTypes(Req r) {
        r.me();
        List<Object> types = new ArrayList<>();
        for (String[] t : BILL_TYPES) types.add(Api.map("id", Integer.valueOf(t[0]), "name", t[1]));
        return Api.ok("", "data", types);
    }

    static Map<String, Object> billHistory(Req r) {
        Store.User u = r.me();
        int type = r.num("consumeType", 0), size = r.num("pageSize", 10), page = r.num("page", 1);
        List<Object> rows = new ArrayList<>();
        for (int i = Store.bills.size() - 1; i >= 0; i--) {
            Store.Bill b = Store.bills.get(i);
            if (!b.userId.equals(u.userId) || (type > 0 && b.type != type)
                    || !Api.time(b.time).startsWith(r.get("yearMotuh"))) continue;
            rows.add(Api.map("date", b.time, "amount", Math.abs(b.cents), "plusMinus", b.cents >= 0,
                    "transactionType", b.type, "transactionIntro", b.intro));
        }
        return Api.ok("", "data", Api.pageInfo(rows, page, size, "list", Api.page(rows, page, size)));
    }

    static Map<String, Object> years(Req r) {
        r.me();
        List<String> years = new ArrayList<>();
        int now = Year.now().getValue();
        for (int i = 0; i < r.num("range", 5); i++) years.add(String.valueOf(now - i));
        return Api.ok("", "data", years);
    }

    static Map<String, Object> viewLog(Req r) {
        Store.User u = r.me();
        boolean sent = r.get("type").equals("1") || r.get("type").equals("send");
        int page = r.num("page", 1), size = r.num("pageSize", 10);
        long sendTotal = 0, receiveTotal = 0;
        int sendCount = 0, receiveCount = 0;
        List<Object> rows = new ArrayList<>();
        List<Store.Envelope> all = new ArrayList<>(Store.envelopes.values());
        Collections.reverse(all);
        for (Store.Envelope e : all) {
            Store.User creator = Store.userById(e.userId);
            if (e.userId.equals(u.userId) && Api.time(e.time).startsWith(r.get("year"))) {
                sendTotal += e.cents;
                sendCount++;
                if (sent) rows.add(Api.map("createTime", e.time, "totle", e.cents / 100.0, "mode", e.mode,
                        "redEnvelopeId", e.id, "createUserHead", creator.s("userHead")));
            }
            for (Store.Packet p : e.taken) {
                if (!p.userId.equals(u.userId) || !Api.time(p.time).startsWith(r.get("year"))) continue;
                receiveTotal += p.cents;
                receiveCount++;
                if (!sent) rows.add(Api.map("consumeTime", p.time, "amount", p.cents / 100.0, "isLucky", p.lucky,
                        "mode", e.mode, "redEnvelopeId", e.id, "createUserName", creator.nickname(),
                        "createUserHead", creator.s("userHead")));
            }
        }
        return Api.ok("", "data", Api.map("sendTotle", sendTotal / 100.0, "receiveTotle", receiveTotal / 100.0,
                "sendQuantity", sendCount, "receiveQuantity", receiveCount, "page", page,
                "totlePage", Math.max(1, (rows.size() + size - 1) / size), "pageList", Api.page(rows, page, size)));
    }
}
