// Stand-in for the backend's private-chat endpoints: the upload of a chat picture or voice clip
// (action=message_upload, answered with the file's address, which a GET serves back) and the
// friend search of the friends list (v2/search-friend).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChatApi {

    private final Backend mBackend;
    private final Store mStore;
    private final Api mApi;

    ChatApi(Backend backend, Store store, Api api) {
        mBackend = backend;
        mStore = store;
        mApi = api;
        backend.action("message_upload", this::messageUpload);
        backend.route("v2/search-friend", this::searchFriend);
    }

    /** multipart token, file: UpLoadFileResponse, url = where the file is served. */
    private Object messageUpload(Backend.Req req) {
        if (mApi.sessionUser(req) == null) {
            return Api.fail("401", "请先登录");
        }
        byte[] file = req.files.get("file");
        if (file == null) {
            return Api.fail("400", "请选择文件");
        }
        Map<String, Object> answer = Api.ok();
        answer.put("url", req.url(mBackend.saveFile("chat", "dat", file)));
        return answer;
    }

    /** The user's friends (whom they follow and who follow them) whose nickname or number holds condition. */
    private Object searchFriend(Backend.Req req) {
        Store.User viewer = mApi.sessionUser(req);
        if (viewer == null) {
            return Api.fail("401", "请先登录");
        }
        String condition = req.param("condition").trim();
        Set<String> follows = mStore.followsOf(viewer.userid);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Store.User user : mStore.users.values()) {
            boolean friend = follows.contains(user.userid) || mStore.followsOf(user.userid).contains(viewer.userid);
            if (friend && (user.nickname.contains(condition) || user.usernumber.equals(condition))) {
                Store.Level level = mStore.levelFor("1", user.totalcost);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", user.userid);
                item.put("nickname", user.nickname);
                item.put("gender", user.gender);
                item.put("update_avatar_time", user.update_avatar_time);
                item.put("rank_id", level != null ? level.id : "0");
                item.put("summary", user.gxqm);
                item.put("is_follow", follows.contains(user.userid) ? "1" : "0");
                item.put("vip_util", user.vip_util);
                data.add(item);
            }
        }
        Map<String, Object> answer = Api.ok();
        answer.put("data", data);
        return answer;
    }
}
