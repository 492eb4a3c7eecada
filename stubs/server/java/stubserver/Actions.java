package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Part of the stand-in for the app's server (dxxt/api.php), see {@link AppServer}: its JDI
 * actions, one method per _C/_A. Each returns the "data" of the answer (null for none) or throws
 * {@link ApiException}. The JSON keys are those of the app's beans (com.evtezo.tzx.bean), whose
 * setters fastjson calls: User, School, Circle/Notice, More, Comment, Message (+ AddFriend /
 * Comment bundles), Course, Upload, AppVersion.
 * <p>
 * A list action pages its rows when the request has "page" (1-based, "page_size" default 10) and
 * refuses an empty list or page with "暂无数据". "sid" (given by login) names the user.
 */
public class Actions {

    /** The host named in full URLs that the app does not complete itself (the update package). */
    static final String HOST = "http://www.app-host.example";

    private final Store store;

    public Actions(Store store) {
        this.store = store;
    }

    public Object run(String c, String a, Request r) {
        String action = c + "/" + a;
        if (action.equals("Person/school")) return school();
        if (action.equals("Person/login")) return login(r);
        if (action.equals("Person/active")) return active(r);
        if (action.equals("Person/updatePassword")) return updatePassword(r);
        if (action.equals("Person/newMsg")) return newMsg(r);
        if (action.equals("Person/getUserById")) return getUserById(r);
        if (action.equals("Person/setLogo")) return setLogo(r);
        if (action.equals("Person/publish")) return publish(r);
        if (action.equals("Quan/lists")) return quanLists(r);
        if (action.equals("Quan/friendLists")) return quanFriendLists(r);
        if (action.equals("Quan/getQuanById")) return getQuanById(r);
        if (action.equals("Quan/addQuan")) return addQuan(r);
        if (action.equals("Comment/lists")) return commentLists(r);
        if (action.equals("Comment/addComment")) return addComment(r);
        if (action.equals("Comment/getCommentById")) return getCommentById(r);
        if (action.equals("Friend/myFriends")) return myFriends(r);
        if (action.equals("Friend/applyFriend")) return applyFriend(r);
        if (action.equals("Friend/concern")) return concern(r);
        if (action.equals("Friend/deleteFriend")) return deleteFriend(r);
        if (action.equals("Friend/search")) return searchFriend(r);
        if (action.equals("GongGao/lists")) return noticeLists(r);
        if (action.equals("GongGao/news")) return news(r);
        if (action.equals("GongGao/getNewsById")) return getNewsById(r);
        if (action.equals("GongGao/getNoticeById")) return getNoticeById(r);
        if (action.equals("GongGao/search")) return searchNotice(r);
        if (action.equals("Notice/get_notices")) return getNotices(r);
        if (action.equals("Notice/getUnReadNotice")) return getUnReadNotice(r);
        if (action.equals("Notice/deleteNotice")) return deleteNotice(r);
        if (action.equals("Class/getCourse")) return getCourse(r);
        if (action.equals("User/uploadImage")) return upload(r, false);
        if (action.equals("User/uploadFile")) return upload(r, true);
        if (action.equals("AppClient/checkUpdate")) return checkUpdate();
        throw new ApiException(ApiException.NO_ACTION, "接口不存在：" + action);
    }

    // ================================================================ Person

    /** All schools: [School{id, school_name}]. */
    private Object school() {
        JSONArray out = new JSONArray();
        for (JSONObject s : store.schools) {
            JSONObject o = new JSONObject(true);
            o.put("id", s.getIntValue("id"));
            o.put("school_name", s.getString("school_name"));
            out.add(o);
        }
        return out;
    }

    /** phone, password, school (or school_id): User with sid and token. */
    private Object login(Request r) {
        int schoolId = r.getInt("school", r.getInt("school_id", -1));
        if (store.school(schoolId) == null) {
            throw failed("请选择学校");
        }
        String phone = r.get("phone", "");
        String password = r.get("password", "");
        for (JSONObject u : store.users) {
            if (u.getIntValue("school_id") == schoolId && phone.equals(u.getString("phone"))) {
                if (!password.equals(u.getString("password"))) {
                    break;
                }
                String sid = store.newSession(u.getIntValue("uid"));
                u.put("login_time", Store.now());
                JSONObject o = userOut(u, null);
                o.put("sid", sid);
                o.put("token", schoolId + "_" + u.getIntValue("uid"));
                return o;
            }
        }
        throw failed("账号或密码错误");
    }

