// Part of the stand-in for the app's HTTP backend: dynamics ("moments"), their pictures,
// praises, comments, replies and reposts, and the events on a user's own posts.
import java.util.*;

final class Dynamics {
    private Dynamics() {}

    static void routes(Map<String, Api.Handler> r) {
        r.put("dyInfo/jsonQueryFrinendsInfoPageAll", Dynamics::feed);
        r.put("dyInfo/jsonQueryUserInfoPageAll", Dynamics::userPosts);
        r.put("dyInfo/jsonEntityAllP", Dynamics::one);
        r.put("dyInfoP/jsonSaveP", Dynamics::praise);
        r.put("dyInfoC/jsonSaveP", Dynamics::comment);
        r.put("dyInfoC/jsonCommentReplySave", Dynamics::comment);
        r.put("dyInfo/jsonSaveP", Dynamics::post);
        r.put("dyInfo/uploadPicMore", Dynamics::uploadPics);
        r.put("dyInfo/jsonRecoveryP", Dynamics::recover);
        r.put("dyInfo/jsonDelP", Dynamics::delete);
        r.put("dyInfo/uploadPicBg", Dynamics::uploadBg);
        r.put("dyEvent/jsonQueryPageByUid", Dynamics::events);
    }

    /** The caller, who must be the numeric id sent as u_id / uId where the call carries one. */
    private static Store.User me(Req r, String idParam) {
        Store.User me = r.me();
        if (!r.get(idParam).isEmpty() && !r.get(idParam).equals(String.valueOf(me.id))) throw Api.fail("用户不匹配");
        return me;
    }

    private static void who(Map<String, Object> m, String prefix, Store.User u) {
        m.put(prefix + "userId", u == null ? "" : u.userId);
        m.put(prefix + "userName", u == null ? "" : u.gaiNumber);
        m.put(prefix + "userNickname", u == null ? "" : u.nickname());
        m.put(prefix + "userHead", u == null ? "" : u.s("userHead"));
    }

    private static Store.Dynamic original(Store.Dynamic d) {
        for (Store.Dynamic o : Store.dynamics) if (o.id == d.reId && !o.deleted) return o;
        return null;
    }

    private static List<Object> pics(Store.Dynamic d) {
        List<Object> l = new ArrayList<>();
        if (d == null) return l;
        for (Store.Pic p : d.pics) {
            l.add(Api.map("id", p.id, "info_id", d.id, "pic_path", p.path, "thum_path", p.path, "description", "",
                    "is_show", 1, "create_time", Api.time(p.time)));
        }
        return l;
    }

    /** One post with its info, praises (p), comments (c), pictures and the original's pictures. */
    static Map<String, Object> entry(Store.Dynamic d) {
        Store.User u = Store.userById(d.userId);
        Store.Dynamic o = d.reId > 0 ? original(d) : null;
        Store.User ou = o == null ? null : Store.userById(o.userId);
        Map<String, Object> info = Api.map("id", d.id, "u_id", u.id, "content", d.content, "description", "",
                "comment_num", d.comments.size(), "praise_num", d.praises.size(), "create_time", Api.time(d.time),
                "is_show", d.shown ? 1 : 0, "ori_id", o == null ? "" : o.id, "ori_u_id", ou == null ? "" : ou.id,
                "ori_userId", ou == null ? null : ou.userId, "ori_userNickname", ou == null ? "" : ou.nickname(),
                "ori_content", o == null ? "" : o.content, "ori_userHead", ou == null ? "" : ou.s("userHead"));
        who(info, "", u);
        List<Object> p = new ArrayList<>(), c = new ArrayList<>();
        for (Store.Comment x : d.praises) {
            Store.User pu = Store.userById(x.userId);
            Map<String, Object> m = Api.map("id", x.id, "elo_id", d.id, "u_id", pu.id, "is_show", 1, "create_time", Api.time(x.time));
            who(m, "", pu);
            p.add(m);
        }
        for (Store.Comment x : d.comments) {
            Store.User cu = Store.userById(x.userId), to = x.toUserId == null ? null : Store.userById(x.toUserId);
            Map<String, Object> m = Api.map("id", x.id, "elo_id", d.id, "u_id", cu.id, "is_show", 1, "content", x.content,
                    "create_time", Api.time(x.time), "to_uid", to == null ? "" : to.id);
            who(m, "", cu);
            who(m, "to_", to);
            if (to == null) m.put("to_userId", null);
            c.add(m);
        }
        Map<String, Object> m = Api.map("info", info, "p", p, "c", c, "pic", pics(d), "rePic", pics(o));
        if (o != null) {
            m.put("reInfo", Api.map("id", o.id, "u_id", ou.id, "content", o.content, "userId", ou.userId,
                    "userNickname", ou.nickname(), "userHead", ou.s("userHead")));
        }
        return m;
    }

    private static Map<String, Object> posts(Req r, Set<String> authors) {
        List<Object> rows = new ArrayList<>();
        for (int i = Store.dynamics.size() - 1; i >= 0; i--) {
            Store.Dynamic d = Store.dynamics.get(i);
            if (!d.deleted && d.shown && authors.contains(d.userId)) rows.add(d);
        }
        int page = r.num("page", 1), size = r.num("pagesize", 8);
        List<Object> shown = new ArrayList<>();
        for (Object d : Api.page(rows, page, size)) shown.add(entry((Store.Dynamic) d));
        return Api.ok("", "page", Api.pageInfo(rows, page, size, "map", shown));
    }

