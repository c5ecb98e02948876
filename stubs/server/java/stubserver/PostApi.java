// Stand-in for the app's backend, the posts' area: posts ("dynamics") with their tags, likes,
// comments and reports, publishing a photo post (multipart pictures kept and served back) or a
// video post (the video the app put in the OSS stand-in's bucket 258star, kept and served back),
// and the notices a follow, comment or like leaves for its owner. Each answer is computed from the
// request and the Store.
package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PostApi {

    /** The bucket and the key folder PublishVideoActivity uploads its video under. */
    private static final String VIDEO_BUCKET = "258star";
    private static final String VIDEO_FOLDER = "static_data/uploaddata/photo/";

    private final Backend mBackend;
    private final Store mStore;
    private final Api mApi;

    PostApi(Backend backend, Store store, Api api) {
        mBackend = backend;
        mStore = store;
        mApi = api;

        backend.route("v2/post/cate", this::cates);
        backend.route("v2/post/list/{id}", this::posts);
        backend.route("v2/post/detail/{id}", this::detail);
        backend.route("v2/post", this::publish);
        backend.route("v2/post/delete/{id}", this::delete);
        backend.route("v2/post/star/{id}", req -> star(req, true));
        backend.route("v2/post/unstar/{id}", req -> star(req, false));
        backend.route("v2/post/isstar/{id}", this::isStar);
        backend.route("v2/post/likelist/{id}", this::likeList);
        backend.route("v2/report/post/{id}", this::report);
        backend.route("v2/comment/list/post/{id}", this::comments);
        backend.route("v2/comment/add/post/{id}", this::addComment);
        backend.route("v2/comment/delete/{id}", this::deleteComment);
        backend.route("v2/notice/list", this::notices);
        // The seed's post pictures (post/1.jpg, …) have no file: each is a plain generated picture.
        backend.route("post/{name}", req -> WalletApi.square(req.path));
    }

    // ---- helpers ----

    private static Map<String, Object> data(Object data) {
        Map<String, Object> answer = Api.ok();
        answer.put("data", data);
        return answer;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String nextId(List<String> ids) {
        long max = 0;
        for (String id : ids) {
            max = Math.max(max, Long.parseLong(id));
        }
        return String.valueOf(max + 1);
    }

    private Store.Post post(String id) {
        for (Store.Post post : mStore.posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        return null;
    }

    /** A user as posts, comments, likes and notices carry one. */
    private Map<String, Object> user(Store.User user) {
        Store.Level level = mStore.levelFor("1", user.totalcost);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", user.userid);
        map.put("haoma", user.usernumber);
        map.put("nickname", user.nickname);
        map.put("gender", user.gender);
        map.put("update_avatar_time", user.update_avatar_time);
        map.put("rank_id", level != null ? level.id : "0");
        map.put("vip_util", user.vip_util);
        map.put("live_banner", user.showcover);
        return map;
    }

    /** Full addresses of kept paths, as the lists load them without the image root. */
    private static List<String> urls(List<String> paths, Backend.Req req) {
        List<String> urls = new ArrayList<>();
        for (String path : paths) {
            urls.add(req.url(path));
        }
        return urls;
    }

    /** A post as DynamicListResponse.DynamicItem reads it; a video post has its address as vod_id. */
    private Map<String, Object> item(Store.Post post, Backend.Req req) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", post.id);
        item.put("vod_id", post.vod_id.isEmpty() ? "" : req.url(post.vod_id));
        item.put("content", post.content);
        item.put("view_num", String.valueOf(post.view_num));
        item.put("created_at", post.created_at);
        item.put("like_num", post.like_num);
        item.put("comment_num", post.comment_num);
        item.put("imgs", urls(post.imgs, req));
        item.put("imgs_thumb", urls(post.imgs_thumb, req));
        item.put("user", user(mStore.users.get(post.userid)));
        return item;
    }

    /** The signed-in user and the post of the path, or the refusal. */
    private Object refusal(Store.User user, Store.Post post) {
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        return post == null ? Api.fail("404", "动态不存在") : null;
    }

    // ---- posts ----

    private Object cates(Backend.Req req) {
        return data(mStore.postCates);
    }

    /** The posts of a user (every user's for id 0) in a tag (every tag for none or "0"), the newest first. */
    private Object posts(Backend.Req req) {
        String userid = req.vars.get("id");
        if (!userid.equals("0") && !mStore.users.containsKey(userid)) {
            return Api.fail("404", "用户不存在");
        }
        String cateid = req.param("cateid");
        List<Store.Post> all = new ArrayList<>();
        for (Store.Post post : mStore.posts) {
            if ((userid.equals("0") || post.userid.equals(userid))
                    && (cateid.isEmpty() || cateid.equals("0") || cateid.equals(post.cateid))) {
                all.add(0, post);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Post post : Api.page(all, req)) {
            list.add(item(post, req));
        }
        return data(list);
    }

    /** One post: the item itself with api_code. */
    private Object detail(Backend.Req req) {
        Store.Post post = post(req.vars.get("id"));
        if (post == null) {
            return Api.fail("404", "动态不存在");
        }
        Map<String, Object> answer = Api.ok();
        answer.putAll(item(post, req));
        return answer;
    }

    /** A new post: content and pictures img0..imgN (kept and served back), or the video_address of a video in the OSS bucket. */
    private Object publish(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        String content = req.param("content").trim();
        if (content.isEmpty()) {
            return Api.fail("400", "请输入动态内容");
        }
        Store.Post post = new Store.Post();
        for (int i = 0; req.files.containsKey("img" + i); i++) {
            String path = mBackend.saveFile("post", "jpg", req.files.get("img" + i));
            post.imgs.add(path);
            post.imgs_thumb.add(path);
        }
        String video = req.param("video_address");
        if (!video.isEmpty()) {
            Path root = Paths.get(System.getProperty("oss.root", Paths.get(System.getProperty("java.io.tmpdir"), "oss").toString()));
            Path file = root.resolve(VIDEO_BUCKET).resolve(VIDEO_FOLDER).resolve(Paths.get(video).getFileName());
            try {
                post.vod_id = mBackend.saveFile("video", "mp4", Files.readAllBytes(file));
            } catch (IOException e) {
                return Api.fail("404", "视频未上传");
            }
        }
        if (post.imgs.isEmpty() && post.vod_id.isEmpty()) {
            return Api.fail("400", "请选择图片");
        }
        List<String> ids = new ArrayList<>();
        for (Store.Post other : mStore.posts) {
            ids.add(other.id);
        }
        post.id = nextId(ids);
        post.userid = user.userid;
        post.content = content;
        post.cateid = req.param("cateid");
        post.created_at = now();
        mStore.posts.add(post);
        return data(item(post, req));
    }

    /** Deletes one's own post, with its comments and the notices about it. */
    private Object delete(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        Store.Post post = post(req.vars.get("id"));
        Object refused = refusal(user, post);
        if (refused != null) {
            return refused;
        }
        if (!post.userid.equals(user.userid)) {
            return Api.fail("403", "您不能删除别人的动态");
        }
        mStore.posts.remove(post);
        mStore.comments.removeIf(comment -> comment.postid.equals(post.id));
        mStore.notices.removeIf(notice -> notice.postid.equals(post.id));
        return Api.ok();
    }

    /** Likes (or takes back the like of) a post; a like leaves its owner a notice. */
    private Object star(Backend.Req req, boolean star) {
        Store.User user = mApi.sessionUser(req);
        Store.Post post = post(req.vars.get("id"));
        Object refused = refusal(user, post);
        if (refused != null) {
            return refused;
        }
        if (star == post.likers.contains(user.userid)) {
            return Api.fail("409", star ? "您已经赞过了" : "您还没有赞过");
        }
        if (star) {
            post.likers.add(user.userid);
            post.like_num++;
            mApi.notice(3, user, mStore.users.get(post.userid), post, "");
        } else {
            post.likers.remove(user.userid);
            post.like_num--;
        }
        return Api.ok();
    }

    private Object isStar(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        Store.Post post = post(req.vars.get("id"));
        Object refused = refusal(user, post);
        return refused != null ? refused : data(post.likers.contains(user.userid) ? 1 : 0);
    }

    /** Who liked a post, the latest first; number is the like count. */
    private Object likeList(Backend.Req req) {
        Store.Post post = post(req.vars.get("id"));
        if (post == null) {
            return Api.fail("404", "动态不存在");
        }
        List<String> likers = new ArrayList<>(post.likers);
        Collections.reverse(likers);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : Api.page(likers, req)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user", user(mStore.users.get(id)));
            list.add(item);
        }
        Map<String, Object> answer = Api.ok();
        answer.put("number", String.valueOf(post.like_num));
        answer.put("likepeople", list);
        return answer;
    }

    private Object report(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        Store.Post post = post(req.vars.get("id"));
        Object refused = refusal(user, post);
        if (refused != null) {
            return refused;
        }
        return post.reporters.add(user.userid) ? Api.ok() : Api.fail("409", "您已举报过该动态");
    }

    // ---- comments ----

    /** A post's comments, the newest first. */
    private Object comments(Backend.Req req) {
        Store.Post post = post(req.vars.get("id"));
        if (post == null) {
            return Api.fail("404", "动态不存在");
        }
        List<Store.Comment> all = new ArrayList<>();
        for (Store.Comment comment : mStore.comments) {
            if (comment.postid.equals(post.id)) {
                all.add(0, comment);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Comment comment : Api.page(all, req)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", comment.id);
            item.put("content", comment.content);
            item.put("created_at", comment.created_at);
            item.put("user", user(mStore.users.get(comment.userid)));
            list.add(item);
        }
        return data(list);
    }

    /** Adds a comment (leaving the post's owner a notice); answers the first page of comments. */
    private Object addComment(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        Store.Post post = post(req.vars.get("id"));
        Object refused = refusal(user, post);
        if (refused != null) {
            return refused;
        }
        String content = req.param("content").trim();
        if (content.isEmpty()) {
            return Api.fail("400", "请输入评论内容");
        }
        List<String> ids = new ArrayList<>();
        for (Store.Comment other : mStore.comments) {
            ids.add(other.id);
        }
        Store.Comment comment = new Store.Comment();
        comment.id = nextId(ids);
        comment.postid = post.id;
        comment.userid = user.userid;
        comment.content = content;
        comment.created_at = now();
        mStore.comments.add(comment);
        post.comment_num++;
        mApi.notice(2, user, mStore.users.get(post.userid), post, content);
        return comments(req);
    }

    /** Deletes one's own comment. */
    private Object deleteComment(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        for (Iterator<Store.Comment> it = mStore.comments.iterator(); it.hasNext(); ) {
            Store.Comment comment = it.next();
            if (comment.id.equals(req.vars.get("id"))) {
                if (!comment.userid.equals(user.userid)) {
                    return Api.fail("403", "您不能删除别人的评论");
                }
                it.remove();
                Store.Post post = post(comment.postid);
                if (post != null) {
                    post.comment_num--;
                }
                return Api.ok();
            }
        }
        return Api.fail("404", "评论不存在");
    }

    // ---- notices ----

    /**
     * The signed-in user's notices (their own and those to everyone), the newest first; the ones
     * answered count as read (v2/notice/num).
     */
    private Object notices(Backend.Req req) {
        Store.User user = mApi.sessionUser(req);
        if (user == null) {
            return Api.fail("401", "请先登录");
        }
        List<Store.Notice> all = new ArrayList<>();
        for (Store.Notice notice : mStore.notices) {
            if (notice.userid.isEmpty() || notice.userid.equals(user.userid)) {
                all.add(0, notice);
            }
        }
        Set<String> read = mStore.readNotices.computeIfAbsent(user.userid, k -> new HashSet<>());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Notice notice : Api.page(all, req)) {
            read.add(notice.id);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", notice.id);
            item.put("type", notice.type);
            item.put("title", notice.title);
            item.put("content", notice.content);
            item.put("created_at", notice.created_at);
            Store.User from = mStore.users.get(notice.from);
            if (from != null) {
                item.put(notice.type == 1 ? "follow_user" : notice.type == 2 ? "comment_user" : "like_user", user(from));
            }
            item.put("comment_content", notice.comment);
            Store.Post post = post(notice.postid);
            if (post != null) {
                // A video post has no pictures: the list shows its cover, its author's showcover.
                Map<String, Object> about = new LinkedHashMap<>();
                about.put("id", post.id);
                about.put("imgs", post.imgs.isEmpty() ? Collections.singletonList(mStore.users.get(post.userid).showcover)
                        : urls(post.imgs, req));
                item.put("post", about);
            }
            list.add(item);
        }
        return data(list);
    }
}
