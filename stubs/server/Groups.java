// Part of the stand-in for the app's HTTP backend: groups (their rows and members; the chat
// itself runs in prosody's MUC rooms named by roomName), invitations and join requests.
import java.util.*;

final class Groups {
    private Groups() {}

    static void routes(Map<String, Api.Handler> r) {
        r.put("group/jsonAddGroup", Groups::create);
        r.put("group/jsonGroupList", Groups::list);
        r.put("group/jsonGroupInfoById", Groups::infoById);
        r.put("group/jsonGroupInfo", Groups::find);
        r.put("group/jsonGroupMemberList", Groups::members);
        r.put("group/jsonAddJoinGroupRequest", Groups::askToJoin);
        r.put("group/jsonAddFriendsRequest", Groups::invite);
        r.put("group/jsonResponseJoinGroupRequest", Groups::answerJoin);
        r.put("group/jsonResponseFriendsRequest", Groups::answerInvite);
        r.put("group/jsonRemoveMember", Groups::removeMember);
        r.put("group/jsonMemberQuit", Groups::quit);
        r.put("group/jsonGroupDismiss", Groups::dismiss);
        r.put("group/jsonEditGroupInfo", Groups::edit);
        r.put("group/jsonIsMember", Groups::isMember);
    }

    static Map<String, Object> row(Store.Group g) {
        return Api.map("id", g.id, "groupName", g.roomName, "gwGroupName", g.name, "description", g.description,
                "adminUserId", g.adminUserId, "roomName", g.roomName, "groupHead", g.head, "gwGroupId", g.gwGroupId);
    }

    private static Store.Group adminOf(Req r, Store.User me) {
        Store.Group g = Store.group(r.get("groupId"));
        if (!g.adminUserId.equals(me.userId)) throw Api.fail("只有群主可以操作");
        return g;
    }

    /** Creates a group with the caller as admin; toUserId may list first members as "id1|id2|". */
    static Map<String, Object> create(Req r) {
        Store.User me = r.me();
        String name = r.any("gwGroupName", "groupName");
        if (name.isEmpty()) throw Api.fail("请输入群名称");
        Store.Group g = new Store.Group();
        g.id = Store.seq++;
        g.gwGroupId = String.valueOf(100000 + g.id);
        g.roomName = r.get("roomName").isEmpty() ? "room" + g.gwGroupId : r.get("roomName"); // the MUC room the app made
        g.name = name;
        g.description = r.get("description");
        g.adminUserId = me.userId;
        g.members.add(me.userId);
        for (String id : r.get("toUserId").split("\\|")) if (Store.userById(id) != null) g.members.add(id);
        Store.groups.add(g);
        return Api.ok("创建成功", "entity", row(g));
    }

    static Map<String, Object> list(Req r) {
        Store.User me = r.me();
        List<Object> rows = new ArrayList<>();
        for (Store.Group g : Store.groups) if (g.members.contains(me.userId)) rows.add(row(g));
        int size = r.num("pagesize", 10000);
        return Api.ok("", "list", Api.page(rows, r.num("page", 1), size));
    }

    static Map<String, Object> infoById(Req r) {
        r.me();
        Store.Group g = Store.group(r.get("groupId"));
        List<Object> users = new ArrayList<>();
        for (String id : g.members) {
            Store.User u = Store.userById(id);
            users.add(Api.map("userId", u.userId, "userNickname", u.nickname(), "userHead", u.s("userHead")));
        }
        return Api.ok("", "data", Api.map("groupInfo", row(g), "groupUsers", users));
    }

    static Map<String, Object> find(Req r) {
        r.me();
        String key = r.any("gwGroupId", "groupName");
        for (Store.Group g : Store.groups) {
            if (g.gwGroupId.equals(key) || g.roomName.equals(key)) return Api.ok("", "entity", row(g));
        }
        throw Api.fail("没有找到该群");
    }