    /** Marks the user active now. */
    private Object active(Request r) {
        me(r).put("active_time", Store.now());
        return null;
    }

    /** password (the old one), new_password: sets the password and tag 1. */
    private Object updatePassword(Request r) {
        JSONObject me = me(r);
        if (!r.get("password", "").equals(me.getString("password"))) {
            throw failed("原密码错误");
        }
        String newPassword = r.get("new_password", "");
        if (newPassword.length() == 0) {
            throw failed("新密码不能为空");
        }
        me.put("password", newPassword);
        me.put("tag", 1);
        return null;
    }

    /**
     * table (quan | gonggao), time (seconds): the number of circles (others' posts of the user's
     * school) or notices newer than time, as text; refused when there are none.
     */
    private Object newMsg(Request r) {
        JSONObject me = me(r);
        long time;
        try {
            time = Long.parseLong(r.get("time", "0").trim());
        } catch (NumberFormatException e) {
            time = 0;
        }
        int count = 0;
        if (r.get("table", "").equals("quan")) {
            for (JSONObject c : store.circles) {
                if (c.getIntValue("school_id") == me.getIntValue("school_id")
                        && c.getIntValue("uid") != me.getIntValue("uid") && c.getLongValue("create_time") > time) {
                    count++;
                }
            }
        } else {
            for (JSONObject n : store.notices) {
                if (forSchool(n, me) && n.getLongValue("create_time") > time) {
                    count++;
                }
            }
        }
        if (count == 0) {
            throw new ApiException(ApiException.NO_DATA, "暂无新消息");
        }
        return String.valueOf(count);
    }

    /** school_id, id: the User (concern: whether the caller follows them). */
    private Object getUserById(Request r) {
        JSONObject u = store.user(r.getInt("id", 0));
        if (u == null || (r.has("school_id") && u.getIntValue("school_id") != r.getInt("school_id", 0))) {
            throw failed("用户不存在");
        }
        return userOut(u, store.sessionUser(r.get("sid")));
    }

    /** picId (an upload id): makes that picture the caller's avatar. */
    private Object setLogo(Request r) {
        JSONObject me = me(r);
        JSONObject upload = store.upload(r.getInt("picId", 0));
        if (upload == null) {
            throw failed("图片不存在");
        }
        me.put("head_path", "/dxxt" + upload.getString("path"));
        return null;
    }

