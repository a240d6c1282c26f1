// Part of the stand-in for the app's HTTP backend: friends, user search and profiles, friend
// requests and notices, remarks, starred friends, phone contacts.
import java.util.*;

final class Contacts {
    private Contacts() {}

    static void routes(Map<String, Api.Handler> r) {
        r.put("user/jsonFriendsList", Contacts::friends);
        r.put("user/jsonUserByNameP", Contacts::search);
        r.put("user/viewInfo", Contacts::viewInfo);
        r.put("request/addFriend", Contacts::addFriend);
        r.put("request/jsonRequestList", Contacts::requestList);
        r.put("request/addFriendAction", Contacts::addFriendAction);
        r.put("request/jsonRemoveFriend", Contacts::removeFriend);
        r.put("request/jsonIsFriends", Contacts::isFriend);
        r.put("request/nickMark", Contacts::nickMark);
        r.put("request/startMark", Contacts::startMark);
        r.put("gmall/userMobileContact", Contacts::mobileContacts);
    }

    /** A friend entry as UserQueryResultData reads it (every key present). */
    static Map<String, Object> friend(Store.User me, Store.User f) {
        Map<String, Object> m = Api.map("userId", f.userId, "userName", f.gaiNumber, "gaiNumber", f.gaiNumber,
                "mobile", f.mobile, "userHead", f.s("userHead"), "userBg", f.s("userBg"), "userState", "1",
                "registerDate", Api.time(f.registerTime), "nick", me.remarks.getOrDefault(f.userId, ""),
                "starFriend", String.valueOf(me.stars.contains(f.userId)));
        for (String k : Accounts.PROFILE) m.put(k, f.s(k));
        m.put("userSex", f.n("userSex"));
        m.put("userAge", f.n("userAge"));
        return m;
    }

    static Map<String, Object> friends(Req r) {
        Store.User me = r.me();
        List<Object> list = new ArrayList<>();
        for (String id : me.friends) list.add(friend(me, Store.userById(id)));
        return Api.ok("", "list", list);
    }

    static Map<String, Object> search(Req r) {
        r.me();
        String term = r.get("userName");
        if (term.isEmpty()) throw Api.fail("请输入搜索内容");
        List<Object> hits = new ArrayList<>();
        for (Store.User u : Store.users) {
            if (u.gaiNumber.equalsIgnoreCase(term) || u.mobile.equals(term) || u.nickname().contains(term)) {
                hits.add(Api.map("userId", u.userId, "userHead", u.s("userHead"), "userNickname", u.nickname(),
                        "gaiNumber", u.gaiNumber));
            }
        }
        return Api.ok("", "entity", hits);
    }

    static Map<String, Object> viewInfo(Req r) {
        Store.User me = r.me();
        Store.User u = r.user("viewUserId");
        Map<String, Object> info = friend(me, u);
        info.put("id", u.id);
        info.put("userPhone", u.mobile);
        info.put("isFriend", me.friends.contains(u.userId));
        info.put("starFriend", me.stars.contains(u.userId));
        info.put("systemBg", u.systemBg);
        List<Object> pics = new ArrayList<>();
        for (int i = Store.dynamics.size() - 1; i >= 0 && pics.size() < 4; i--) {
            Store.Dynamic d = Store.dynamics.get(i);
            if (d.deleted || !d.shown || !d.userId.equals(u.userId)) continue;
            for (Store.Pic p : d.pics) if (pics.size() < 4) pics.add(Api.map("pic_path", p.path));
        }
        return Api.ok("", "data", Api.map("userInfo", info, "latelyPic", pics));
    }

    static Store.Request pending(int type, String from, String to, int groupId) {
        for (Store.Request q : Store.requests) {
            if (q.type == type && q.status == 0 && q.fromUserId.equals(from) && q.toUserId.equals(to) && q.groupId == groupId) return q;
        }
        return null;
    }

    static Store.Request request(int type, String from, String to, int groupId, String remark) {
        Store.Request q = new Store.Request();
        q.id = Store.seq++;
        q.type = type;
        q.fromUserId = from;
        q.toUserId = to;
        q.groupId = groupId;
        q.remark = remark;
        Store.requests.add(q);
        return q;
    }

    static Map<String, Object> addFriend(Req r) {
        Store.User me = r.me();
        Store.User to = r.user("toUserId");
        if (to == me) throw Api.fail("不能添加自己为好友");
        if (me.friends.contains(to.userId)) throw Api.fail("对方已经是你的好友");
        if (pending(1, me.userId, to.userId, 0) != null) return Api.answer("2", "已发送过好友请求，请等待对方验证");
        request(1, me.userId, to.userId, 0, r.get("remark"));
        return Api.ok("好友请求已发送");
    }

