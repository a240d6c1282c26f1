// Part of the stand-in for the app's HTTP backend: the state kept in memory for the run (users,
// friends, requests, groups, dynamics, red envelopes, bills, uploaded files, SMS codes).
import java.util.*;

final class Store {
    private Store() {}

    static final class User {
        int id;
        String userId, gaiNumber, salt, pwHash, payHash = "", mobile = "", apiKey, password2, token = "";
        long registerTime = System.currentTimeMillis(), cents, integral;
        int systemBg = 1;
        /** Profile fields the app edits (user/jsonUpdateUser), sent back under the same keys. */
        final Map<String, String> info = new LinkedHashMap<>();
        final Set<String> friends = new LinkedHashSet<>(), stars = new HashSet<>();
        final Map<String, String> remarks = new HashMap<>();

        String s(String key) {
            return info.getOrDefault(key, "");
        }

        int n(String key) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String nickname() {
            return s("userNickname").isEmpty() ? gaiNumber : s("userNickname");
        }
    }

    /** A friend request (type 1), group invitation (2) or join request (4); status 0 open, 1 agreed, 2 refused. */
    static final class Request {
        int id, type, status, groupId;
        String fromUserId, toUserId, remark;
        long time = System.currentTimeMillis();
    }

    static final class Group {
        int id;
        String gwGroupId, roomName, name, description = "", adminUserId, head = "";
        final Set<String> members = new LinkedHashSet<>();
    }

    static final class Pic {
        int id;
        String path;
        long time = System.currentTimeMillis();
    }

    static final class Comment {
        int id;
        String userId, toUserId, content;
        long time = System.currentTimeMillis();
    }

    static final class Dynamic {
        int id, type, reId;
        String userId, content;
        boolean shown = true, deleted;
        long time = System.currentTimeMillis();
        final List<Comment> praises = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
        final List<Pic> pics = new ArrayList<>();
    }

    /** A like (1), repost (2), comment (3) or reply (4) on a user's post, for dyEvent. */
    static final class Event {
        int id, type, dynamicId;
        String userId, ownerId, comment;
        long time = System.currentTimeMillis();
    }

    static final class Packet {
        long cents, time;
        String userId;
        boolean lucky;
    }

    static final class Envelope {
        String id, userId, toUserId, description;
        int mode, quantity;
        long cents, time = System.currentTimeMillis();
        boolean group;
        final List<Long> left = new ArrayList<>();
        final List<Packet> taken = new ArrayList<>();
    }

    static final class Bill {
        String userId, intro;
        int type;
        long cents, time = System.currentTimeMillis();
    }

    static int seq = 1;
    static final List<User> users = new ArrayList<>();
    static final List<Request> requests = new ArrayList<>();
    static final List<Group> groups = new ArrayList<>();
    static final List<Dynamic> dynamics = new ArrayList<>();
    static final List<Event> events = new ArrayList<>();
    static final Map<String, Envelope> envelopes = new LinkedHashMap<>();
    static final List<Bill> bills = new ArrayList<>();

    static User userById(String userId) {
        for (User u : users) if (u.userId.equals(userId)) return u;
        return null;
    }

    static User userByNumericId(String id) {
        for (User u : users) if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }

    static User userByToken(String token) {
        for (User u : users) if (u.token.equals(token)) return u;
        return null;
    }

    /** The users an account name (gaiNumber, userId or bound mobile) stands for. */
    static List<User> usersByAccount(String account) {
        List<User> found = new ArrayList<>();
        for (User u : users) {
            if (u.gaiNumber.equalsIgnoreCase(account) || u.userId.equals(account)
                    || (!u.mobile.isEmpty() && u.mobile.equals(account))) found.add(u);
        }
        return found;
    }

    static User userByGaiNumber(String gaiNumber) {
        for (User u : users) if (u.gaiNumber.equalsIgnoreCase(gaiNumber)) return u;
        return null;
    }

    static Group group(String id) {
        for (Group g : groups) if (String.valueOf(g.id).equals(id)) return g;
        throw Api.fail("群不存在");
    }

    static Dynamic dynamic(String id) {
        // A deleted dynamic counts as missing.
        for (Dynamic d : dynamics) if (!d.deleted && String.valueOf(d.id).equals(id)) return d;
        throw Api.fail("该动态已被删除");
    }

    /**
     * Records the bill and changes the user's balance by the same signed amount, so a negative
     * amount is a debit.
     */
    static void bill(User u, int type, long cents, String intro) {
        Bill b = new Bill();
        b.userId = u.userId;
        b.type = type;
        b.cents = cents;
        b.intro = intro;
        bills.add(b);
        u.cents += cents;
    }
}
