package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's server (dxxt/api.php), see {@link AppServer}. Its data: the
 * tables read from seed.json (schools, users, friends, circles, comments, notices, news, courses,
 * messages, app_version) as fastjson rows, the sessions, the uploaded files, and everything the
 * app posts while the server runs. Callers hold the lock (AppServer synchronizes on the store).
 * <p>
 * Seed rows give their age in minutes ("ago") instead of a time, so the feed always looks recent:
 * create_time = start time - ago minutes, in seconds.
 */
public class Store {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern SRC = Pattern.compile("src=\"([^\"]+)\"");

    public final List<JSONObject> schools;
    public final List<JSONObject> users;
    /** One row per direction: uid follows / is friends with fid; concern 1 = following. */
    public final List<JSONObject> friends = new ArrayList<JSONObject>();
    public final List<JSONObject> circles;
    public final List<JSONObject> comments;
    public final List<JSONObject> notices;
    public final List<JSONObject> news;
    public final List<JSONObject> courses;
    public final List<JSONObject> messages;
    public final List<JSONObject> uploads = new ArrayList<JSONObject>();
    public final JSONObject appVersion;

    /** sid -> uid */
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    /** server path ("/dxxt/Uploads/...") -> bytes of an uploaded file */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** server paths that the seed names (pictures, voices, videos, the update package) */
    private final Set<String> seededFiles = new HashSet<String>();
    private final Map<String, Integer> lastIds = new HashMap<String, Integer>();

    private Store(JSONObject seed) {
        long start = now();
        schools = rows(seed, "schools", start);
        users = rows(seed, "users", start);
        circles = rows(seed, "circles", start);
        comments = rows(seed, "comments", start);
        notices = rows(seed, "notices", start);
        news = rows(seed, "news", start);
        courses = rows(seed, "courses", start);
        messages = rows(seed, "messages", start);
        appVersion = seed.getJSONObject("app_version");
        for (Object pair : seed.getJSONArray("friends")) {
            JSONArray p = (JSONArray) pair;
            addFriendship(p.getIntValue(0), p.getIntValue(1));
        }
        for (Object o : seed.getJSONArray("not_following")) {
            JSONArray p = (JSONArray) o;
            friendRow(p.getIntValue(0), p.getIntValue(1)).put("concern", 0);
        }
        lastIds.put("schools", maxId(schools, "id"));
        lastIds.put("users", maxId(users, "uid"));
        lastIds.put("circles", maxId(circles, "id"));
        lastIds.put("comments", maxId(comments, "id"));
        lastIds.put("notices", maxId(notices, "id"));
        lastIds.put("news", maxId(news, "id"));
        lastIds.put("courses", maxId(courses, "id"));
        lastIds.put("messages", maxId(messages, "id"));
        lastIds.put("uploads", 0);

        for (JSONObject u : users) {
            addSeeded(text(u, "head_path"));
        }
        for (JSONObject c : circles) {
            for (String p : text(c, "pictures").split(",")) {
                addSeeded(p);
            }
            addSeeded(text(c, "audio"));
            addSeeded(text(c, "video_id"));
        }
        for (JSONObject c : comments) {
            for (String p : text(c, "pic_id").split(",")) {
                addSeeded(p);
            }
            addSeeded(text(c, "audio"));
        }
        for (JSONObject n : news) {
            addSeeded(text(n, "cover_path"));
            addSeededSources(text(n, "content"));
        }
        for (JSONObject n : notices) {
            addSeededSources(text(n, "content"));
        }
        addSeeded(text(appVersion, "url"));

        for (JSONObject c : comments) {
            if (!c.containsKey("school_id")) {
                JSONObject topic = find("gonggao".equals(c.getString("topic_table")) ? notices : circles,
                        "id", c.getIntValue("topic_id"));
                c.put("school_id", topic == null ? 0 : topic.getIntValue("school_id"));
            }
        }
        // a seeded friend request or comment message gets the bundle the app reads
        for (JSONObject m : messages) {
            if (m.getIntValue("flag") == 1 && !m.containsKey("bundle")) {
                m.put("bundle", friendRequestBundle(user(m.getIntValue("send_uid"))));
            } else if (m.getIntValue("flag") == 2 && m.containsKey("comment_id")) {
                m.put("bundle", commentBundle(find(comments, "id", m.getIntValue("comment_id"))));
            }
        }
    }