    /** page, page_size: the caller's own circles, newest first. */
    private Object publish(Request r) {
        JSONObject me = me(r);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject c : store.circles) {
            if (c.getIntValue("uid") == me.getIntValue("uid")) {
                rows.add(c);
            }
        }
        return circlesOut(page(newestFirst(rows), r));
    }

    // ================================================================ Quan

    /** page, page_size: the circles of the caller's school, newest first. */
    private Object quanLists(Request r) {
        JSONObject me = me(r);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject c : store.circles) {
            if (c.getIntValue("school_id") == me.getIntValue("school_id")) {
                rows.add(c);
            }
        }
        return circlesOut(page(newestFirst(rows), r));
    }

    /** page, page_size: the circles of the friends the caller follows (concern 1), newest first. */
    private Object quanFriendLists(Request r) {
        JSONObject me = me(r);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject c : store.circles) {
            JSONObject f = store.friendRow(me.getIntValue("uid"), c.getIntValue("uid"));
            if (f != null && f.getIntValue("concern") == 1) {
                rows.add(c);
            }
        }
        return circlesOut(page(newestFirst(rows), r));
    }

    /** id, school_id: one Circle. */
    private Object getQuanById(Request r) {
        JSONObject c = Store.find(store.circles, "id", r.getInt("id", 0));
        if (c == null) {
            throw failed("动态不存在");
        }
        return circleOut(c);
    }

    /**
     * school_id, title, content, des, pictures (upload ids "12,15,"), audio (upload id),
     * audio_time, video_id (upload id), allow_comment, from: a new circle of the caller.
     */
    private Object addQuan(Request r) {
        JSONObject me = me(r);
        String title = r.get("title", "");
        String content = r.get("content", "");
        if (title.length() == 0 && content.length() == 0) {
            throw failed("标题和内容不能都为空");
        }
        JSONObject c = new JSONObject(true);
        c.put("id", store.nextId("circles"));
        c.put("school_id", r.getInt("school_id", me.getIntValue("school_id")));
        c.put("uid", me.getIntValue("uid"));
        c.put("title", title);
        c.put("content", content);
        c.put("des", r.get("des", ""));
        c.put("pictures", uploadPaths(r.get("pictures", "")));
        c.put("audio", uploadPaths(r.get("audio", "")));
        c.put("audio_time", r.getInt("audio_time", 0));
        c.put("video_id", uploadPaths(r.get("video_id", "")));
        c.put("allow_comment", r.getInt("allow_comment", 1));
        c.put("from", r.getInt("from", 2));
        c.put("create_time", Store.now());
        store.circles.add(c);
        return circleOut(c);
    }

    // ================================================================ Comment

    /**
     * topic_table (quan | gonggao), topic_id, page, page_size: the top-level comments of the
     * topic, newest first, each with its replies (oldest first) in "data".
     */
    private Object commentLists(Request r) {
        String table = r.get("topic_table", "quan");
        int topicId = r.getInt("topic_id", 0);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject c : store.comments) {
            if (c.getIntValue("fid") == 0 && table.equals(c.getString("topic_table"))
                    && c.getIntValue("topic_id") == topicId) {
                rows.add(c);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject c : page(newestFirst(rows), r)) {
            out.add(commentOut(c));
        }
        return out;
    }

    /**
     * topic_table, topic_id, school_id, uid, pid, fid, content, audio (upload id, 0 none),
     * audio_time, pic_id (upload ids "7,9,"). fid 0 comments on the topic; otherwise it replies in
     * the thread of comment fid to comment pid. The commented author gets a message of flag 2.
     */
    private Object addComment(Request r) {
        JSONObject me = me(r);
        String table = r.get("topic_table", "quan");
        int topicId = r.getInt("topic_id", 0);
        JSONObject topic = Store.find(table.equals("quan") ? store.circles : store.notices, "id", topicId);
        if (topic == null || !(table.equals("quan") || table.equals("gonggao"))) {
            throw failed("评论的内容不存在");
        }
        String content = r.get("content", "");
        String audio = uploadPaths(r.get("audio", ""));
        String pictures = uploadPaths(r.get("pic_id", ""));
        if (content.length() == 0 && audio.length() == 0 && pictures.length() == 0) {
            throw failed("评论内容不能为空");
        }
        int fid = r.getInt("fid", 0);
        int pid = r.getInt("pid", 0);
        JSONObject thread = null;
        JSONObject repliedTo = null;
        if (fid != 0) {
            JSONObject parent = Store.find(store.comments, "id", fid);
            if (parent == null) {
                throw failed("回复的评论不存在");
            }
            thread = parent.getIntValue("fid") == 0 ? parent : Store.find(store.comments, "id", parent.getIntValue("fid"));
            repliedTo = Store.find(store.comments, "id", pid);
            if (repliedTo == null) {
                repliedTo = thread;
            }
        }
        JSONObject c = new JSONObject(true);
        c.put("id", store.nextId("comments"));
        c.put("topic_table", table);
        c.put("topic_id", topicId);
        c.put("school_id", topic.getIntValue("school_id"));
        c.put("uid", me.getIntValue("uid"));
        c.put("fid", thread == null ? 0 : thread.getIntValue("id"));
        c.put("pid", repliedTo == null ? 0 : repliedTo.getIntValue("id"));
        c.put("content", content);
        c.put("audio", audio);
        c.put("audio_time", audio.length() == 0 ? 0 : r.getInt("audio_time", 0));
        c.put("pic_id", pictures);
        c.put("create_time", Store.now());
        store.comments.add(c);

        String text = content.length() > 0 ? content : audio.length() > 0 ? "[语音]" : "[图片]";
        if (repliedTo == null) {
            String what = table.equals("quan") ? "动态" : "公告";
            addCommentMessage(topic.getIntValue("uid"), me, c, text,
                    "评论了你的" + what + "「" + topic.getString("title") + "」");
        } else {
            addCommentMessage(repliedTo.getIntValue("uid"), me, c, text,
                    "回复了你的评论「" + commentText(repliedTo) + "」");
        }
        return null;
    }

    /** id, school_id: one Comment with its replies in "data". */
    private Object getCommentById(Request r) {
        JSONObject c = Store.find(store.comments, "id", r.getInt("id", 0));
        if (c == null) {
            throw failed("评论不存在");
        }
        return commentOut(c);
    }

    // ================================================================ Friend

    /** The caller's friends: [User] (concern: whether the caller follows them). */
    private Object myFriends(Request r) {
        JSONObject me = me(r);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int fid : store.friendIds(me.getIntValue("uid"))) {
            JSONObject u = store.user(fid);
            if (u != null) {
                rows.add(u);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject u : page(rows, r)) {
            out.add(userOut(u, me));
        }
        return out;
    }

    /** school, id: asks that user to be friends (a message of flag 1 to them). */
    private Object applyFriend(Request r) {
        JSONObject me = me(r);
        JSONObject target = store.user(r.getInt("id", 0));
        if (target == null || (r.has("school") && target.getIntValue("school_id") != r.getInt("school", 0))) {
            throw failed("用户不存在");
        }
        int uid = me.getIntValue("uid");
        if (target.getIntValue("uid") == uid) {
            throw failed("不能添加自己为好友");
        }
        if (store.areFriends(uid, target.getIntValue("uid"))) {
            throw failed("你们已经是好友了");
        }
        for (JSONObject m : store.messages) {
            if (m.getIntValue("flag") == 1 && m.getIntValue("uid") == target.getIntValue("uid")
                    && m.getIntValue("send_uid") == uid) {
                throw failed("已发送过好友申请，请等待对方同意");
            }
        }
        addFriendRequest(target.getIntValue("uid"), me);
        return null;
    }

    /**
     * school_id, id and either nid (a friend-request message of the caller: accept it, the two
     * become friends and the message flag -2) or con (1 follow, 0 stop following that friend).
     */
    private Object concern(Request r) {
        JSONObject me = me(r);
        int uid = me.getIntValue("uid");
        JSONObject other = store.user(r.getInt("id", 0));
        if (other == null) {
            throw failed("用户不存在");
        }
        int oid = other.getIntValue("uid");
        if (r.has("nid")) {
            JSONObject m = Store.find(store.messages, "id", r.getInt("nid", 0));
            if (m == null || m.getIntValue("uid") != uid || m.getIntValue("send_uid") != oid) {
                throw failed("好友申请不存在");
            }
            if (m.getIntValue("flag") != 1) {
                throw failed("已同意过该申请");
            }
            store.addFriendship(uid, oid);
            m.put("flag", -2);
            m.put("content", "已同意" + other.getString("nickname") + "的好友申请");
            addMessage(oid, uid, 0, "", me.getString("nickname") + "同意了你的好友申请", "");
            return null;
        }
        if (r.has("con")) {
            JSONObject f = store.friendRow(uid, oid);
            if (f == null) {
                throw failed("对方不是你的好友");
            }
            f.put("concern", r.getInt("con", 0) == 1 ? 1 : 0);
            return null;
        }
        throw new ApiException(ApiException.BAD_PARAM, "缺少参数 nid 或 con");
    }

    /** school_id, id: ends the friendship both ways. */
    private Object deleteFriend(Request r) {
        JSONObject me = me(r);
        int oid = r.getInt("id", 0);
        if (!store.areFriends(me.getIntValue("uid"), oid)) {
            throw failed("对方不是你的好友");
        }
        store.removeFriendship(me.getIntValue("uid"), oid);
        return null;
    }

    /** keyword, page, page_size: the other users whose nickname or phone contains keyword. */
    private Object searchFriend(Request r) {
        JSONObject me = me(r);
        String keyword = r.get("keyword", "").trim();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (keyword.length() > 0) {
            for (JSONObject u : store.users) {
                if (u.getIntValue("uid") != me.getIntValue("uid")
                        && (u.getString("nickname").contains(keyword) || u.getString("phone").contains(keyword))) {
                    rows.add(u);
                }
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject u : page(rows, r)) {
            out.add(userOut(u, me));
        }
        return out;
    }

    // ================================================================ GongGao

    /**
     * query_type (0 all, n: label n), label (-1 all, 1 通告, 2 会议), page, page_size: the notices
     * of the caller's school (all schools without sid), newest first.
     */
    private Object noticeLists(Request r) {
        JSONObject me = store.sessionUser(r.get("sid"));
        int queryType = r.getInt("query_type", 0);
        int label = r.getInt("label", -1);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject n : store.notices) {
            if ((me == null || forSchool(n, me))
                    && (queryType == 0 || n.getIntValue("label") == queryType)
                    && (label == -1 || n.getIntValue("label") == label)) {
                rows.add(n);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject n : page(newestFirst(rows), r)) {
            out.add(noticeOut(n));
        }
        return out;
    }

    /** kind (1 美食 .. 7 购物, the "more" grid), page, page_size: news of that kind, newest first. */
    private Object news(Request r) {
        int kind = r.getInt("kind", 0);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject n : store.news) {
            if (n.getIntValue("kind") == kind) {
                rows.add(n);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject n : page(newestFirst(rows), r)) {
            out.add(newsOut(n));
        }
        return out;
    }

    /** id: one news item (More); counts a view. */
    private Object getNewsById(Request r) {
        JSONObject n = Store.find(store.news, "id", r.getInt("id", 0));
        if (n == null) {
            throw failed("内容不存在");
        }
        n.put("view", n.getIntValue("view") + 1);
        return newsOut(n);
    }

    /** id: one Notice. */
    private Object getNoticeById(Request r) {
        JSONObject n = Store.find(store.notices, "id", r.getInt("id", 0));
        if (n == null) {
            throw failed("公告不存在");
        }
        return noticeOut(n);
    }

    /** keyword, page, page_size: the caller's school's notices whose title, des or content has keyword. */
    private Object searchNotice(Request r) {
        JSONObject me = store.sessionUser(r.get("sid"));
        String keyword = r.get("keyword", "").trim();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (keyword.length() > 0) {
            for (JSONObject n : store.notices) {
                if ((me == null || forSchool(n, me)) && (n.getString("title").contains(keyword)
                        || n.getString("des").contains(keyword) || n.getString("content").contains(keyword))) {
                    rows.add(n);
                }
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject n : page(newestFirst(rows), r)) {
            out.add(noticeOut(n));
        }
        return out;
    }

    // ================================================================ Notice (messages)

    /** page, page_size: the caller's messages, newest first; the rows returned become read. */
    private Object getNotices(Request r) {
        JSONObject me = me(r);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject m : store.messages) {
            if (m.getIntValue("uid") == me.getIntValue("uid")) {
                rows.add(m);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : page(newestFirst(rows), r)) {
            m.put("is_read", 1);
            out.add(messageOut(m, me));
        }
        return out;
    }

    /** The number of the caller's unread messages, as text ("0" when none). */
    private Object getUnReadNotice(Request r) {
        JSONObject me = me(r);
        int count = 0;
        for (JSONObject m : store.messages) {
            if (m.getIntValue("uid") == me.getIntValue("uid") && m.getIntValue("is_read") == 0) {
                count++;
            }
        }
        return String.valueOf(count);
    }

    /** id: deletes one of the caller's messages. */
    private Object deleteNotice(Request r) {
        JSONObject me = me(r);
        JSONObject m = Store.find(store.messages, "id", r.getInt("id", 0));
        if (m == null || m.getIntValue("uid") != me.getIntValue("uid")) {
            throw failed("消息不存在");
        }
        store.messages.remove(m);
        return null;
    }

    // ================================================================ Class

    /** The caller's courses: [Course{id, title, teacher, week, section, classes}]. */
    private Object getCourse(Request r) {
        JSONObject me = me(r);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject c : store.courses) {
            if (c.getIntValue("uid") == me.getIntValue("uid")) {
                rows.add(c);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject c : page(rows, r)) {
            JSONObject o = new JSONObject(true);
            o.put("id", c.getIntValue("id"));
            o.put("title", c.getString("title"));
            o.put("teacher", c.getString("teacher"));
            o.put("week", c.getIntValue("week"));
            o.put("section", c.getIntValue("section"));
            o.put("classes", c.getIntValue("classes"));
            out.add(o);
        }
        return out;
    }

    // ================================================================ User (uploads)

    /**
     * The files of a multipart request (any field name): [Upload{id, path}], path
     * "/Uploads/xxt/<n>.<ext>" (uploadImage) or "/Uploads/xxt/file/<n>.<ext>" (uploadFile),
     * served at http://<any host>/dxxt + path.
     */
    private Object upload(Request r, boolean anyFile) {
        JSONObject me = me(r);
        if (r.getFiles().isEmpty()) {
            throw failed("没有收到上传的文件");
        }
        JSONArray out = new JSONArray();
        for (Request.Part part : r.getFiles()) {
            JSONObject row = store.addUpload(part, anyFile, me.getIntValue("uid"));
            JSONObject o = new JSONObject(true);
            o.put("id", row.getIntValue("id"));
            o.put("path", row.getString("path"));
            out.add(o);
        }
        return out;
    }

    // ================================================================ AppClient

    /** The newest version: AppVersion{code, name, description, url}. */
    private Object checkUpdate() {
        JSONObject v = store.appVersion;
        JSONObject o = new JSONObject(true);
        o.put("code", v.getIntValue("code"));
        o.put("name", v.getString("name"));
        o.put("description", v.getString("description"));
        o.put("url", HOST + v.getString("url"));
        return o;
    }

    // ================================================================ messages

    private void addFriendRequest(int to, JSONObject from) {
        addMessage(to, from.getIntValue("uid"), 1, "好友申请",
                from.getString("nickname") + "请求添加你为好友", Store.friendRequestBundle(from));
    }

    private void addCommentMessage(int to, JSONObject from, JSONObject comment, String title, String content) {
        if (to == from.getIntValue("uid") || store.user(to) == null) {
            return;
        }
        addMessage(to, from.getIntValue("uid"), 2, title, content, Store.commentBundle(comment));
    }

    private void addMessage(int to, int from, int flag, String title, String content, String bundle) {
        JSONObject m = new JSONObject(true);
        m.put("id", store.nextId("messages"));
        m.put("uid", to);
        m.put("send_uid", from);
        m.put("flag", flag);
        m.put("title", title);
        m.put("content", content);
        m.put("bundle", bundle);
        m.put("is_read", 0);
        m.put("create_time", Store.now());
        store.messages.add(m);
    }

    // ================================================================ output

    private JSONObject userOut(JSONObject u, JSONObject viewer) {
        JSONObject o = new JSONObject(true);
        o.put("uid", u.getIntValue("uid"));
        o.put("school_id", u.getIntValue("school_id"));
        JSONObject school = store.school(u.getIntValue("school_id"));
        o.put("school_name", school == null ? "" : school.getString("school_name"));
        o.put("nickname", str(u, "nickname"));
        o.put("head_path", str(u, "head_path"));
        o.put("phone", str(u, "phone"));
        o.put("mobile", str(u, "mobile"));
        o.put("sex", u.getIntValue("sex"));
        o.put("year", str(u, "year"));
        o.put("college_name", str(u, "college_name"));
        o.put("banji", str(u, "banji"));
        o.put("tag", u.getIntValue("tag"));
        JSONObject f = viewer == null ? null : store.friendRow(viewer.getIntValue("uid"), u.getIntValue("uid"));
        o.put("concern", f == null ? 0 : f.getIntValue("concern"));
        return o;
    }

    private JSONArray circlesOut(List<JSONObject> rows) {
        JSONArray out = new JSONArray();
        for (JSONObject c : rows) {
            out.add(circleOut(c));
        }
        return out;
    }

    private JSONObject circleOut(JSONObject c) {
        JSONObject author = store.user(c.getIntValue("uid"));
        JSONObject o = new JSONObject(true);
        o.put("id", c.getIntValue("id"));
        o.put("school_id", c.getIntValue("school_id"));
        o.put("uid", c.getIntValue("uid"));
        o.put("title", str(c, "title"));
        o.put("des", str(c, "des"));
        o.put("content", str(c, "content"));
        o.put("create_time", c.getLongValue("create_time"));
        o.put("nickname", author == null ? "" : str(author, "nickname"));
        o.put("head_path", author == null ? "" : str(author, "head_path"));
        o.put("from", c.getIntValue("from"));
        o.put("pictures", str(c, "pictures"));
        o.put("audio", str(c, "audio"));
        o.put("audio_time", c.getIntValue("audio_time"));
        o.put("video_id", str(c, "video_id"));
        o.put("allow_comment", c.getIntValue("allow_comment"));
        return o;
    }

    private JSONObject noticeOut(JSONObject n) {
        JSONObject author = store.user(n.getIntValue("uid"));
        JSONObject o = new JSONObject(true);
        o.put("id", n.getIntValue("id"));
        o.put("school_id", n.getIntValue("school_id"));
        o.put("title", str(n, "title"));
        o.put("des", str(n, "des"));
        o.put("content", str(n, "content"));
        o.put("create_time", n.getLongValue("create_time"));
        o.put("nickname", author == null ? str(n, "nickname") : str(author, "nickname"));
        o.put("from", 1);
        o.put("label", n.getIntValue("label"));
        o.put("pictures", "");
        o.put("audio", "");
        o.put("audio_time", 0);
        o.put("video_id", "");
        return o;
    }

    private JSONObject newsOut(JSONObject n) {
        JSONObject o = new JSONObject(true);
        o.put("id", n.getIntValue("id"));
        o.put("kind", String.valueOf(n.getIntValue("kind")));
        o.put("school_id", String.valueOf(n.getIntValue("school_id")));
        o.put("uid", String.valueOf(n.getIntValue("uid")));
        o.put("title", str(n, "title"));
        o.put("des", str(n, "des"));
        o.put("content", str(n, "content"));
        o.put("nickname", str(n, "nickname"));
        o.put("cover", str(n, "cover_path"));
        o.put("cover_path", str(n, "cover_path"));
        o.put("url", str(n, "url"));
        o.put("view", String.valueOf(n.getIntValue("view")));
        o.put("create_time", n.getLongValue("create_time"));
        o.put("update_time", String.valueOf(n.getLongValue("create_time")));
        return o;
    }

    /** A Comment; a top-level one carries its replies (oldest first) in "data". */
    private JSONObject commentOut(JSONObject c) {
        JSONObject author = store.user(c.getIntValue("uid"));
        JSONObject o = new JSONObject(true);
        o.put("id", c.getIntValue("id"));
        o.put("uid", String.valueOf(c.getIntValue("uid")));
        o.put("school_id", c.getIntValue("school_id"));
        o.put("topic_id", c.getIntValue("topic_id"));
        o.put("fid", c.getIntValue("fid"));
        o.put("pid", c.getIntValue("pid"));
        o.put("content", str(c, "content"));
        o.put("user_name", author == null ? "" : str(author, "nickname"));
        o.put("user_head", author == null ? "" : str(author, "head_path"));
        JSONObject replied = c.getIntValue("pid") == 0 ? null : Store.find(store.comments, "id", c.getIntValue("pid"));
        JSONObject repliedAuthor = replied == null ? null : store.user(replied.getIntValue("uid"));
        o.put("pid_name", repliedAuthor == null ? "" : str(repliedAuthor, "nickname"));
        o.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.getLongValue("create_time") * 1000)));
        o.put("audio", str(c, "audio"));
        o.put("audio_time", c.getIntValue("audio_time"));
        o.put("pic_id", str(c, "pic_id"));
        if (c.getIntValue("fid") == 0) {
            List<JSONObject> replies = new ArrayList<JSONObject>();
            for (JSONObject reply : store.comments) {
                if (reply.getIntValue("fid") == c.getIntValue("id")) {
                    replies.add(reply);
                }
            }
            Collections.reverse(newestFirst(replies));
            JSONArray data = new JSONArray();
            for (JSONObject reply : replies) {
                data.add(commentOut(reply));
            }
            o.put("data", data);
        }
        return o;
    }

    private JSONObject messageOut(JSONObject m, JSONObject viewer) {
        JSONObject sender = store.user(m.getIntValue("send_uid"));
        JSONObject o = new JSONObject(true);
        o.put("id", m.getIntValue("id"));
        o.put("flag", m.getIntValue("flag"));
        o.put("title", str(m, "title"));
        o.put("content", str(m, "content"));
        o.put("bundle", str(m, "bundle"));
        o.put("create_time", m.getLongValue("create_time"));
        if (sender == null) {
            JSONObject system = new JSONObject(true);
            system.put("nickname", "系统消息");
            o.put("send_user", system);
        } else {
            o.put("send_user", userOut(sender, viewer));
        }
        return o;
    }

    // ================================================================ helpers

    /** The user of the request's sid, or a refusal "请先登录". */
    private JSONObject me(Request r) {
        JSONObject me = store.sessionUser(r.get("sid"));
        if (me == null) {
            throw new ApiException(ApiException.NOT_LOGGED_IN, "请先登录");
        }
        return me;
    }

    private static ApiException failed(String msg) {
        return new ApiException(ApiException.FAILED, msg);
    }

    /** A notice is for a user of its school; school_id 0 is for every school. */
    private static boolean forSchool(JSONObject notice, JSONObject user) {
        int s = notice.getIntValue("school_id");
        return s == 0 || s == user.getIntValue("school_id");
    }

    /** "12,15," (upload ids) -> "/dxxt/Uploads/xxt/12.png,/dxxt/Uploads/xxt/file/15.png"; unknown ids are left out. */
    private String uploadPaths(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            id = id.trim();
            if (id.length() == 0 || id.equals("0")) {
                continue;
            }
            JSONObject u;
            try {
                u = store.upload(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                u = null;
            }
            if (u != null) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append("/dxxt").append(u.getString("path"));
            }
        }
        return sb.toString();
    }

    private static String commentText(JSONObject c) {
        String content = str(c, "content");
        if (content.length() > 0) {
            return content;
        }
        return str(c, "audio").length() > 0 ? "[语音]" : "[图片]";
    }

    private static String str(JSONObject row, String key) {
        String v = row.getString(key);
        return v == null ? "" : v;
    }

    /** Sorts rows by create_time, then id, newest first (in place) and returns them. */
    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int t = Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time"));
                return t != 0 ? t : Integer.compare(b.getIntValue("id"), a.getIntValue("id"));
            }
        });
        return rows;
    }

    /**
     * The rows of the requested page ("page" 1-based, "page_size" default 10), or all rows when
     * the request has no page. An empty result is refused with "暂无数据".
     */
    private static List<JSONObject> page(List<JSONObject> rows, Request r) {
        List<JSONObject> result = rows;
        if (r.has("page")) {
            int page = Math.max(1, r.getInt("page", 1));
            int size = r.getInt("page_size", 10);
            if (size <= 0) {
                size = 10;
            }
            int from = (page - 1) * size;
            result = from >= rows.size() ? new ArrayList<JSONObject>()
                    : rows.subList(from, Math.min(rows.size(), from + size));
        }
        if (result.isEmpty()) {
            throw ApiException.noData();
        }
        return result;
    }
}
