/*
 * Base activity that owns one UltraNet connection to a live room. connectToService builds the
 * connection and connects on a worker thread, and the send methods below issue named server calls
 * through it. Each send does nothing until a connection exists. Incoming room events arrive as
 * plain strings on public methods such as welcome, userInfoUpdate, sendGiftResult, announce and
 * getMessage. These methods split fields on ",|" or "-" by position, fill an entity object and
 * pass it to an empty protected hook that subclasses override. setRoomAddress has to come before
 * connectToService, and onDestroy closes the connection.
 */
package com.bratetix.live;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.Ultranet.UltraNetConnection;
import com.bratetix.live.entity.AddAdmin;
import com.bratetix.live.entity.ByeInfo;
import com.bratetix.live.entity.DelAdmin;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.HBQInfo;
import com.bratetix.live.entity.LianMaiRequestInfo;
import com.bratetix.live.entity.PrivateMsg;
import com.bratetix.live.entity.PublicMsg;
import com.bratetix.live.entity.SANInfo;
import com.bratetix.live.entity.SFMInfo;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.SKKInfo;
import com.bratetix.live.entity.SYSInfo;
import com.bratetix.live.entity.ShangMaiInfo;
import com.bratetix.live.entity.UAAInfo;
import com.bratetix.live.entity.WelcomInfo;
import com.bratetix.live.entity.XiaMaiInfo;
import com.smaxe.uv.client.INetConnection;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.util.StringUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseConnectActivity extends Cocos2dxActivity {

    /**
     * Stored in toyue when a gift, fly-screen or server message arrives without that trailing
     * field, so hooks can tell a missing value from a real one.
     */
    public static final String EXCEPTION = "exception";
    private static final String TAG = "BaseConnectActivity";

    /**
     * Command names for userInfoUpdate's string switch; a cmd has to equal one of these exactly to
     * be handled.
     */
    private static final String UAA = "UAA";
    private static final String HBF = "HBF";
    private static final String HBQ = "HBQ";
    private static final String video_stop = "video_stop";
    private static final String video_start = "video_start";
    private static final String lianmai_message = "lianmai_message";
    private static final String lianmai_success = "lianmai_success";
    private static final String lianmai_user = "lianmai_user";
    private static final String setadminadd = "setadminadd";
    private static final String setadmindel = "setadmindel";

    /**
     * Prefixes tested at position 0 of incoming payloads by sendGiftResult, announce and
     * kickbackResult to choose how the rest is parsed.
     */
    private static final String SAN = "SAN";
    private static final String SGG = "SGG";
    private static final String END = "END";
    private static final String SFM = "SFM";
    private static final String SYS = "SYS";
    private static final String UPU = "UPU";
    private static final String SKK = "SKK";

    /**
     * Read on the worker thread when connectToService runs, so it must already hold the room
     * address; changing it later only affects the next connect.
     */
    private String mRoomAddress;
    /**
     * Null until connectToService first runs, and every send method silently skips its call while
     * it is null. disconnectFromService closes the connection but keeps the reference.
     */
    private UltraNetConnection mUltraNetConnection;

    /**
     * True when the code point falls in any listed range or single value, and for every code point
     * at or above 0x10000; for example 0x1F600 matches through the last test, while 0x41 matches
     * none.
     */
    private boolean isEmojiCharacter(int codePoint) {
        return (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || codePoint == 0x303D
                || codePoint == 0x2049
                || codePoint == 0x203C
                || (codePoint >= 0x2000 && codePoint <= 0x200F)
                || (codePoint >= 0x2028 && codePoint <= 0x202F)
                || codePoint == 0x205F
                || (codePoint >= 0x2065 && codePoint <= 0x206F)
                || (codePoint >= 0x2100 && codePoint <= 0x214F)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0x2900 && codePoint <= 0x297F)
                || (codePoint >= 0x3200 && codePoint <= 0x32FF)
                || (codePoint >= 0xD800 && codePoint <= 0xDFFF)
                || (codePoint >= 0xE000 && codePoint <= 0xF8FF)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || codePoint >= 0x10000;
    }

    /**
     * 发送前对内容的处理，目前原样返回
     */
    public String escape(String src) {
        // Every outgoing user text (public chat, private chat, red-packet remark, gift word)
        // passes through here, so overriding it changes all of them at once.
        return src;
    }

    /**
     * 返回每次匹配中第一个分组的内容
     */
    public List<String> matchString(String string, String regx) {
        // Collects group 1 of each successive match; the pattern needs a capturing group or
        // group(1) throws IndexOutOfBoundsException. A group that takes no part in a match adds
        // null, and "a1b2" with "([a-z])\\d" gives [a, b].
        List<String> ls = new ArrayList<>();
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(string);
        while (matcher.find()) {
            ls.add(matcher.group(1));
        }
        return ls;
    }

    /**
     * 收到内容后的处理，目前原样返回
     */
    public String decode(String src) {
        // Applied to public chat, private chat and fly-screen text before it reaches the hooks;
        // announce and system messages bypass it.
        return src;
    }

    /**
     * 此方法必须在链接前调用
     */
    public void setRoomAddress(String mRoomAddress) {
        this.mRoomAddress = mRoomAddress;
    }

    /**
     * 连接房间
     */
    public void connectToService(final String nick, final String token, final String usernumber, final String userid) {
        // Each call puts a new connection in the field without closing a previous one, so call
        // disconnectFromService before reconnecting.
        mUltraNetConnection = new UltraNetConnection();
        // The listener only logs network status and the three error kinds; none of them is passed
        // on to the hooks below.
        mUltraNetConnection.addEventListener(new INetConnection.ListenerAdapter() {
            @Override
            public void onNetStatus(INetConnection iNetConnection, Map<String, Object> map) {
                super.onNetStatus(iNetConnection, map);
                Log.d(TAG, "onNetStatus->" + StringUtil.map2Json(map));
            }

            @Override
            public void onAsyncError(INetConnection iNetConnection, String s, Exception e) {
                super.onAsyncError(iNetConnection, s, e);
                Log.d(TAG, "onAsyncError");
            }

            @Override
            public void onIOError(INetConnection iNetConnection, String s) {
                super.onIOError(iNetConnection, s);
                Log.d(TAG, "onIOError");
            }

            @Override
            public void onSecurityError(INetConnection iNetConnection, String s) {
                super.onSecurityError(iNetConnection, s);
                Log.d(TAG, "onSecurityError");
            }
        });
        // Connecting runs on a new thread, and the field is assigned before start(), so the worker
        // always sees the new connection.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // This activity is handed to the connection as its client object before connect,
                // on the same thread, so it is in place once the connection is up.
                mUltraNetConnection.client(BaseConnectActivity.this);
                mUltraNetConnection.connect(mRoomAddress, nick, token, usernumber, userid);
            }
        }

        ).start();
    }

    /**
     * 断开
     */
    public void disconnectFromService() {
        // Guards the case where connectToService never ran; close errors are logged and swallowed
        // so onDestroy still reaches super.
        if (mUltraNetConnection != null) {
            try {
                mUltraNetConnection.close();
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }


    @Override
    public void onDestroy() {
        // The connection is closed before the activity's own teardown runs.
        disconnectFromService();
        super.onDestroy();
    }

    protected boolean isConnectedToRoom() {
        // False before any connect. After disconnectFromService it reports connected() of the
        // closed connection, because the reference is kept.
        return mUltraNetConnection != null ? mUltraNetConnection.connected() : false;
    }

    /**
     * 有人进入房间，多了在线人数
     */
    public void welcome(String name, String info, String online) {
        Log.d(TAG, "welcome:3-->name-->" + name);
        Log.d(TAG, "welcome:3-->result-->" + info);
        Log.d(TAG, "welcome:3-->online-->" + online);
        // The join hook fires first, then the online count is passed on as a raw, unparsed string.
        welcome(name, info);
        onViewerCountChanged(online);
    }

    /**
     * 有人进入房间
     */
    @Deprecated
    public void welcome(String name, String info) {
        Log.d(TAG, "welcome:2-->name-->" + name);
        Log.d(TAG, "welcome:2-->result-->" + info);
        // info is JSON mapped onto WelcomInfo by Gson; any parse failure is logged and
        // onSomeOneConnected is skipped for that event.
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<WelcomInfo>() {
            }.getType();
            WelcomInfo welcomInfo = gson.fromJson(info, type);
            onSomeOneConnected(welcomInfo);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * 有人离开房间，多了在线人数
     */
    public void bye(String userid, String usernumber, String online) {
        Log.d(TAG, "bye:3-->userid-->" + userid);
        Log.d(TAG, "bye:3-->usernumber-->" + usernumber);
        Log.d(TAG, "bye:3-->online-->" + online);
        // Same order as welcome: the leave hook fires before the count hook.
        bye(userid, usernumber);
        onViewerCountChanged(online);
    }

    /**
     * 有人离开房间
     */
    @Deprecated
    public void bye(String userid, String usernumber) {
        Log.d(TAG, "bye:2-->userid-->" + userid);
        Log.d(TAG, "bye:2-->usernumber-->" + usernumber);
        // No parsing here: the two ids go straight into a new ByeInfo.
        ByeInfo byeInfo = new ByeInfo();
        byeInfo.setUserid(userid);
        byeInfo.setUsernumber(usernumber);
        onSomeOneDisConnected(byeInfo);

    }

    /**
     * 送礼物失败
     */
    public void sendGiftFail(String r) {
        Log.d(TAG, "sendGiftFail:1-->r-->" + r);
        // Only result code "1" shows a toast, and any other code is only logged. r must be
        // non-null, since equals is called on it.
        if (r.equals("1")) {
            showToastShort("余额不足");
        }
    }

    /**
     * 后台踢人 <br/>
     * 后台开始播放视频 <br/>
     * 后台暂停视频 <br/>
     * 房间收到红包 <br/>
     * 有人来抢红包 <br/>
     * 有人申请连麦 <br/>
     * 有人上麦、下麦 <br/>
     * 管理员增删
     */
    public void userInfoUpdate(String cmd, String info) {
        Log.d(TAG, "userInfoUpdate:2-->cmd-->" + cmd);
        Log.d(TAG, "userInfoUpdate:2-->info-->" + info);
        // cmd must be non-null or the string switch throws NullPointerException; an unknown
        // command does nothing beyond the log.
        switch (cmd) {
            case UAA: {
                // Expects "userid-nickname", so "1024-Tom" gives userid 1024 and nickname Tom. A
                // nickname containing '-' yields more than two parts and the notice is dropped.
                String[] split = info.split("-");
                if (split != null && split.length == 2) {
                    UAAInfo uaaInfo = new UAAInfo();
                    uaaInfo.setUserid(split[0]);
                    uaaInfo.setNickname(split[1]);
                    onCutOff(uaaInfo);
                }
                break;
            }
            // video_start and video_stop carry no payload; info is ignored.
            case video_start: {
                onVideoRestart();
                break;
            }
            case video_stop: {
                onVideoPause();
                break;
            }
            case HBF: {
                //时间戳,|内容json
                try {
                    // The payload is "time,|json": the first ",|" splits it and index + 2 skips
                    // both separator characters, so "123,|{...}" gives time "123" plus the JSON
                    // text. With no separator the event is dropped.
                    int index = info.indexOf(",|");
                    if (index < 0) {
                        break;
                    }
                    String bstr = info.substring(0, index);
                    String jsonstr = info.substring(index + 2, info.length());
                    JSONObject object = new JSONObject(jsonstr);
                    // optInt returns 0 for a missing code, so only an explicit 200 is handled; any
                    // other code is dropped without logging.
                    int code = object.optInt("code");
                    if (code == 200) {
                        String ann = object.optString("ann");
                        String fromyue = object.optString("balance");
                        String uuid = object.optString("uuid");
                        String isbroadcast = object.optString("isbroadcast");
                        String roomnumber = object.optString("roomnumber");

                        //用户名    无用 用户ID 祝福语list
                        String[] annss = ann.split(",\\|");
                        if (annss.length < 4) {
                            break;
                        }
                        HBFInfo hbfInfo = new HBFInfo();
                        hbfInfo.setTime(bstr);
                        hbfInfo.setFromname(annss[0]);
                        hbfInfo.setFromid(annss[2]);
                        hbfInfo.setWord(annss[3]);
                        hbfInfo.setUuid(uuid);
                        hbfInfo.setFromyue(fromyue);
                        hbfInfo.setRoomnumber(roomnumber);

                        // Only the exact string "0" counts as a room red packet. "1", the "" that
                        // optString gives for a missing key, or anything else goes to
                        // onGetServiceRedPack.
                        if (isbroadcast.equals("0")) {
                            onGetRedPack(hbfInfo);
                        } else {
                            onGetServiceRedPack(hbfInfo);
                        }


                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString(), e);
                }
                break;
            }
            case HBQ: {
                // 用户名
                // 抢到的数量
                // 用户ID
                String[] strings = info.split(",\\|");
                if (strings.length < 3) {
                    break;
                }
                HBQInfo hbqInfo = new HBQInfo();
                hbqInfo.setUsername(strings[0]);
                hbqInfo.setUserid(strings[2]);
                hbqInfo.setGet(strings[1]);
                onTakeRedPackResult(hbqInfo);
                break;
            }
            case lianmai_message: {
                // 用户ID
                // 用户号
                // 用户昵称
                String[] strings = info.split(",\\|");
                if (strings.length < 3) {
                    break;
                }
                LianMaiRequestInfo lianMaiRequestInfo = new LianMaiRequestInfo();
                lianMaiRequestInfo.setUserid(strings[0]);
                lianMaiRequestInfo.setUsernumber(strings[1]);
                lianMaiRequestInfo.setNickname(strings[2]);
                onLianMaiRequest(lianMaiRequestInfo);
                break;
            }
            case lianmai_success: {
                onAgreeLianMaiSuccess();
                break;
            }
            case lianmai_user: {
                // An empty or null info means a leave with no details, so a XiaMaiInfo with
                // nothing set is passed.
                if (TextUtils.isEmpty(info)) {
                    XiaMaiInfo xiaMaiInfo = new XiaMaiInfo();
                    onSomeOneXiaMai(xiaMaiInfo);
                } else {
                    // String.split keeps leading empty fields but drops trailing ones, and returns
                    // an empty array when every field is empty (e.g. ",|"). That case takes the
                    // first branch and stops at its length check.
                    String[] strings = info.split(",\\|");
                    // An empty first field marks a leave: ",|,|2" gives ["", "", "2"] and mic
                    // index 2. A non-empty first field is a join.
                    if (strings.length == 0 || TextUtils.isEmpty(strings[0])) {
                        if (strings.length < 3) {
                            break;
                        }
                        XiaMaiInfo xiaMaiInfo = new XiaMaiInfo();
                        // The third field must be a decimal integer for the mic index.
                        xiaMaiInfo.setIndex(Integer.valueOf(strings[2]));//判断哪个麦
                        onSomeOneXiaMai(xiaMaiInfo);
                    } else {
                        if (strings.length < 2) {
                            break;
                        }
                        // A join carries usernumber, video url and an optional mic index, so
                        // "88,|u,|1" gives usernumber 88, url u and index 1.
                        ShangMaiInfo shangMaiInfo = new ShangMaiInfo();
                        shangMaiInfo.setUsernumber(strings[0]);
                        shangMaiInfo.setVideourl(strings[1]);
                        // A missing or non-numeric index leaves the index unset, but the join is
                        // still reported.
                        try {
                            shangMaiInfo.setIndex(Integer.valueOf(strings[2]));
                        } catch (Exception e) {
                        }

                        onSomeOneShangMai(shangMaiInfo);
                    }
                }
                break;
            }
            case setadminadd: {
                // The whole info string becomes the user id, with no splitting and no empty check;
                // setadmindel below works the same way.
                AddAdmin addAdmin = new AddAdmin();
                addAdmin.setUserid(info);
                onAddAdmin(addAdmin);
                break;
            }
            case setadmindel: {
                DelAdmin addAdmin = new DelAdmin();
                addAdmin.setUserid(info);
                onDelAdmin(addAdmin);
                break;
            }
        }
    }

    /**
     * 群发闪光
     */
    public void sendAnn() {
        // Only logs; no hook is called.
        Log.d(TAG, "sendAnn:0-->");
    }

    /**
     * 收到闪光
     */
    public void giftAnnounce(String r) {
        Log.d(TAG, "giftAnnounce:1-->r-->" + r);
    }

    /**
     * 收礼物,飞屏，系统消息，房间关闭
     */
    public void sendGiftResult(String r) {
        Log.d(TAG, "sendGiftResult:1-->r-->" + r);
        // indexOf(...) == 0 is a prefix test. The four prefixes differ, so at most one branch runs
        // and any other payload is ignored.
        if (r.indexOf(SGG) == 0) {
            String[] s = r.split(",\\|");
            // A gift needs at least 15 ",|" fields: field 0 holds the prefix, fields 1-9 and 13-14
            // are read, and 15-16 are optional.
            if (s.length < 15) {
                return;
            }
            // Field 3 starts with the receiver id. Field 5 needs two '-' parts, so "1024-5" gives
            // fromid 1024 and level 5.
            String[] toida = s[3].split("-");
            String[] fromida = s[5].split("-");
            if (toida.length < 1 || fromida.length < 2) {
                return;
            }
            SGGInfo getGift = new SGGInfo();
            getGift.setGiftimg(s[1]);
            getGift.setGiftcount(s[2]);
            getGift.setToid(toida[0]);
            getGift.setToname(s[4]);
            getGift.setFromid(fromida[0]);
            getGift.setFromlevel(fromida[1]);
            getGift.setFromname(s[6]);
            try {
                // Field 7 holds "multiple|money", split on a single '|' that survives the ",|"
                // split, so "2|100" gives multiple 2 and money 100. Without a '|', the multiple is
                // set and the money stays unset.
                String[] rewards = s[7].split("\\|");
                getGift.setReward_multiple(rewards[0]);
                getGift.setReward_money(rewards[1]);
            } catch (Exception e) {
            }

            getGift.setGiftid(s[8]);
            getGift.setGiftflash(s[9]);
            getGift.setFromyue(s[13]);
            getGift.setTopoint(s[14]);
            // Fields 15 and 16 may be absent; the index error is caught, leaving toyueadd unset
            // and setting toyue to EXCEPTION.
            try {
                getGift.setToyueadd(s[15]);
            } catch (Exception e) {
            }
            try {
                getGift.setToyue(s[16]);
            } catch (Exception e) {
                getGift.setToyue(EXCEPTION);
            }
            onGetGift(getGift);
        } else if (r.indexOf(SFM) == 0) {
            // 飞屏
            String[] s = r.split(",\\|");
            if (s.length < 7) {
                return;
            }
            SFMInfo sfmInfo = new SFMInfo();
            // Strips the prefix to leave the room number, so "SFM1001" gives "1001"; replace
            // removes every occurrence, not only the leading one.
            sfmInfo.setRoomnumber(s[0].replace(SFM, ""));
            sfmInfo.setMsg(decode(s[1]));
            sfmInfo.setFromid(s[3]);
            sfmInfo.setFromname(s[4]);
            sfmInfo.setFromyue(s[5]);
            sfmInfo.setTopoint(s[6]);
            try {
                sfmInfo.setToyue(s[7]);
            } catch (Exception e) {
                sfmInfo.setToyue(EXCEPTION);
            }
            onGetFlyMsg(sfmInfo);

        } else if (r.indexOf(END) == 0) {
            // END carries no fields; the rest of r is ignored.
            onForceClose();
        } else if (r.indexOf(SYS) == 0) {
            // Only field 1, the text, is read, and it is not passed through decode.
            String[] s = r.split(",\\|");
            if (s.length < 2) {
                return;
            }
            SYSInfo SYSInfo = new SYSInfo();
            SYSInfo.setMsg(s[1]);
            // 系统消息
            onGetSysMsg(SYSInfo);
        }
    }

    /**
     * 服务器消息
     */
    public void announce(String r) {
        Log.d(TAG, "announce:1-->r-->" + r);
        // Same layout as a fly-screen message, except that field 2 is the sender name, field 3 the
        // id, field 4 is skipped, and the text is not decoded.
        if (r.indexOf(SAN) == 0) {
            String[] s = r.split(",\\|");
            if (s.length < 7) {
                return;
            }
            SANInfo sanInfo = new SANInfo();
            sanInfo.setRoomnumber(s[0].replace(SAN, ""));
            sanInfo.setMsg(s[1]);
            sanInfo.setFromname(s[2]);
            sanInfo.setFromid(s[3]);
            sanInfo.setFromyue(s[5]);
            sanInfo.setTopoint(s[6]);
            try {
                sanInfo.setToyue(s[7]);
            } catch (Exception e) {
                sanInfo.setToyue(EXCEPTION);

            }
            onGetServiceMsg(sanInfo);
        }
    }

    /**
     * 给自己身上反馈
     */
    public void infoAlert(String alertContent) {
        Log.d(TAG, "infoAlert:1-->alertContent-->" + alertContent);
        // The alert text is shown as received, without decode.
        showToastShort(alertContent);
    }

    /**
     * 自己的点赞返回
     */
    public void kickbackResult(String cmd) {
        Log.d(TAG, "kickbackResult:1-->cmd-->" + cmd);
        // substring(3) drops the three-character prefix, so "SKK1001" gives room 1001; the next
        // three fields are userid, name and level.
        if (cmd.indexOf(SKK) == 0) {
            String[] arr = cmd.split(",\\|");
            if (arr.length < 4) {
                return;
            }
            SKKInfo info = new SKKInfo();
            info.setRoomnumber(arr[0].substring(3));
            info.setUserid(arr[1]);
            info.setName(arr[2]);
            info.setLevel(arr[3]);
            onSomeOneDianZan(info);
        }
    }


    /**
     * 自己点赞失败
     */
    public void sendKickbackFail(String cmd) {
        Log.d(TAG, "sendKickbackFail:1-->cmd-->" + cmd);
        // cmd is only logged; the failure hook gets no details.
        onDianZanFailure();
    }


    /**
     * 公聊
     * 服务端调用
     *
     * @param from    id-昵称-等级
     */
    public void getMessage(String from, String to, String content, Object fontObj) {
        Log.d(TAG, "getMessage:4-->from-->" + from);
        Log.d(TAG, "getMessage:4-->to-->" + to);
        Log.d(TAG, "getMessage:4-->content-->" + content);
        Log.d(TAG, "getMessage:4-->fontObj-->" + fontObj);
        // Neither the id nor the nickname may contain '-': "1024-Tom-5" gives id 1024, name Tom
        // and level 5, but "1024-A-B-5" gives name A and level B.
        String[] fromArr = from.split("-");
        if (fromArr.length < 3) {
            return;
        }
        to.split("-");
        // to and fontObj reach only the log; the hook gets the sender fields and the decoded
        // content.
        PublicMsg publicMsg = new PublicMsg();
        publicMsg.setContent(decode(content));
        publicMsg.setFromid(fromArr[0]);
        publicMsg.setFromname(fromArr[1]);
        publicMsg.setFromlevel(fromArr[2]);
        onGetPublicMessage(publicMsg);
    }

    /**
     * 私聊
     */
    public void getPrivateMessage(String from, String content, Object fontObj) {
        Log.d(TAG, "getPrivateMessage:3->from-->" + from);
        Log.d(TAG, "getPrivateMessage:3->content-->" + content);
        Log.d(TAG, "getPrivateMessage:3->fontObj-->" + fontObj);
        PrivateMsg privateMsg = new PrivateMsg();
        // from is stored whole as the sender id, with none of the '-' splitting done for public
        // chat.
        privateMsg.setFromid(from);
        privateMsg.setContent(decode(content));
        onGetPrivateMessage(privateMsg);

    }

    /**
     * 被踢
     */
    public void kickOut() {
        // The no-argument kickOut, blockIP and switchChat are incoming notices that only log; the
        // same names with arguments further down send requests instead.
        Log.d(TAG, "kickOut:0->");

    }

    /**
     * 被封
     */
    public void blockIP() {
        Log.d(TAG, "blockIP:0->");

    }

    public void switchChat() {
        Log.d(TAG, "switchChat:0->");
    }

    /**
     * Empty defaults from here on: each hook does nothing unless a subclass overrides it, and the
     * parsers above call them with freshly built entity objects.
     */
    protected void onRoomConnectClosed() {

    }

    /**
     * 给自己点赞通知
     */
    protected void onSomeOneDianZan(SKKInfo skkInfo) {

    }

    /**
     * 点赞失败
     */
    protected void onDianZanFailure() {

    }

    /**
     * 有人进入时触发
     */
    protected void onSomeOneConnected(WelcomInfo welcomInfo) {

    }

    /**
     * Receives the two ids that bye passes through unchanged.
     */
    protected void onSomeOneDisConnected(ByeInfo byeInfo) {

    }


    /**
     * 在线观看人数变了
     */
    protected void onViewerCountChanged(String count) {

    }

    /**
     * 后台踢人的通知
     */
    protected void onCutOff(UAAInfo uaaInfo) {

    }

    /**
     * 主播开始推流
     */
    protected void onVideoRestart() {

    }

    /**
     * 主播停止了推流
     */
    protected void onVideoPause() {

    }

    /**
     * 收到普通红包
     */
    protected void onGetRedPack(HBFInfo hbfInfo) {

    }

    /**
     * 收到大红包
     */
    protected void onGetServiceRedPack(HBFInfo hbfInfo) {

    }

    /**
     * 抢到红包回调
     */
    protected void onTakeRedPackResult(HBQInfo hbqInfo) {

    }

    /**
     * 收到动画礼物
     */
    protected void onGetGift(SGGInfo giftinfo) {

    }

    /**
     * 收到系统消息
     */
    protected void onGetSysMsg(SYSInfo SYSInfo) {

    }

    /**
     * 收到房间被关闭的通知
     */
    protected void onForceClose() {

    }

    /**
     * 收到了飞屏消息
     */
    protected void onGetFlyMsg(SFMInfo sfmInfo) {

    }

    /**
     * 收到了服务器消息
     */
    protected void onGetServiceMsg(SANInfo sanInfo) {

    }

    /**
     * 收到了公聊消息
     */
    protected void onGetPublicMessage(PublicMsg publicMsg) {

    }


    /**
     * 收到了私聊消息
     */
    protected void onGetPrivateMessage(PrivateMsg privateMsg) {

    }

    /**
     * 收到了连麦申请
     */
    protected void onLianMaiRequest(LianMaiRequestInfo info) {

    }

    /**
     * 有人上麦
     */
    protected void onSomeOneShangMai(ShangMaiInfo info) {

    }

    /**
     * 有人下麦
     */
    protected void onSomeOneXiaMai(XiaMaiInfo info) {

    }

    /**
     * 同意连麦成功
     */
    protected void onAgreeLianMaiSuccess() {

    }

    /**
     * 增加管理员
     */
    protected void onAddAdmin(AddAdmin addAdmin) {

    }

    /**
     * 删除管理员
     */
    protected void onDelAdmin(DelAdmin addAdmin) {

    }

    /*
        连接房间后
    */

    /**
     * 发送普通公聊
     */
    protected void sendMessage(String content) {
        // Sends to the "ALL" target with the escaped text; does nothing before connectToService.
        if (mUltraNetConnection != null) {
            String escape = escape(content);
            mUltraNetConnection.call("sendMessage", null, "ALL", escape);
        }
    }


    /**
     * 发送私聊
     */
    protected void sendPrivateMessage(String userid, String content) {
        // The target is the given user id, followed by the escaped text.
        if (mUltraNetConnection != null) {
            String escape = escape(content);
            mUltraNetConnection.call("sendPrivateMessage", null, userid, escape);
        }

    }


    /**
     * 切换房间
     */
    protected void switchChat(String roomnumber, String fakeid) {
        // Outgoing counterpart of the logging-only switchChat() notice.
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("switchChat", null, roomnumber, fakeid);
        }
    }

    /**
     * 踢人
     *
     * @param fakeid     ID  username等统一叫ID
     */
    protected void kickOut(String roomnumber, String fakeid) {
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("kickOut", null, roomnumber, fakeid);
        }
    }

    /**
     * 发送通知给后台，用来暂停推流
     */
    protected void pausePlay() {
        if (mUltraNetConnection != null) {
            // The command string matches the video_stop case in userInfoUpdate, padded with three
            // empty slots; restartPlay does the same with video_start.
            mUltraNetConnection.call("clientAction", null, "video_stop", "", "", "");
        }
    }


    /**
     * 发送通知给后台，用来继续推流
     */
    protected void restartPlay() {
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("clientAction", null, "video_start", "", "", "");
        }
    }


    /**
     * 发红包
     */
    protected void sendPacket(String roomnumber, String sendnum, String quantity, String moneytype, String remark) {
        // Sub-command "fa" followed by room, amount, count, money type and the escaped remark, in
        // that order.
        if (mUltraNetConnection != null) {
            String escape = escape(remark);
            mUltraNetConnection.call("hongbao", null, "fa", roomnumber, sendnum, quantity, moneytype, escape);
        }
    }

    /**
     * 抢红包
     */
    protected void takePacket(String roomnumber, String uuid) {
        if (mUltraNetConnection != null) {
            // Sub-command "qiang" with the packet uuid, padded with empty strings to the same six
            // arguments as "fa".
            mUltraNetConnection.call("hongbao", null, "qiang", roomnumber, uuid, "", "", "");
        }
    }

    /**
     * 送礼物
     */
    protected void sendGift(String giftid, int sendnum, String toid, String tonickname, String fromid, String fromname, String giftword, String showid, String roomnumber) {
        if (mUltraNetConnection != null) {
            String escape = escape(giftword);
            // The server argument order differs from the parameter order: id, count, escaped word,
            // receiver id, room, showid, receiver name, sender id, sender name, then a constant 0.
            // Only giftword is escaped.
            mUltraNetConnection.call("sendGift", null, giftid, sendnum, escape, toid, roomnumber, showid, tonickname, fromid, fromname, 0);
        }
    }

    /**
     * 送了一条飞屏
     */
    protected void sendFlyMsg(String toid, String tonickname, String fromid, String fromname, String giftword, String showid, String roomnumber) {
        // Fly-screen and server messages reuse sendGift with a fixed gift id and a count of 1, so
        // they share its null check and word escaping.
        sendGift("3", 1, toid, tonickname, fromid, fromname, giftword, showid, roomnumber);
    }


    /**
     * 发了一条服务器消息
     */
    protected void sendServiceMsg(String toid, String tonickname, String fromid, String fromname, String giftword, String showid, String roomnumber) {
        sendGift("65", 1, toid, tonickname, fromid, fromname, giftword, showid, roomnumber);
    }

    /**
     * 申请连麦
     */
    protected void applyLianMai(String roomnumber, String usernumber, String userid) {
        if (mUltraNetConnection != null) {
            // micOpt takes a sub-command and then three slots; an apply fills them with room,
            // usernumber and userid.
            mUltraNetConnection.call("micOpt", null, "lianmai_apply", roomnumber, usernumber, userid);
        }
    }


    /**
     * 主播同意连麦
     */
    protected void agreeLianMai(String roomnumber, String usernumber) {
        if (mUltraNetConnection != null) {
            // Agree and dissent differ only in the last slot.
            mUltraNetConnection.call("micOpt", null, "lianmai_info", roomnumber, usernumber, "agree");
        }
    }

    /**
     * 主播拒绝连麦
     */
    protected void dissentLianMai(String roomnumber, String usernumber) {
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("micOpt", null, "lianmai_info", roomnumber, usernumber, "dissent");
        }
    }


    /**
     * 开始连麦
     */
    protected void startLianMai(String roomnumber) {
        if (mUltraNetConnection != null) {
            // Unused slots hold empty strings so each micOpt call carries the same argument count.
            mUltraNetConnection.call("micOpt", null, "lianmai_ann", roomnumber, "", "");
        }
    }

    protected void startLianMai(String roomnumber, String usernumber) {
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("micOpt", null, "lianmai_ann", roomnumber, usernumber, "");
        }
    }

    protected void finishLianMai() {
        if (mUltraNetConnection != null) {
            // Without arguments, room and user are sent as empty strings.
            mUltraNetConnection.call("micOpt", null, "lianmai_end", "", "", "");
        }
    }

    protected void finishLianMai(String roomnumber, String usernumber) {
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("micOpt", null, "lianmai_end", roomnumber, usernumber, "");
        }
    }


    /**
     * 关注主播
     */
    protected void focusRoomer() {
        if (mUltraNetConnection != null) {
            // clientAction is sent here with four string slots, like the pause and restart
            // calls.
            mUltraNetConnection.call("clientAction", null, "add_fav", "", "", "");
        }
    }

    /**
     * 点赞
     */
    protected void dianZan(String touserid, String roomnumber) {
        if (mUltraNetConnection != null) {
            mUltraNetConnection.call("sendKickback", null, touserid, roomnumber);
        }
    }

    /**
     * 一键管理
     *
     * @param fakeid userid usernumber nickname 等统一叫
     */
    protected void toggleAdmin(String tid, String fakeid) {
        if (mUltraNetConnection != null) {
            // The command name is sent both as the call name and as the first argument, followed
            // by tid and fakeid.
            mUltraNetConnection.call("setadmin", null, "setadmin", tid, fakeid);
        }
    }

}
