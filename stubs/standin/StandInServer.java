/*
 * Stand-in for the app's real HTTP server, which cannot be reached from here.
 *
 * It runs in memory on 127.0.0.1 and does the real work: users, sign-in tokens, uploaded files,
 * posts, comments and replies, petitions and feedback are stored when sent and every answer is
 * computed from what was stored (nothing is canned). It answers only the calls the app's code
 * makes, as listed in server-contract.md; any other path gets a refusal.
 *
 * Answers are {"stat":1,"msg":"","data":...} or a refusal {"stat":0,"msg":"<why>"}, except
 * res/avatar and res/audio, which answer raw bytes (404 when there are none).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;

public class StandInServer extends NanoHTTPD {

    private static final String JSON_MIME = "application/json; charset=utf-8";
    private static final String ANONYMOUS_NAME = "匿名";
    /** Calls that act as the signed-in user: they refuse a missing or unknown token. */
    private static final Set<String> SIGNED = Set.of("user/index", "file/upload", "user/avatar_set",
            "post/new", "comment/emmit", "record/comment", "record/replay", "petition/new", "feedback/add");

    private static class User {
        final String id, name, account, passwd;
        String avatar;
        User(String id, String name, String account, String passwd) { this.id = id; this.name = name; this.account = account; this.passwd = passwd; }
    }
    private static class StoredFile {
        final byte[] bytes; final String name;
        StoredFile(byte[] bytes, String name) { this.bytes = bytes; this.name = name; }
    }
    private static class Post { String id, type, title, content, ctime, cuid, res; int anonymous; }
    /** top = id of the thread's top comment (itself for type 1); post = the post it belongs to. */
    private static class Comment { String id, target, type, cuid, content, ctime, top, post, replyTo; }
    private static class Petition { String id, cuid, ctime; Map<String, String> fields; }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<String, Petition> petitions = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, Integer> counters = new HashMap<>();

    /** Binds 127.0.0.1 on a free port; the real port is known after start(). */
    public StandInServer() {
        super("127.0.0.1", 0);
    }

    @Override
    public void start() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    /** What the config call answers as host_api. */
    public String url() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri().startsWith("/") ? session.getUri().substring(1) : session.getUri();
        Map<String, String> params = new HashMap<>();
        byte[] upload = null;
        boolean latin = false;
        try {
            if (session.getMethod() == Method.POST) {
                // NanoHTTPD decodes multipart text (and file names) as US-ASCII unless a charset is
                // given, which loses non-ASCII bytes; ask for ISO-8859-1 and re-decode as UTF-8.
                String type = session.getHeaders().get("content-type");
                if (type != null && type.toLowerCase().startsWith("multipart/") && !type.toLowerCase().contains("charset")) {
                    session.getHeaders().put("content-type", type + "; charset=ISO-8859-1");
                    latin = true;
                }
                Map<String, String> tempFiles = new HashMap<>();
                session.parseBody(tempFiles);
                if (tempFiles.get("file") != null) {  // temp files are deleted after the answer
                    upload = Files.readAllBytes(Paths.get(tempFiles.get("file")));
                }
            }
        } catch (IOException | ResponseException e) {
            return json(fail("bad request: " + e.getMessage()));
        }
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            String value = e.getValue().isEmpty() || e.getValue().get(0) == null ? "" : e.getValue().get(0);
            params.put(e.getKey(), latin ? utf8(value) : value);
        }
        if (path.equals("res/avatar") || path.equals("res/audio")) {
            byte[] bytes = resource(path, params);
            return bytes == null
                    ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found")
                    : newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                            new ByteArrayInputStream(bytes), bytes.length);
        }
        try {
            return json(handle(path, params, session.getHeaders().get("token"), upload));
        } catch (RuntimeException e) {
            return json(fail("server error: " + e));
        }
    }

    private synchronized JSONObject handle(String path, Map<String, String> p, String token, byte[] upload) {
        User me = token == null ? null : users.get(tokens.get(token));
        if (SIGNED.contains(path) && me == null) return fail("not signed in: missing or unknown token");
        switch (path) {
            case "afmobv2.json":
                return ok(obj("host_api", url()));
            case "user/signon": {
                if (empty(p.get("name")) || empty(p.get("account")) || empty(p.get("passwd"))) return fail("name, account and passwd are required");
                for (User u : users.values()) if (u.account.equals(p.get("account"))) return fail("该账号已被注册 (account already taken)");
                User u = new User(next("user"), p.get("name"), p.get("account"), p.get("passwd"));
                users.put(u.id, u);
                return ok(null);
            }
            case "user/signin":
                for (User u : users.values()) {
                    if (u.account.equals(p.get("account")) && u.passwd.equals(p.get("passwd"))) {
                        String t = UUID.randomUUID().toString();
                        tokens.put(t, u.id);
                        return ok(t);
                    }
                }
                return fail("账号或密码错误 (wrong account or password)");
            case "user/index":
                return ok(obj("id", me.id, "name", me.name));
            case "file/upload": {
                if (upload == null) return fail("no file sent");
                String id = next("file");
                files.put(id, new StoredFile(upload, p.get("file")));
                return ok(id);
            }
            case "user/avatar_set":
                if (!files.containsKey(p.get("res"))) return fail("unknown file: " + p.get("res"));
                me.avatar = p.get("res");
                return ok(null);
            case "post/new": {
                if (!empty(p.get("res")) && !files.containsKey(p.get("res"))) return fail("unknown file: " + p.get("res"));
                Post post = new Post();
                post.id = next("post");
                post.type = p.get("type");
                post.title = p.get("title");
                post.content = p.get("content");
                post.ctime = now();
                post.cuid = me.id;
                post.res = empty(p.get("res")) ? null : p.get("res");
                post.anonymous = num(p.get("anonymous"), 2);
                posts.put(post.id, post);
                return ok(null);
            }
            case "post/page": {
                List<JSONObject> rows = new ArrayList<>();
                for (Post post : posts.values()) {
                    if (empty(p.get("type")) || p.get("type").equals(post.type)) rows.add(postItem(post));
                }
                Collections.reverse(rows);
                return ok(pageOf(rows, p));
            }
            case "post/index":
                return posts.containsKey(p.get("id")) ? ok(postItem(posts.get(p.get("id")))) : fail("unknown post: " + p.get("id"));
            case "comment/emmit":
                return emmit(me, p);
            case "comment/page_posts": {
                if (!posts.containsKey(p.get("target"))) return fail("unknown post: " + p.get("target"));
                List<JSONObject> rows = new ArrayList<>();
                for (Comment c : comments.values()) {
                    if (!"1".equals(c.type) || !c.post.equals(p.get("target"))) continue;
                    List<JSONObject> replies = thread(c.id);
                    JSONArray first = new JSONArray();
                    first.addAll(replies.subList(0, Math.min(2, replies.size())));
                    rows.add(obj("id", c.id, "cuid", c.cuid, "user_name", name(c.cuid), "ctime", c.ctime, "content", c.content,
                            "comment", obj("totalRow", replies.size(), "list", first)));
                }
                return ok(pageOf(rows, p));
            }
            case "comment/page": {
                Comment target = comments.get(p.get("target"));
                if (target == null) return fail("unknown comment: " + p.get("target"));
                return ok(pageOf(thread(target.top), p));
            }
            case "record/comment": {
                List<JSONObject> rows = new ArrayList<>();
                for (Comment c : comments.values()) {
                    if ("1".equals(c.type) && c.cuid.equals(me.id)) {
                        rows.add(obj("origin_title", posts.get(c.post).title, "comment_content", c.content, "ctime", c.ctime, "target", c.post));
                    }
                }
                Collections.reverse(rows);
                return ok(pageOf(rows, p));
            }
            case "record/replay": {
                List<JSONObject> rows = new ArrayList<>();
                for (Comment c : comments.values()) {
                    if ("2".equals(c.type) && me.id.equals(c.replyTo) && !c.cuid.equals(me.id)) {
                        rows.add(obj("post_title", posts.get(c.post).title, "comment_content", c.content, "ctime", c.ctime,
                                "user_name", name(c.cuid), "post_id", c.post));
                    }
                }
                Collections.reverse(rows);
                return ok(pageOf(rows, p));
            }
            case "petition/new": {
                Petition pet = new Petition();
                pet.id = next("petition");
                pet.cuid = me.id;
                pet.ctime = now();
                pet.fields = new HashMap<>(p);
                petitions.put(pet.id, pet);
                return ok(null);
            }
            case "petition/page": {
                List<JSONObject> rows = new ArrayList<>();
                for (Petition pet : petitions.values()) {
                    rows.add(obj("posts", pet.id, "title", pet.fields.get("title"), "user_name", petitionAuthor(pet), "ctime", pet.ctime));
                }
                Collections.reverse(rows);
                return ok(pageOf(rows, p));
            }
            case "petition/index": {
                Petition pet = petitions.get(p.get("posts"));
                if (pet == null) return fail("unknown petition: " + p.get("posts"));
                Map<String, String> f = pet.fields;
                return ok(obj("user_name", petitionAuthor(pet), "ctime", pet.ctime, "mobi", f.get("mobi"), "name", f.get("name"),
                        "address", f.get("address"), "other", f.get("other"), "content", f.get("detail")));
            }
            case "feedback/add": {
                Map<String, String> entry = new HashMap<>(p);
                entry.put("cuid", me.id);
                feedback.add(entry);
                return ok(null);
            }
            default:
                return fail("unknown call: " + path);
        }
    }

    private JSONObject emmit(User me, Map<String, String> p) {
        if (empty(p.get("content"))) return fail("评论内容不能为空 (empty content)");
        Comment c = new Comment();
        c.target = p.get("target");
        c.type = p.get("type");
        if ("1".equals(c.type)) {
            if (!posts.containsKey(c.target)) return fail("unknown post: " + c.target);
            c.post = c.target;
        } else if ("2".equals(c.type)) {
            Comment replied = comments.get(c.target);
            if (replied == null) return fail("unknown comment: " + c.target);
            c.post = replied.post;
            c.top = replied.top;  // a reply to a reply stays in its top comment's thread
            c.replyTo = replied.cuid;
        } else {
            return fail("unknown comment type: " + c.type);
        }
        c.id = next("comment");
        if (c.top == null) c.top = c.id;
        c.cuid = me.id;
        c.content = p.get("content");
        c.ctime = now();
        comments.put(c.id, c);
        return ok(null);
    }

    /** All replies in the thread under a top comment, oldest first. */
    private List<JSONObject> thread(String topId) {
        List<JSONObject> rows = new ArrayList<>();
        for (Comment c : comments.values()) {
            if ("2".equals(c.type) && c.top.equals(topId)) {
                rows.add(obj("id", c.id, "cuid", c.cuid, "user_name", name(c.cuid), "target_user", name(c.replyTo),
                        "content", c.content, "ctime", c.ctime));
            }
        }
        return rows;
    }

    private JSONObject postItem(Post post) {
        int count = 0;
        for (Comment c : comments.values()) if (c.post.equals(post.id)) count++;
        return obj("id", post.id, "type", post.type, "title", post.title, "content", post.content, "ctime", post.ctime,
                "cuid", post.cuid, "user_name", post.anonymous == 1 ? ANONYMOUS_NAME : name(post.cuid),
                "anonymous", post.anonymous, "num_comment", count,
                "res", post.res, "res_name", post.res == null ? null : files.get(post.res).name);
    }

    private String petitionAuthor(Petition pet) {
        return "1".equals(pet.fields.get("anonymous")) ? ANONYMOUS_NAME : name(pet.cuid);
    }

    private synchronized byte[] resource(String path, Map<String, String> p) {
        String fileId = p.get("id");
        if (path.equals("res/avatar")) {
            User u = users.get(p.get("id"));
            fileId = u == null ? null : u.avatar;
        }
        StoredFile f = fileId == null ? null : files.get(fileId);
        return f == null ? null : f.bytes;
    }

    private String name(String userId) {
        User u = userId == null ? null : users.get(userId);
        return u == null ? "" : u.name;
    }

    private String next(String kind) { return String.valueOf(counters.merge(kind, 1, Integer::sum)); }

    /** {totalRow, list} for one page (page counted from 1) of the given rows. */
    private static JSONObject pageOf(List<JSONObject> rows, Map<String, String> p) {
        int size = num(p.get("size"), 10);
        if (size <= 0) size = 10;
        int from = (Math.max(1, num(p.get("page"), 1)) - 1) * size;
        JSONArray list = new JSONArray();
        if (from < rows.size()) list.addAll(rows.subList(from, Math.min(rows.size(), from + size)));
        return obj("totalRow", rows.size(), "list", list);
    }

    /** A JSON object from key/value pairs; null values are left out. */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok(Object data) { return obj("stat", 1, "msg", "", "data", data); }

    private static JSONObject fail(String why) { return obj("stat", 0, "msg", why); }

    private static Response json(JSONObject answer) {
        byte[] bytes = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        return newFixedLengthResponse(Response.Status.OK, JSON_MIME, new ByteArrayInputStream(bytes), bytes.length);
    }

    /** Re-decodes a string that was read as ISO-8859-1 but sent as UTF-8. */
    private static String utf8(String s) {
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) > 0xFF) return s;  // already decoded
        return new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }
}