    private static void person(Map<String, Object> m, String side, Store.User u) {
        m.put(side + "UserId", u == null ? "" : u.userId);
        m.put(side + "UserName", u == null ? "" : u.gaiNumber);
        m.put(side + "UserNickname", u == null ? "" : u.nickname());
        m.put(side + "UserHead", u == null ? "" : u.s("userHead"));
        m.put(side + "UserSex", u == null ? "0" : String.valueOf(u.n("userSex")));
        m.put(side + "GaiNumber", u == null ? "" : u.gaiNumber);
        m.put(side + "SpecialSign", u == null ? "" : u.s("specialSign"));
    }

    static Map<String, Object> requestList(Req r) {
        Store.User me = r.me();
        List<Object> rows = new ArrayList<>();
        for (int i = Store.requests.size() - 1; i >= 0; i--) {
            Store.Request q = Store.requests.get(i);
            if (!q.toUserId.equals(me.userId) && !q.fromUserId.equals(me.userId)) continue;
            if (!"1".equals(r.get("showAll")) && q.status != 0) continue;
            Map<String, Object> m = Api.map("id", q.id, "groupId", q.groupId, "type", q.type, "status", q.status,
                    "remark", q.remark, "time", String.valueOf(q.time));
            person(m, "from", Store.userById(q.fromUserId));
            person(m, "to", Store.userById(q.toUserId));
            Store.Group g = null;
            for (Store.Group x : Store.groups) if (x.id == q.groupId) g = x;
            m.put("groupName", g == null ? "" : g.name);
            m.put("groupHead", g == null ? "" : g.head);
            m.put("roomName", g == null ? "" : g.roomName);
            m.put("gropAdmin", g == null ? "" : g.adminUserId);
            rows.add(m);
        }
        int size = r.num("pagesize", 8);
        return Api.ok("", "list", Api.page(rows, r.num("page", 1), size));
    }

    static Map<String, Object> addFriendAction(Req r) {
        Store.User me = r.me();
        Store.Request q = pending(1, r.get("fromUserId"), me.userId, 0);
        if (q == null) throw Api.fail("该请求已处理");
        boolean yes = "yes".equals(r.get("order"));
        q.status = yes ? 1 : 2;
        if (yes) {
            me.friends.add(q.fromUserId);
            Store.userById(q.fromUserId).friends.add(me.userId);
        }
        return Api.ok(yes ? "已添加好友" : "已拒绝");
    }

    static Map<String, Object> removeFriend(Req r) {
        Store.User me = r.me();
        Store.User to = r.user("toUserId");
        if (!me.friends.remove(to.userId)) throw Api.fail("对方不是你的好友");
        me.stars.remove(to.userId);
        me.remarks.remove(to.userId);
        return Api.ok("已删除好友");
    }

    static Map<String, Object> isFriend(Req r) {
        Store.User me = r.me();
        boolean yes = me.friends.contains(r.get("toUserId"));
        return Api.answer(yes ? "1" : "0", yes ? "是好友" : "对方不是你的好友");
    }

    static Map<String, Object> nickMark(Req r) {
        Store.User me = r.me();
        Store.User u = r.user("markUserId");
        me.remarks.put(u.userId, r.get("nick"));
        return Api.ok("备注已修改");
    }

    /** Stars (markStatus 1) or unstars (0) a friend of the caller. */
    static Map<String, Object> startMark(Req r) {
        Store.User me = r.me();
        Store.User u = r.user("markUserId");
        if (!me.friends.contains(u.userId)) throw Api.fail("对方不是你的好友");
        boolean star = "1".equals(r.get("markStatus"));
        if (star) me.stars.add(u.userId);
        else me.stars.remove(u.userId);
        return Api.ok(star ? "已设为星标好友" : "已取消星标好友");
    }

    static Map<String, Object> mobileContacts(Req r) {
        Store.User me = r.me();
        Object parsed;
        try {
            parsed = Json.parse(r.get("contacts"));
        } catch (RuntimeException e) {
            throw Api.fail("通讯录格式不正确");
        }
        List<Object> rows = new ArrayList<>();
        for (Object o : (List<?>) parsed) {
            Map<?, ?> c = (Map<?, ?>) o;
            String phone = String.valueOf(c.get("phone")).replaceAll("[^0-9+]", "");
            Store.User u = null;
            for (Store.User x : Store.users) if (!x.mobile.isEmpty() && x.mobile.equals(phone)) u = x;
            rows.add(Api.map("userId", u == null ? "" : u.userId, "contactUserName", String.valueOf(c.get("name")),
                    "mobile", phone, "gaiNumber", u == null ? "" : u.gaiNumber, "userHead", u == null ? "" : u.s("userHead"),
                    "isReg", u != null, "isFriend", u != null && me.friends.contains(u.userId)));
        }
        return Api.ok("", "data", rows);
    }
}