    /**
     * Message.AddFriend list of a friend request from a user: the query of the action that accepts
     * it and its form fields as "key,value,..." (the app adds ",nid,<message id>").
     */
    public static String friendRequestBundle(JSONObject from) {
        JSONObject accept = new JSONObject(true);
        accept.put("url", "_R=Modules&_M=JDI&_C=Friend&_A=concern");
        accept.put("params", "school_id," + from.getIntValue("school_id") + ",id," + from.getIntValue("uid"));
        JSONArray bundle = new JSONArray();
        bundle.add(accept);
        return bundle.toJSONString();
    }

    /** Message.Comment of a comment message: the comment thread it opens (id, school_id, kind). */
    public static String commentBundle(JSONObject comment) {
        JSONObject b = new JSONObject(true);
        b.put("id", comment.getIntValue("fid") == 0 ? comment.getIntValue("id") : comment.getIntValue("fid"));
        b.put("school_id", comment.getIntValue("school_id"));
        b.put("kind", comment.getString("topic_table"));
        return b.toJSONString();
    }

    private static String text(JSONObject row, String key) {
        String v = row.getString(key);
        return v == null ? "" : v;
    }

    public static Store load(InputStream in) throws IOException {
        try {
            return new Store(JSON.parseObject(new String(Request.readAll(in), UTF8)));
        } finally {
            in.close();
        }
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The next free id of a table. */
    public int nextId(String table) {
        int id = lastIds.get(table) + 1;
        lastIds.put(table, id);
        return id;
    }

    private static List<JSONObject> rows(JSONObject seed, String name, long start) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray array = seed.getJSONArray(name);
        for (int i = 0; i < array.size(); i++) {
            JSONObject row = array.getJSONObject(i);
            if (row.containsKey("ago")) {
                row.put("create_time", start - row.getLongValue("ago") * 60);
                row.remove("ago");
            }
            list.add(row);
        }
        return list;
    }

    private static int maxId(List<JSONObject> rows, String key) {
        int max = 0;
        for (JSONObject r : rows) {
            max = Math.max(max, r.getIntValue(key));
        }
        return max;
    }

    // ---------------------------------------------------------------- lookups

    /** The first row whose key has the value, or null. */
    public static JSONObject find(List<JSONObject> rows, String key, int value) {
        for (JSONObject r : rows) {
            if (r.getIntValue(key) == value) {
                return r;
            }
        }
        return null;
    }

    public JSONObject user(int uid) {
        return find(users, "uid", uid);
    }

    public JSONObject school(int id) {
        return find(schools, "id", id);
    }

    // ---------------------------------------------------------------- sessions