    static Map<String, Object> members(Req r) {
        r.me();
        Store.Group g = Store.group(r.get("groupId"));
        List<Object> rows = new ArrayList<>();
        for (String id : g.members) {
            Store.User u = Store.userById(id);
            Map<String, Object> m = Contacts.friend(u, u);
            m.put("pecialSign", u.s("specialSign"));
            rows.add(m);
        }
        return Api.ok("", "list", rows);
    }

    static Map<String, Object> askToJoin(Req r) {
        Store.User me = r.me();
        Store.Group g = Store.group(r.get("groupId"));
        if (g.members.contains(me.userId)) throw Api.fail("你已经是群成员");
        if (Contacts.pending(4, me.userId, g.adminUserId, g.id) != null) return Api.answer("2", "已发送过申请，请等待群主验证");
        Contacts.request(4, me.userId, g.adminUserId, g.id, r.get("remark"));
        return Api.ok("申请已发送");
    }

    static Map<String, Object> invite(Req r) {
        Store.User me = r.me();
        Store.Group g = Store.group(r.get("groupId"));
        if (!g.members.contains(me.userId)) throw Api.fail("你不是群成员");
        int sent = 0;
        for (String id : r.get("toUserId").split("\\|")) {
            if (Store.userById(id) == null || g.members.contains(id) || Contacts.pending(2, me.userId, id, g.id) != null) continue;
            Contacts.request(2, me.userId, id, g.id, "");
            sent++;
        }
        if (sent == 0) throw Api.fail("没有可邀请的好友");
        return Api.ok("邀请已发送");
    }

    /** Closes the open request of the given type and adds the member on "yes". */
    private static Map<String, Object> answer(Req r, int type, String member) {
        Store.User me = r.me();
        Store.Group g = Store.group(r.get("groupId"));
        Store.Request q = Contacts.pending(type, r.get("fromUserId"), me.userId, g.id);
        if (q == null) throw Api.fail("该请求已处理");
        boolean yes = "yes".equals(r.get("order"));
        q.status = yes ? 1 : 2;
        if (yes) g.members.add(member == null ? me.userId : member);
        return Api.ok(yes ? "已同意" : "已拒绝");
    }

    static Map<String, Object> answerJoin(Req r) {
        return answer(r, 4, r.get("fromUserId"));
    }

    static Map<String, Object> answerInvite(Req r) {
        return answer(r, 2, null);
    }

    static Map<String, Object> removeMember(Req r) {
        Store.Group g = adminOf(r, r.me());
        if (g.adminUserId.equals(r.get("toUserId"))) throw Api.fail("不能移除群主");
        if (!g.members.remove(r.get("toUserId"))) throw Api.fail("对方不是群成员");
        return Api.ok("已移出该群");
    }

    static Map<String, Object> quit(Req r) {
        Store.User me = r.me();
        Store.Group g = Store.group(r.get("groupId"));
        if (g.adminUserId.equals(me.userId)) throw Api.fail("群主不能退出，请解散该群");
        if (!g.members.remove(me.userId)) throw Api.fail("你不是群成员");
        return Api.ok("已退出该群");
    }

    static Map<String, Object> dismiss(Req r) {
        Store.groups.remove(adminOf(r, r.me()));
        return Api.ok("该群已解散");
    }

    static Map<String, Object> edit(Req r) {
        Store.User me = r.me();
        Store.Group g = Store.group(r.get("groupId"));
        if (!g.adminUserId.equals(me.userId)) throw Api.fail("只有群主可以修改群资料");
        if (r.has("gwGroupName")) {
            if (r.get("gwGroupName").isEmpty()) throw Api.fail("请输入群名称");
            g.name = r.get("gwGroupName");
        }
        if (r.has("description")) g.description = r.get("description");
        return Api.ok("修改成功");
    }

    static Map<String, Object> isMember(Req r) {
        Store.User me = r.me();
        boolean yes = Store.group(r.get("groupId")).members.contains(me.userId);
        return Api.answer(yes ? "1" : "0", yes ? "是群成员" : "你已不是该群成员");
    }
}