    static Map<String, Object> feed(Req r) {
        Store.User me = me(r, "uId");
        Set<String> authors = new HashSet<>(me.friends);
        authors.add(me.userId);
        return posts(r, authors);
    }

    static Map<String, Object> userPosts(Req r) {
        r.me();
        Store.User u = Store.userByNumericId(r.get("uId"));
        if (u == null) throw Api.fail("用户不存在");
        return posts(r, Collections.singleton(u.userId));
    }

    static Map<String, Object> one(Req r) {
        r.me();
        return Api.ok("", "map", entry(Store.dynamic(r.get("info_id"))));
    }

    private static void event(int type, Store.Dynamic d, Store.User actor, String comment) {
        Store.Event e = new Store.Event();
        e.id = Store.seq++;
        e.type = type;
        e.dynamicId = d.id;
        e.userId = actor.userId;
        e.ownerId = d.userId;
        e.comment = comment;
        if (!actor.userId.equals(d.userId)) Store.events.add(e);
    }

    static Map<String, Object> praise(Req r) {
        Store.User me = me(r, "u_id");
        Store.Dynamic d = Store.dynamic(r.get("info_id"));
        for (Iterator<Store.Comment> it = d.praises.iterator(); it.hasNext(); ) {
            if (it.next().userId.equals(me.userId)) {
                it.remove();
                return Api.answer("-1", "已取消赞");
            }
        }
        Store.Comment p = new Store.Comment();
        p.id = Store.seq++;
        p.userId = me.userId;
        d.praises.add(p);
        event(1, d, me, "");
        return Api.ok("点赞成功");
    }

    /** A comment, or a reply when to_uid names the numeric id of the user answered. */
    static Map<String, Object> comment(Req r) {
        Store.User me = me(r, "u_id");
        Store.Dynamic d = Store.dynamic(r.get("info_id"));
        if (r.get("content").isEmpty()) throw Api.fail("请输入评论内容");
        Store.Comment c = new Store.Comment();
        c.id = Store.seq++;
        c.userId = me.userId;
        c.content = r.get("content");
        if (!r.get("to_uid").isEmpty()) {
            Store.User to = Store.userByNumericId(r.get("to_uid"));
            if (to == null) throw Api.fail("用户不存在");
            c.toUserId = to.userId;
        }
        d.comments.add(c);
        event(c.toUserId == null ? 3 : 4, d, me, c.content);
        return Api.ok("评论成功", "entity", Api.map("id", c.id));
    }

    static Map<String, Object> post(Req r) {
        Store.User me = me(r, "u_id");
        Store.Dynamic d = new Store.Dynamic();
        d.id = Store.seq++;
        d.userId = me.userId;
        d.content = r.get("content");
        d.type = r.num("type", 1);
        d.shown = !"0".equals(r.get("is_show"));
        if (!r.get("re_info_id").isEmpty()) {
            Store.Dynamic o = Store.dynamic(r.get("re_info_id"));
            d.reId = o.reId > 0 ? o.reId : o.id;
            event(2, o, me, d.content);
        } else if (d.content.isEmpty()) {
            throw Api.fail("请输入内容");
        }
        Store.dynamics.add(d);
        return Api.ok("发布成功", "entity", Api.map("id", d.id));
    }

    private static Store.Dynamic own(Req r, Store.User me) {
        Store.Dynamic d = Store.dynamic(r.get("info_id"));
        if (!d.userId.equals(me.userId)) throw Api.fail("只能操作自己的动态");
        return d;
    }

    static Map<String, Object> uploadPics(Req r) throws Exception {
        Store.Dynamic d = own(r, r.me());
        if (r.files.isEmpty()) throw Api.fail("没有收到图片");
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            Store.Pic p = new Store.Pic();
            p.id = Store.seq++;
            p.path = FilesApi.save("photo", r.fileNames.get(f.getKey()), f.getValue());
            d.pics.add(p);
        }
        return Api.ok("上传完成");
    }

    static Map<String, Object> recover(Req r) {
        own(r, me(r, "u_id")).shown = true;
        return Api.ok("发布成功");
    }

    static Map<String, Object> delete(Req r) {
        own(r, me(r, "u_id")).deleted = true;
        return Api.ok("删除成功");
    }

    static Map<String, Object> uploadBg(Req r) throws Exception {
        Store.User me = r.me();
        byte[] file = r.files.get("file");
        if (file == null) throw Api.fail("没有收到图片");
        me.info.put("userBg", FilesApi.save("bg", r.get("picName") + ".jpg", file));
        me.systemBg = 0;
        return Api.ok("上传完成:" + me.s("userBg"));
    }

    static Map<String, Object> events(Req r) {
        Store.User me = me(r, "uId");
        List<Object> rows = new ArrayList<>();
        for (int i = Store.events.size() - 1; i >= 0; i--) {
            Store.Event e = Store.events.get(i);
            if (!e.ownerId.equals(me.userId)) continue;
            Store.Dynamic d = null;
            for (Store.Dynamic x : Store.dynamics) if (x.id == e.dynamicId) d = x;
            Store.User actor = Store.userById(e.userId);
            rows.add(Api.map("coment", e.comment, "content", d.content, "createTime", Api.time(e.time),
                    "userName", actor.nickname(), "userHead", actor.s("userHead"),
                    "picPath", d.pics.isEmpty() ? "" : d.pics.get(0).path, "dyInfoId", d.id, "uid", actor.id,
                    "eventId", e.id, "type", e.type));
        }
        int page = r.num("page", 1), size = r.num("pagesize", 8);
        return Api.ok("", "page", Api.pageInfo(rows, page, size, "list", Api.page(rows, page, size)));
    }
}