    public String newSession(int uid) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, uid);
        return sid;
    }

    /** The user of a sid, or null. */
    public JSONObject sessionUser(String sid) {
        Integer uid = sid == null ? null : sessions.get(sid);
        return uid == null ? null : user(uid);
    }

    // ---------------------------------------------------------------- friends

    /** The row "uid has fid as a friend", or null. */
    public JSONObject friendRow(int uid, int fid) {
        for (JSONObject f : friends) {
            if (f.getIntValue("uid") == uid && f.getIntValue("fid") == fid) {
                return f;
            }
        }
        return null;
    }

    public boolean areFriends(int a, int b) {
        return friendRow(a, b) != null;
    }

    /** Makes a and b friends, each following the other. */
    public void addFriendship(int a, int b) {
        if (friendRow(a, b) == null) {
            friends.add(friendRowOf(a, b));
        }
        if (friendRow(b, a) == null) {
            friends.add(friendRowOf(b, a));
        }
    }

    public void removeFriendship(int a, int b) {
        friends.remove(friendRow(a, b));
        friends.remove(friendRow(b, a));
    }

    private static JSONObject friendRowOf(int uid, int fid) {
        JSONObject row = new JSONObject(true);
        row.put("uid", uid);
        row.put("fid", fid);
        row.put("concern", 1);
        return row;
    }

    /** The uids of uid's friends, in the order the friendships were made. */
    public List<Integer> friendIds(int uid) {
        List<Integer> ids = new ArrayList<Integer>();
        for (JSONObject f : friends) {
            if (f.getIntValue("uid") == uid) {
                ids.add(f.getIntValue("fid"));
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------- files

    /**
     * Keeps an uploaded file and returns its row {id, path, name, uid, create_time}; path is
     * relative to /dxxt ("/Uploads/xxt/<n>.<ext>", or "/Uploads/xxt/file/<n>.<ext>" from
     * uploadFile) and the bytes are served at "/dxxt" + path.
     */
    public JSONObject addUpload(Request.Part part, boolean anyFile, int uid) {
        int id = nextId("uploads");
        String ext = extension(part.fileName);
        String path = "/Uploads/xxt/" + (anyFile ? "file/" : "") + id + (ext.length() > 0 ? "." + ext : "");
        JSONObject row = new JSONObject(true);
        row.put("id", id);
        row.put("path", path);
        row.put("name", part.fileName);
        row.put("uid", uid);
        row.put("create_time", now());
        uploads.add(row);
        files.put("/dxxt" + path, part.data);
        return row;
    }

    public JSONObject upload(int id) {
        return find(uploads, "id", id);
    }

    /**
     * The bytes served for a GET of path (any host): an uploaded file, or for a path that the
     * seed names a generated PNG (pictures), a short silent AMR (voices) or a few placeholder
     * bytes (videos, the update package). Null when nothing is there.
     */
    public byte[] fileAt(String path) {
        byte[] data = files.get(path);
        if (data == null && !path.startsWith("/dxxt/")) {
            data = files.get("/dxxt" + path);
        }
        if (data != null) {
            return data;
        }
        if (!seededFiles.contains(path)) {
            return null;
        }
        String ext = extension(path);
        if (isImage(ext)) {
            return Pictures.png(path);
        }
        if (ext.equals("amr")) {
            // AMR-NB header and 50 NO_DATA frames (one second of silence)
            byte[] amr = new byte[6 + 50];
            System.arraycopy("#!AMR\n".getBytes(UTF8), 0, amr, 0, 6);
            for (int i = 6; i < amr.length; i++) {
                amr[i] = 0x7C;
            }
            return amr;
        }
        return ("seeded file " + path + "\n").getBytes(UTF8);
    }

    private void addSeeded(String path) {
        if (path != null && path.length() > 0) {
            seededFiles.add(pathOf(path));
        }
    }

    private void addSeededSources(String html) {
        if (html == null) {
            return;
        }
        Matcher m = SRC.matcher(html);
        while (m.find()) {
            addSeeded(m.group(1));
        }
    }

    /** "http://host/a/b.png" -> "/a/b.png"; a path stays as it is. */
    static String pathOf(String url) {
        String p = url.trim();
        int scheme = p.indexOf("://");
        if (scheme >= 0) {
            int slash = p.indexOf('/', scheme + 3);
            p = slash < 0 ? "/" : p.substring(slash);
        }
        return p;
    }

    static String extension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        return dot > slash && dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
    }

    static boolean isImage(String ext) {
        return ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif")
                || ext.equals("bmp") || ext.equals("webp");
    }

    static String contentType(String path) {
        String ext = extension(path);
        if (ext.equals("png")) {
            return "image/png";
        } else if (ext.equals("jpg") || ext.equals("jpeg")) {
            return "image/jpeg";
        } else if (ext.equals("gif")) {
            return "image/gif";
        } else if (ext.equals("amr")) {
            return "audio/amr";
        } else if (ext.equals("mp4")) {
            return "video/mp4";
        } else if (ext.equals("apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }
}
