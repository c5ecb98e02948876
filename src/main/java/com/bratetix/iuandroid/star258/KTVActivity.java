/*
 * Runs a live-room screen: a WebView page shows chat and the user list, a video widget plays the
 * stream, and the Cocos2d-x layer plays gift and flying-text effects through the native playGame.
 * Startup is a chain. When chat.html finishes loading, room info is fetched (mUrlHandler), which
 * starts the player and fills the sofas. It then fetches the user's balance (mCoinHandler), which
 * opens the chat connection mConn on a worker thread with mConnHandler as its callback object.
 * Connection callbacks turn server events into HashMaps posted to msgHandler, which updates the
 * page, tabs and native effects on the main thread. Taps, popups and page links feed back into
 * mConn.call, reading the selection indexes mSp1Index, mSp2Index and mSp3Index.
 */
package com.bratetix.iuandroid.star258;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetix.Ultranet.UltraNetConnection;
import com.bratetix.microy.utils.ApiHandler;
import com.bratetix.microy.utils.Utils;
import com.bratetix.microy.view.GiftTypeIndicatorBar;
import com.bratetix.microy.view.GiftViewPager;
import com.bratetix.microy.view.NestedGiftPage;
import com.bratetix.microy.view.TabBar;
import com.bratetix.model.FaceAdapter;
import com.bratetix.model.MoreListViewAdapter;
import com.bratetix.model.OldGiftGridAdapter;
import com.bratetix.model.PresentAdapter;
import com.bratetix.model.Resources;
import com.ldh.view.BarrageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import im.apollox.imageloader.PhotoLoader;
import im.apollox.utils.MyWebChromeClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.widget.VideoView;

public class KTVActivity extends Cocos2dxActivity implements
        OnClickListener, OnCheckedChangeListener,SurfaceHolder.Callback{

    /**
     * Chat or gift target held by the spinner adapters. toString returns only the name, which is
     * what ArrayAdapter shows in each row, while mUserId is what gets sent. The id "0" marks the
     * all-people entry.
     */
    public static class ChatUser {
        public ChatUser(String name, String id) {
            mUserName = name;
            mUserId = id;
        }

        public String mUserName;

        public String mUserId;

        @Override
        public String toString() {
            return mUserName;
        }
    }

    /**
     * Private messages received while another tab is active. The count is pushed to the tab bar
     * and reset to 0 when the private tab opens.
     */
    private int unreadNum = 0;

    private static final boolean fullscreen = false;
    /**
     * Values of Message.what handled by msgHandler. Each payload is a HashMap<String,String> whose
     * keys depend on the code; ASSETS_READY is posted by downloadAssets and the rest by
     * mConnHandler or msgHandler itself.
     */
    public static final int MSG_PUBLIC = 0;
    public static final int MSG_PRIVATE = 1;
    public static final int MSG_WELCOME = 2;
    public static final int MSG_BYE = 3;
    public static final int MSG_GIFT_FAIL = 4;
    public static final int MSG_GIFT = 5;
    public static final int MSG_ALERT = 6;
    public static final int ASSETS_READY = 7;
    public static final int MSG_FLY = 8;
    public static final int MSG_HBF = 9;
    public static final int MSG_HBQ = 10;
    public static final int MSG_DGG = 11;
    public static final int MSG_KICKBACK = 12;

    /**
     * Stream address MEDIA + "live/" + room number + "stream". It is set from room info, or in
     * mobile-live mode from the intent, and initPlayer reads it, so it must be set before the
     * player starts.
     */
    private String vodUrl = "";

    /**
     * Show id from room info, passed with every sendGift and sofa call; it stays 0 until
     * mUrlHandler has run.
     */
    private int showid = 0;

    private TabBar mTabBar;

    /**
     * mAdapter1 feeds the chat-recipient spinner and starts with the all-people entry. mAdapter2
     * feeds the gift-target spinner and starts empty until room info adds the host.
     */
    private ArrayAdapter<ChatUser> mAdapter1, mAdapter2;

    private ArrayAdapter<CharSequence> mAdapter3;
    private FaceAdapter mBrowAdapter;
    /**
     * Gift grid adapter whose item at mSelectGift supplies the gift id for the ktv_room_gift_send
     * button.
     */
    private OldGiftGridAdapter mGiftAdapter;

    private Spinner mNameText, mGiftSp1, mGiftSp2;

    private WebView mWebView;

    private View mBoxFrame, mGiftFrame;

    private GridView mBrowGrid, mGiftGrid;

    private EditText mInputView;

    /**
     * Session token, read in initData and sent with server requests and the chat connection.
     */
    private String mToken;

    private String mSelfId;

    private String mSelfName;

    private String mRoomnumber;

    private VideoView mVideoView;

    private View mVideoFrame;

    private ProgressBar mVideoLoading;

    private List<String> mNameList;

    private CheckBox mCheckBox;

    private Button fullBtn;
    private Button fullImg;

    private View operationFrame;
    /**
     * inPrivate is true while the private tab shows, which keeps the unread badge at 0.
     * isBlockChat blocks outgoing chat; room info sets it and switchChat flips it.
     */
    private boolean inPrivate;
    private boolean isBlockChat;
    /**
     * Display size captured once in onCreate. The landscape video layout uses these two values
     * swapped.
     */
    int screenWidth, screenHeight;
     /**
      * Video frame size recorded once in onWindowFocusChanged; videoHeight holds the frame width
      * and videowidth its height. They are used to restore the portrait video size.
      */
     int videoHeight,videowidth;
     int firClick, secClick;
     private boolean isMobileLive;
     FrameLayout frame;
     /**
      * Barrage overlay looked up at the end of initPlayer. It is null until the player starts, so
      * public messages check it before adding an item.
      */
     BarrageView tanPingView;

    private KTVActivity selfIt;

    /**
     * Host id and name from room info. They are the default target for gifts, sofas, songs and
     * announcements.
     */
    private String girlId;

    private String girlName;
    /**
     * Coin balance last parsed from a getuserinfo response.
     */
    private int mBalance;

    private TextView mBalanceText;

    private TextView mUpgradeText;

    private TextView mSizeText;

    /**
     * Chat connection created in mCoinHandler. It is null before that and is closed in onDestroy.
     */
    private UltraNetConnection mConn;

    private ProgressDialog mProgressDialog;

    private int mSelectGift;

    public final void showToast(int res) {
        showToast(getString(res));
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public final void showProgress(int res) {
        showProgress(getString(res));
    }

    /**
     * Creates one dialog lazily and then reuses it, changing only the message, so repeated calls
     * don't stack dialogs. The user can cancel it with back.
     */
    public final void showProgress(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this,
                    ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
        }

        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public final void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Created in onCreate. Every server request and its handler callback in this activity goes
     * through this client.
     */
    protected AsyncHttpClient mClient;
    /**
     * Mirrors the follow icon; each tap on the icon flips it locally.
     */
    private boolean thisGirlIsFav;

    //判斷文件大小
    private static long getFileSize(File file) throws Exception
    {
        // Returns the count that available() reports on a fresh stream, which for a local file is
        // its remaining length. A missing file is created empty and 0 is returned.
        long size = 0;
        if (file.exists()){
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();
        }else{
            file.createNewFile();
            Log.e("获取文件大小","文件不存在!");
        }
        return size;
    }

    private static String escapeJsName(String s) {
        // Null becomes an empty string. The method HTML-encodes quotes, angle brackets and
        // ampersands, and also turns backslash and percent into numeric entities. It exists
        // because names are spliced into double- or single-quoted JavaScript strings inside
        // javascript: URLs given to loadUrl.
        if (s == null) return "";
        return TextUtils.htmlEncode(s).replace("\\", "&#92;").replace("%", "&#37;");
    }

    private static boolean isInsideFolder(File base, File file) {
        // Compares canonical paths, so ".." and links are resolved first. The trailing separator
        // keeps a sibling folder such as giftassets2 from matching giftassets. Example: base
        // giftassets with name "../x.plist" resolves to the parent folder and fails. Any
        // IOException counts as outside.
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    //下载动画资源
    private void downloadAssets(final String path, final String name, final String aniType, final int num, final String info) {
        // Makes sure a gift or car animation file is cached in giftassets on external storage,
        // then posts ASSETS_READY to msgHandler with the keys type, num, info, img and prefix. The
        // work runs on a new thread because it does network and disk I/O, and the result reaches
        // the main thread only through the handler. A type of "-1" marks a failed download, which
        // msgHandler plays nothing for. For a .plist name, the matching .png texture is fetched
        // too.
        final File cache = new File( Environment.getExternalStorageDirectory(),"giftassets" );
        if( ! cache.exists() )
        {
            cache.mkdirs();
        }
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> data = new HashMap<String, String>();
                File file = new File(cache, name);
                // For a name containing "plist" this is the texture next to it. For other names
                // replace changes nothing, the path equals file, and only one download happens.
                File file_img = new File(cache, name.replace("plist","png"));
                // Names come from server data. A name that resolves outside the cache folder ends
                // the thread with no message posted, so no effect plays.
                if (!isInsideFolder(cache, file) || !isInsideFolder(cache, file_img)) {
                    return;
                }
                // prefix is the frame-name base for plist animations; for example "12.plist" gives
                // "12". msgHandler appends "00" for the first frame and counts the frames from the
                // file.
                data.put("prefix",name.replace(".plist",""));
                boolean f1 = file.exists();
                boolean f2 = file_img.exists();
                // Downloads only when the main file is missing or, for a plist, when its texture
                // is missing. Otherwise the cached copies are reused and type is the requested
                // one.
                if(!file.exists() || (name.contains("plist") && !file_img.exists())){
                    File tmp = null;
                    File tmp_img = null;
                    try {
                        URL url = new URL(path);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        if (conn.getResponseCode() == 200) {
                            InputStream is = conn.getInputStream();
                            // Writing into a temp file in the same folder and renaming it
                            // afterwards means the target name appears only when the body is
                            // complete. A cut-off download therefore never leaves a partial file
                            // that the exists checks would later accept.
                            tmp = File.createTempFile("dl", ".tmp", cache);
                            FileOutputStream fos = new FileOutputStream(tmp);
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            is.close();
                            fos.close();
                            // If the rename fails, the temp file is deleted instead of being left
                            // in the folder.
                            if (!tmp.renameTo(file)) tmp.delete();
                            if(name.contains("plist")){
                                // The texture URL is the plist URL with "plist" replaced by "png".
                                // A non-200 answer marks the whole result failed, even though the
                                // plist was already saved.
                                HttpURLConnection conn_img = (HttpURLConnection) new URL(path.replace("plist","png")).openConnection();
                                conn_img.setConnectTimeout(10000);
                                conn_img.setRequestMethod("GET");
                                conn_img.setDoInput(true);
                                if (conn_img.getResponseCode() == 200) {
                                    InputStream is_img = conn_img.getInputStream();
                                    tmp_img = File.createTempFile("dl", ".tmp", cache);
                                    FileOutputStream fos_img = new FileOutputStream(tmp_img);
                                    byte[] buffer_img = new byte[1024];
                                    int len_img = 0;
                                    while ((len_img = is_img.read(buffer_img)) != -1) {
                                        fos_img.write(buffer_img, 0, len_img);
                                    }
                                    is_img.close();
                                    fos_img.close();
                                    if (!tmp_img.renameTo(file_img)) tmp_img.delete();
                                    data.put("type",aniType);
                                    data.put("img",file.getAbsolutePath());
                                }else{
                                    data.put("type","-1");
                                }
                            }
                            else{
                                data.put("type",aniType);
                                data.put("img",file.getAbsolutePath());
                            }
                        } else data.put("type", "-1");
                    }
                    catch (Exception e) {
                        // Any I/O error removes whichever temp files were created and marks the
                        // result failed. A file already renamed into place stays.
                        if (tmp != null) tmp.delete();
                        if (tmp_img != null) tmp_img.delete();
                        data.put("type", "-1");
                    }
                }else{
                    data.put("type",aniType);
                }
                // Counts above 100 that are not 300, 520, 999, 1314 or 3344 are capped to "101".
                // Examples: 200 becomes "101", 520 stays "520" and 20 stays "20". For type "2" the
                // value names the shape asset; for type "3" it is the image count.
                if(num!=3344 && num!=1314 && num!=999 && num!=520 && num!=300 && num>100)
                    data.put("num","101");
                else data.put("num", String.valueOf(num));
                data.put("info", info);
                // img is always the main file's path, overwriting any earlier value, even after a
                // failed download.
                data.put("img",file.getAbsolutePath());
                msgHandler.obtainMessage(ASSETS_READY, data).sendToTarget();
            }
        }.start();

    }

    /**
     * Built during construction on the main thread, so its messages are handled there. It is where
     * connection callbacks and downloads reach views, the WebView and the native layer. Every
     * sender in this class puts a HashMap<String,String> in msg.obj.
     */
    final Handler msgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String js = "";
            HashMap<String, String> data = (HashMap<String, String>) msg.obj;
            switch (msg.what) {
                // Picks the native effect by the type chosen in MSG_GIFT or MSG_WELCOME. For "-1"
                // or any other value, nothing plays.
                case ASSETS_READY:
                    String type = data.get("type");
                    String s = data.get("info");
                    // Type 2 draws the image along a shape read from assets shape/<num>.txt; for
                    // example, num 520 loads shape/520.txt. A missing asset gives an empty shape
                    // string.
                    if(type.equals("2")) {
                        JSONObject jsonObject2 = new JSONObject();
                        try{
                            jsonObject2.put("image",data.get("img"));
                            jsonObject2.put("shape",getFromAssets("shape/"+data.get("num")+".txt"));
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                        String params2 = jsonObject2.toString();
                        playGame(2, params2);
                    }
                    else if(type.equals("3")){
                        JSONObject jsonObject = new JSONObject();
                        try{
                            jsonObject.put("image",data.get("img"));
                            jsonObject.put("imageNum",Integer.parseInt(data.get("num")));
                            jsonObject.put("minX",10);
                            jsonObject.put("minY",500);
                            jsonObject.put("maxX",700);
                            jsonObject.put("maxY",1100);
                            jsonObject.put("delaydismiss",1);
                            jsonObject.put("ratio",1);

                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                        String params = jsonObject.toString();
                        playGame(3, params);
                    }
                    else if(type.equals("0")){
                        JSONObject jsonObject = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        try{
                            jsonObject.put("plistName",data.get("img"));
                            jsonObject.put("imageName",data.get("prefix")+"00");
                            jsonObject.put("imageNum",getImgNum(data.get("prefix")+".plist"));
                            jsonObject.put("posX",360);
                            jsonObject.put("posY",800);
                            jsonObject.put("delay",0.1);
                            jsonObject.put("delaydismiss",0.2);
                            jsonObject.put("ratio",1.44);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                        String params = jsonObject.toString();
                        playGame(0, params);
                    }
                    break;
                // Flying text in light grey at a random height from 800 up to, but not including,
                // 1100. The text goes through unescape first.
                case MSG_FLY:
                    JSONObject jsonObject2 = new JSONObject();
                    try{
                        jsonObject2.put("text", im.apollox.utils.Utils.unescape(data.get("msg")));
                        jsonObject2.put("R",200);
                        jsonObject2.put("G",200);
                        jsonObject2.put("B",200);
                        int rangeY = (int) (800 + Math.random() * 300);
                        jsonObject2.put("posY",rangeY);
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                    String params2 = jsonObject2.toString();
                    playGame(1, params2);
                    break;
                // Red packet sent: calls the page's fhb function with the escaped sender name and
                // the packet id.
                case MSG_HBF:
                    String fromUsername = data.get("who");
                    String hbid = data.get("hbid");
                    js=String.format("javascript:fhb(\"%s\",\"%s\")", escapeJsName(fromUsername),hbid);
                    mWebView.loadUrl(js);
                    break;
                // Red packet grabbed: turned into a congratulation line and reposted as MSG_FLY,
                // so it shows on a later pass through this handler.
                case MSG_HBQ:
                    String fromUsername1 = data.get("who");
                    String  money = data.get("money");
                    HashMap<String, String> data_msg = new HashMap<String, String>();
                    data_msg.put("msg", "恭喜 " + fromUsername1 + "抢了" + money + " 个"+ getString(R.string.money_name));
                    msgHandler.obtainMessage(MSG_FLY, data_msg).sendToTarget();
                    break;
                // Song-request line. Only the part of the user id before the first "-" is used.
                case MSG_DGG:
                    String fromUserid = data.get("fromUserid").split("-")[0];
                    fromUsername = data.get("fromUsername");
                    js = String.format(getString(R.string.song_format),fromUserid,escapeJsName(fromUsername));
                    mWebView.loadUrl("javascript:appendItem(\""+js+"\",0)");
                    break;
                case MSG_PUBLIC:
                    String fromid = data.get("fromid");
                    String fromname = data.get("fromname");
                    String toname = data.get("toname");
                    String toid = data.get("toid");
                    String content = data.get("content");
                    // A recipient equal to the all-people label, which getMessage sets for "ALL",
                    // uses the plain format; any other recipient uses the addressed format. The
                    // second argument of appendItem, 0, selects the public pane.
                    if (toname.equals(getString(R.string.allpeople))) {
                        js = String.format(getString(R.string.chatpub_format),
                                fromid, escapeJsName(fromname),Utils.replaceFaceAndColorBar(content));
                    } else {
                        js = String.format(getString(R.string.chatpub_to_format),
                                fromid, escapeJsName(fromname), toid, escapeJsName(toname), Utils.replaceFaceAndColorBar(content));
                    }
                    mWebView.loadUrl("javascript:appendItem(\"" + js + "\",0)");
                    if(tanPingView != null)
                    {
                        tanPingView.generateItem(content);
                    }
                    break;
                // Unread messages are counted only while another tab is active; otherwise the
                // badge stays at 0. The line goes to pane 1, the private one.
                case MSG_PRIVATE:
                    if(!inPrivate){
                        unreadNum++;
                        mTabBar.setUnreadnum(unreadNum);
                    }else{
                        mTabBar.setUnreadnum(0);
                    }
                    fromid = data.get("fromid");
                    fromname = data.get("fromname");

                    content = data.get("content");
                    js = String.format(getString(R.string.get_message),
                            fromid, escapeJsName(fromname), Utils.replaceFaceAndColorBar(content));
                    mWebView.loadUrl("javascript:appendItem(\"" + js + "\",1)");

                    break;
                // Only a car status of "show" produces a greeting, a people-count change and a
                // list entry; any other status is dropped.
                case MSG_WELCOME:
                    String status = data.get("carstatus");
                    String carname = "";
                    if(status.equals("show")){
                        mTabBar.setPeopleNum(1);
                        String name = data.get("name");
                        // A 19-character name starting with "Guest_" is shortened to the guest
                        // label plus its last five characters. For example, "Guest_" followed by
                        // 13 digits keeps only the final 5 digits.
                        if(name.length() == 19){
                            if(name.substring(0,6).equals("Guest_")){
                                name = getString(R.string.guest) + name.substring(name.length() - 5,name.length());
                            }
                        }
                        carname = data.get("carname");
                        String carid = data.get("carid");
                        String carinfo = "";
                        String userid = data.get("userid");
                        String usernumber = data.get("usernumber");
                        String gender = data.get("gender");
                        String birth = data.get("birth");
                        String richlevel = data.get("richlevel");
                        // A non-empty car name also triggers the car's plist animation, as type 0
                        // with count 1.
                        if (!carname.equals("")) {
                            carinfo = getString(R.string.bycar) + carname;
                            String carFilePath = ApiHandler.DOMAIN + "static_data/car/mobile/"+carid+".plist";
                            downloadAssets(carFilePath,carid+".plist","0",1,"");
                        }
                        js = String.format(getString(R.string.welcome_format), userid, escapeJsName(name), carinfo);
                        mWebView.loadUrl("javascript:appendItem(\"" + js + "\",0)");
                        js = String.format("addPeople('%s','%s','%s','%s','%s','%s')",
                                usernumber, userid, escapeJsName(name), gender, birth, richlevel);
                        mWebView.loadUrl("javascript:" + js);
                        // When the greeting is for this user, the full room list is fetched, so
                        // users who joined earlier are added to the page by mInitUserHandler.
                        if(mSelfId.equals(userid)){
                            RequestParams params = new RequestParams();
                            params.put("action", "getuserlist");
                            params.put("roomnumber", mRoomnumber);
                            mClient.get(ApiHandler.DOMAIN + "ajax/get_room_users.php?",
                                    params, mInitUserHandler);
                        }
                    }

                    break;
                // A leaving user lowers the people count. Their row is removed unless the id is
                // this user's own.
                case MSG_BYE:
                    String userid = data.get("userid");
                    String usernumber = data.get("usernumber");
                    mTabBar.setPeopleNum(-1);
                    if (!mSelfId.equals(userid)) {
                        js = String.format("javascript:delPeople(%s)", usernumber);
                        mWebView.loadUrl(js);
                    }
                    break;
                // Insufficient-balance dialog built from string resources.
                case MSG_GIFT_FAIL:
                    String r = data.get("r");
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(KTVActivity.this)
                            .setTitle(getString(R.string.tiptitle))
                            .setMessage(getString(R.string.nomoney));

                            dialogBuilder.show();

                    break;
                // Parses the fields that sendGiftResult packed for SGG. Both user ids keep only
                // the part before the first "-".
                case MSG_GIFT:
                    int giftid = Integer.parseInt(data.get("giftid"));
                    int giftnum = Integer.parseInt(data.get("giftnum"));
                    String toUserid = data.get("toUserid").split("-")[0];
                    String toUsername = data.get("toUsername");
                    fromUserid = data.get("fromUserid").split("-")[0];
                    fromUsername = data.get("fromUsername");
                    String giftimg = data.get("giftimg");
                    String giftflash = data.get("giftflash");


                    s = data.get("giftcate");
                    // "tietiao" gifts add no chat line.
                    if(!giftflash.equals("tietiao")){
                        js = String.format(getString(R.string.gift_format),
                                fromUserid, escapeJsName(fromUsername), toUserid, escapeJsName(toUsername), giftnum, ApiHandler.DOMAIN,
                                giftimg);
                        mWebView.loadUrl("javascript:appendItem(\"" + js + "\",0)");
                    }

                    // Gift id 4 is what sendSofa sends. Instead of an animation, the sofa seats
                    // are reloaded from room info; rand changes the query on each call.
                    if(giftid == 4){
                        RequestParams params = new RequestParams();
                        params.put("action", "get_room_info");
                        params.put("roomnumber", mRoomnumber);
                        params.put("token", mToken);
                        params.put("rand", String.valueOf((int) (8 + Math.random() * 10992)));
                        mClient.get(ApiHandler.HOST,
                                params, mSofaOnlyHandler);
                    }
                    else {
                        // Gifts whose flash name ends in "swf" use the plist frame animation.
                        // Otherwise, the counts 50, 99, 100, 300, 520, 999, 1314 and 3344 use
                        // shape effect 2, and any other count uses scatter effect 3.
                        if(giftflash.substring(giftflash.length() - 3, giftflash.length()).equals("swf") && !giftflash.equals("tietiao")){
                            downloadAssets(ApiHandler.DOMAIN + "static_data/showGift/mobile/"+giftid+".plist",giftid+".plist","0",giftnum,js);
                        }
                        else {
                            if (giftnum == 50 || giftnum == 99 || giftnum == 100 || giftnum == 300 || giftnum == 520 || giftnum == 999 || giftnum == 1314 || giftnum == 3344) {
                                downloadAssets(ApiHandler.DOMAIN + "static_data/gift/" + giftimg, giftimg, "2", giftnum, js);
                            }
                            else {
                                downloadAssets(ApiHandler.DOMAIN + "static_data/gift/" + giftimg, giftimg, "3", giftnum, js);
                            }
                        }
                    }

                    // When this user sent the gift, the balance is fetched again so the gift popup
                    // shows the current amount.
                    if(mSelfId.equals(fromUserid)){
                        RequestParams p = new RequestParams();
                        p.put("action", "getuserinfo");
                        p.put("userid", mSelfId);
                        p.put("token", mToken);
                        mClient.get(ApiHandler.HOST,
                                p, mCoinOnlyHandler);
                    }


                    break;
                // Server alert text shown as a plain dialog.
                case MSG_ALERT:
                    String content1 =data.get("content");
                    AlertDialog.Builder builder = new AlertDialog.Builder(KTVActivity.this)
                            .setTitle("提示信息")
                            .setMessage(content1);

                    builder.show();

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the room user list requested on this user's own welcome. Each entry calls addPeople
     * with gender 0 and an empty birth, and the total count is set at the end.
     */
    private AsyncHttpResponseHandler mInitUserHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String result) {
            JSONObject response = ApiHandler.parse(result);
            int adminnum = ApiHandler.parseInt(response, "adminnum");
            int usernum = ApiHandler.parseInt(response, "usernum");
            // An empty room returns before any row is added or the total is set.
            if(usernum == 0)return;
            List<JSONObject> list = ApiHandler.parseList(response, "user");
            for (JSONObject obj : list) {

                String js = String.format("addPeople('%s','%s','%s','%s','%s','%s')",
                        ApiHandler.parseString(obj, "usernumber"),
                        ApiHandler.parseString(obj, "userid"),
                        ApiHandler.parseString(obj, "nickname"),
                        0,
                        "",
                        ""+ApiHandler.parseInt(obj, "richlevel")
                );
                Log.d("js","javascript:" + js);
                mWebView.loadUrl("javascript:" + js);
            }
            mTabBar.setTotalPeopleNum(usernum);
        }
    };

    /**
     * Starts the player when its request succeeds.
     */
    private AsyncHttpResponseHandler mSofaHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String result) {
            JSONObject response = ApiHandler.parse(result);
            initPlayer();
        }
    };
    /**
     * Refreshes only the sofa seats; MSG_GIFT uses it after a sofa gift (id 4).
     */
    private AsyncHttpResponseHandler mSofaOnlyHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String result) {
            JSONObject response = ApiHandler.parse(result);
            Log.e("res",result);
            updateSofa(
                    ApiHandler.parseString(response, "sofa1num"),
                    ApiHandler.parseString(response, "sofa2num"),
                    ApiHandler.parseString(response, "sofa3num"),
                    ApiHandler.parseString(response, "sofa4num"),
                    ApiHandler.parseString(response, "sofa5num"),
                    ApiHandler.parseString(response, "sofa1userid"),
                    ApiHandler.parseString(response, "sofa2userid"),
                    ApiHandler.parseString(response, "sofa3userid"),
                    ApiHandler.parseString(response, "sofa4userid"),
                    ApiHandler.parseString(response, "sofa5userid"),
                    ApiHandler.parseString(response, "sofa1nickname"),
                    ApiHandler.parseString(response, "sofa2nickname"),
                    ApiHandler.parseString(response, "sofa3nickname"),
                    ApiHandler.parseString(response, "sofa4nickname"),
                    ApiHandler.parseString(response, "sofa5nickname")
            );
        }
    };

    /**
     * Second step of startup, triggered from onPageFinished. blocklevel "1" closes the activity,
     * and "2" blocks chat but continues. The handler then builds the stream URL, starts the player
     * unless the show has ended, fills the sofas, records the host and adds the host to both
     * target lists. Last, it requests this user's info for mCoinHandler, which opens the chat
     * connection.
     */
    private AsyncHttpResponseHandler mUrlHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String result) {
            JSONObject response = ApiHandler.parse(result);
            if(ApiHandler.parseString(response, "blocklevel").equals("1")){
                showToast("您不允许进入此房间");
                finish();
            }
            else{
                if(ApiHandler.parseString(response, "blocklevel").equals("2")){
                    showToast("您在此房间已经被禁言");
                    isBlockChat = true;
                }
                vodUrl = ApiHandler.MEDIA + "live/"+ApiHandler.parseString(response, "roomnumber")+"stream";
                System.out.println("vodUrl:" + vodUrl);
                String endtime = ApiHandler.parseString(response, "endtime");
                // A non-empty endtime means the show is over: the spinner is hidden, the offline
                // image shown and the player never started.
                if(!endtime.equals("")){
                    mVideoLoading.setVisibility(View.GONE);
                    offline_tips_image.setVisibility(View.VISIBLE);
                }else{
                    offline_tips_image.setVisibility(View.GONE);
                    initPlayer();
                }
                String name = ApiHandler.parseString(response, "nickname");
                String id = ApiHandler.parseString(response, "userid");
                showid = ApiHandler.parseInt(response, "showid");
                updateSofa(
                        ApiHandler.parseString(response, "sofa1num"),
                        ApiHandler.parseString(response, "sofa2num"),
                        ApiHandler.parseString(response, "sofa3num"),
                        ApiHandler.parseString(response, "sofa4num"),
                        ApiHandler.parseString(response, "sofa5num"),
                        ApiHandler.parseString(response, "sofa1userid"),
                        ApiHandler.parseString(response, "sofa2userid"),
                        ApiHandler.parseString(response, "sofa3userid"),
                        ApiHandler.parseString(response, "sofa4userid"),
                        ApiHandler.parseString(response, "sofa5userid"),
                        ApiHandler.parseString(response, "sofa1nickname"),
                        ApiHandler.parseString(response, "sofa2nickname"),
                        ApiHandler.parseString(response, "sofa3nickname"),
                        ApiHandler.parseString(response, "sofa4nickname"),
                        ApiHandler.parseString(response, "sofa5nickname")
                );
                // girlName must be set before updateTitle, which writes it into the title view.
                girlName = name;
                girlId = id;
                updateTitle(ApiHandler.parseInt(response, "isfav") >= 1);
                // addToList avoids a second host entry in the chat list, and the returned index
                // selects it. mAdapter2 gets the host appended directly.
                int index = addToList(mAdapter1, id, name);
                mNameText.setSelection(index);
                mAdapter2.add(new ChatUser(name, id));
                RequestParams params = new RequestParams();
                params.put("action", "getuserinfo");
                params.put("userid", mSelfId);
                params.put("token", mToken);
                mClient.get(ApiHandler.HOST,
                        params, mCoinHandler);
            }
        }
    };

    /**
     * Third step of startup: stores the balance, then creates the chat connection. client
     * registers mConnHandler before connect is called, and both run on a new thread so the connect
     * call stays off the main thread. The usernumber from this response is passed into connect.
     */
    private AsyncHttpResponseHandler mCoinHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String result) {
            JSONObject response = ApiHandler.parse(result);
            if (!ApiHandler.isSuccess(response)) {
                return;
            }

            JSONObject info = ApiHandler.parseJson(response, "info");
            String usernumber = ApiHandler.parseString(info, "usernumber");
            String balance = ApiHandler.parseString(info, "balance");
            mBalance = Integer.valueOf(balance);
            mBalanceText.setText("余额：" + balance + getString(R.string.money_name));
            mConn = new UltraNetConnection();
            // The connect address is CHAT_ADDR followed by the room number.
            new Thread() {
                @Override
                public void run() {
                    mConn.client(mConnHandler);
                    mConn.connect(ApiHandler.CHAT_ADDR
                            + mRoomnumber, mSelfName, mToken, usernumber, mSelfId);

                }
            }.start();
        }
    };

    /**
     * Balance-only refresh, used after gifts and red packets. Unlike mCoinHandler, it does not
     * open a connection.
     */
    private AsyncHttpResponseHandler mCoinOnlyHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String result) {
            JSONObject response = ApiHandler.parse(result);
            if (!ApiHandler.isSuccess(response)) {
                return;
            }

            JSONObject info = ApiHandler.parseJson(response, "info");
            String token = ApiHandler.parseString(info, "token");
            String usernumber = ApiHandler.parseString(info, "usernumber");
            String balance = ApiHandler.parseString(info, "balance");
            mBalance = Integer.valueOf(balance);
            mBalanceText.setText("余额：" + balance + getString(R.string.money_name));
        }
    };

    /**
     * Receiver of chat events, handed to mConn.client. The field's static type is Object, so these
     * methods can only be called through reflection, and their names and parameter lists are the
     * contract with the connection. Most of them only copy fields into a map and post it to
     * msgHandler, so view work happens on the main thread. kickOut, blockIP and switchChat act
     * directly.
     */
    private Object mConnHandler = new Object() {
        // gender and birth are fixed to "1" and "0". The car fields come from the response's car
        // object, and MSG_WELCOME uses its state to decide whether a greeting shows.
        public void welcome(String name, String result) {
            JSONObject response = ApiHandler.parse(result);
            JSONObject info = ApiHandler.parseJson(response, "userinfo");
            JSONObject car = ApiHandler.parseJson(response, "car");
            String wUserid = ApiHandler.parseString(info, "userid");
            String wUsernumber = ApiHandler.parseString(info, "usernumber");
            int wRichlevel = ApiHandler.parseInt(info, "richlevel");
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("name", name);
            data.put("usernumber", wUsernumber);
            data.put("userid", wUserid);
            data.put("richlevel", String.valueOf(wRichlevel));
            data.put("gender", "1");
            data.put("birth", "0");
            data.put("carid", ApiHandler.parseString(car, "giftid"));
            data.put("carname", ApiHandler.parseString(car, "giftname"));
            data.put("carimg", ApiHandler.parseString(car, "giftimage"));
            data.put("carstatus", ApiHandler.parseString(car, "state"));
            msgHandler.obtainMessage(MSG_WELCOME, data).sendToTarget();
        }

        public void bye(String userid, String usernumber) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("userid", userid);
            data.put("usernumber", usernumber);
            msgHandler.obtainMessage(MSG_BYE, data).sendToTarget();
        }

        public void sendGiftFail(String r) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("r", r);
            msgHandler.obtainMessage(MSG_GIFT_FAIL, data).sendToTarget();
        }

        // info holds fields joined by ",|"; the regex escapes the pipe. HBF gives the sender and
        // packet id, and HBQ the sender and amount; for example, "name,|25" splits into
        // ["name","25"]. onActivityResult and mQHBListHandler send strings in this form.
        public void userInfoUpdate(String cmd, String info){
            if(cmd.equals("HBF")){
                String[] tmp = info.split(",\\|");
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("who", tmp[0]);
                data.put("hbid", tmp[1]);
                msgHandler.obtainMessage(MSG_HBF,
                        data).sendToTarget();
            }
            else if(cmd.equals("HBQ")){
                String[] tmp = info.split(",\\|");
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("who", tmp[0]);
                data.put("money", tmp[1]);
                msgHandler.obtainMessage(MSG_HBQ,
                        data).sendToTarget();
            }
        }

        // r is ",|"-separated. The first three characters of the first field are the command, and
        // the rest of that field is not used. SFM, SAN and FLY show arr[1] as flying text, and DGG
        // reads the sender id and name from arr[5] and arr[6]. SKK, END and unknown commands do
        // nothing.
        public void sendGiftResult(String r) {
            String[] arr = r.split(",\\|");
            String command = arr[0].substring(0, 3);
            String result= arr[0].substring(3);
            HashMap<String, String> data;
            if (command.equals("SFM")) {
                data = new HashMap<String, String>();
                String msg = arr[1];
                data.put("msg", msg);
                msgHandler.obtainMessage(MSG_FLY, data)
                        .sendToTarget();
            }
            else if (command.equals("SAN")) {
                data = new HashMap<String, String>();
                String msg = arr[1];
                data.put("msg", msg);
                msgHandler.obtainMessage(MSG_FLY, data)
                        .sendToTarget();
            }
            else if (command.equals("SKK")){
                // ignored
            }else if (command.equals("DGG")) {
                String fromUserid = arr[5];
                String fromUsername = arr[6];
                data = new HashMap<String, String>();
                data.put("fromUserid", fromUserid);
                data.put("fromUsername", fromUsername);
                msgHandler.obtainMessage(MSG_DGG, data)
                        .sendToTarget();
            }
            else if (command.equals("END")) {
                // ignored
            }
            else if (command.equals("FLY"))
            {
                data = new HashMap<String, String>();
                String msg = arr[1];
                data.put("msg", msg);
                msgHandler.obtainMessage(MSG_FLY, data)
                        .sendToTarget();
            }
            else if (command.equals("SGG"))
            {
                // SGG field order: 1 image, 2 count, 3 receiver id, 4 receiver name, 5 sender id,
                // 6 sender name, 8 gift id, 9 flash name and 10 category.
                String giftnum = arr[2];
                String giftimg = arr[1];
                String giftid = arr[8];
                String toUserid = arr[3];
                String toUsername = arr[4];
                String fromUserid = arr[5];
                String fromUsername = arr[6];
                String giftcate = arr[10];
                String giftflash = arr[9];
                data = new HashMap<String, String>();
                data.put("giftid", String.valueOf(giftid));
                data.put("giftnum", String.valueOf(giftnum));
                data.put("toUserid", toUserid);
                data.put("toUsername", toUsername);
                data.put("fromUserid", fromUserid);
                data.put("fromUsername", fromUsername);
                data.put("giftimg",giftimg);
                data.put("giftcate",giftcate);
                data.put("giftflash",giftflash);
                msgHandler.obtainMessage(MSG_GIFT, data)
                        .sendToTarget();
            }
        }

        // Shown as flying text "<third field>:<second field>" from the ",|"-separated string.
        public void announce(String r) {
            String[] arr = r.split(",\\|");
            String command = arr[0].substring(0, 3);
            String result = arr[0].substring(3);
            String msg = arr[2] + ":" + arr[1];
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("msg", msg);
            msgHandler.obtainMessage(MSG_FLY, data)
                    .sendToTarget();
        }

        public void infoAlert(String alertContent) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("content", alertContent);
            msgHandler.obtainMessage(MSG_ALERT, data).sendToTarget();
        }

        public void getMessage(String from, String to, String content) {
            getMessage(from, to, content, null);
        }

        // Addresses have the form "id-name". Splitting on "-" keeps only the first two pieces, so
        // a name containing "-" is cut there. A recipient of "ALL" becomes id "0" with the
        // all-people label that MSG_PUBLIC checks for.
        public void getMessage(String from, String to, String content,
                               Object fontObj) {
            HashMap<String, String> data = new HashMap<String, String>();
            String[] fromArr = from.split("-");
            String[] toArr = to.split("-");
            data.put("fromid", fromArr[0]);
            data.put("fromname", fromArr[1]);
            if(to.equals("ALL")){
                data.put("toid", "0");
                data.put("toname", getString(R.string.allpeople));
            }else{
                data.put("toid", toArr[0]);
                data.put("toname", toArr[1]);
            }
            data.put("content", content);
            msgHandler.obtainMessage(MSG_PUBLIC, data).sendToTarget();
        }

        public void getPrivateMessage(String from, String content) {
            getPrivateMessage(from, content, null);
        }

        public void getPrivateMessage(String from, String content,
                                      Object fontObj) {
            String[] fromArr = from.split("-");
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("fromid", fromArr[0]);
            data.put("fromname", fromArr[1]);
            data.put("content", content);
            msgHandler.obtainMessage(MSG_PRIVATE, data).sendToTarget();
        }

        // Called when this user is removed. The activity closes, and its onDestroy closes the
        // connection.
        public void kickOut() {
            showToast("您已经被踢出房间");
            finish();
        }

        public void blockIP() {
            showToast("您已经被踢出房间");
            finish();
        }

        // Toggles the chat block. The toast names the state being entered: lifted if it was on,
        // applied if it was off.
        public void switchChat(){
            if(isBlockChat)
                showToast("您已经被解除禁言");
            else
                showToast("您已经被禁言");
            isBlockChat = !isBlockChat;
        }
    };

    /**
     * Appends a face token for the tapped grid position, so position 3 adds "[face3]", then moves
     * the cursor to the end of the text.
     */
    private AdapterView.OnItemClickListener mOnFaceListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            StringBuilder sb = new StringBuilder(mInputView.getText());
                sb.append("[face" + arg2 + "]");
            mInputView.setText(sb);
            mInputView.setSelection(sb.length());
        }
    };

    private TabBar.OnTabClickListener mTabListener = new TabBar.OnTabClickListener() {

        @Override
        public void onBoxSelected(int index) {

            // Tab 3 shows the box frame over the page; the other tabs hide it and switch the page.
            // Tab 1 clears the badge and checks the private box, and tab 0 unchecks it. Changing
            // the box also runs onCheckedChanged, which moves the tab bar. Tab 2 leaves inPrivate
            // as it was.
            if (index == 3) {
                mBoxFrame.setVisibility(View.VISIBLE);
                inPrivate = false;
            } else {
                mBoxFrame.setVisibility(View.GONE);
                showWebPage(index);
                if (index == 1) {
                    mTabBar.setUnreadnum(0);
                    inPrivate = true;
                    mCheckBox.setChecked(true);
                }else if(index==0){
                    inPrivate = false;
                    mCheckBox.setChecked(false);
                }
            }
        }

    };


    /**
     * Remembers the chat-recipient position in mAdapter1; sendMessage and the flag dialog read it.
     */
    private OnItemSelectedListener mSp1Listener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                   int position, long arg3) {
            mSp1Index = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Gift-target position in mAdapter2. Gift sending, kicking and the user menu read it.
     */
    private OnItemSelectedListener mSp2Listener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                   int position, long arg3) {
            mSp2Index = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Attached to the count spinner. The position indexes mCountStr when the gift frame's send
     * button is pressed.
     */
    private OnItemSelectedListener mSp3Listener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                   int position, long arg3) {
            mSp3Index = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Position in mGiftAdapter, read by the ktv_room_gift_send button.
     */
    private OnItemClickListener mGiftListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            mSelectGift = arg2;
        }
    };

    private int mSp1Index, mSp2Index, mSp3Index;
    private View mGift1, mGift2, mGift3, mGift4;

    /**
     * Gift catalogue response: parsed into Resources, then the category bar and pager in the gift
     * popup are built from it. A JSON error leaves them unbuilt.
     */
    private AsyncHttpResponseHandler mGiftListHandler = new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(String result) {
            try {
                Resources.InitGift(result);
                GiftTypeIndicatorBar tabview = (GiftTypeIndicatorBar) mPopupView.findViewById(R.id.gift_type_indicator_bar);
                GiftViewPager viewpager = (GiftViewPager) mPopupView.findViewById(R.id.id_gift_content_pager);
                tabview.createCateView();
                viewpager.setAdapterData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private AsyncHttpResponseHandler mQHBListHandler = new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(String result) {
            JSONObject response = ApiHandler.parse(result);
            String txt =  ApiHandler.parseString(response, "txt");
            int code =  ApiHandler.parseInt(response, "code");
            String balance = ApiHandler.parseString(response, "balance");
            // Code 200 means the grab succeeded. The balance is refreshed, and an HBQ update with
            // this user's name and the returned balance is broadcast. The server text is shown in
            // every case.
            if(code == 200){
                updateBalance();
                mConn.call("userInfoUpdate", null,
                        mSelfName + ",|"+balance, mSelfId,"HBQ");
            }
            showToast(txt);
        }
    };

    static {
        // Loads the native library that implements playGame; it must be loaded before any effect
        // plays.
        System.loadLibrary("cocos2dcpp");
    }

    private void sendMessage(String content, String toId, String toName, boolean isPrivate) {
        // While chat is blocked, a toast shows and nothing is sent.
        if (isBlockChat) {
            showToast("您在此房间已经被禁言");
            return;
        }
        if (!isPrivate) {
            // Public messages are addressed "id-name", or "ALL" for the all-people entry. A null
            // content sends nothing.
            String msgTo = toId + "-" + toName;
            if (toName.equals(getString(R.string.allpeople))) {
                msgTo = "ALL";
            }
            if (content != null) {
                mConn.call("sendMessage", null, msgTo, content);
            }
        } else {
            mConn.call("sendPrivateMessage", null, toId, content);
            // Private messages are sent by id and echoed into pane 1 at once.
            String js = String.format(getString(R.string.chatline),
                    toId, escapeJsName(toName), Utils.replaceFaceAndColorBar(content));
            mWebView.loadUrl("javascript:appendItem(\"" + js + "\",1)");
        }
    }

    private void sendGift(int count, int giftId, String toId, String toName) {
        sendGift(count, giftId, toId, toName, "");
    }

    /**
     * Argument order for the connection's sendGift: gift id, count, word, receiver id, room, show
     * id, receiver name, own id, own name and seat id (0 outside sofas).
     */
    private void sendGift(int count, int giftId, String toId, String toName, String giftWord) {
        mConn.call("sendGift", null, giftId, count, giftWord, toId,
                mRoomnumber, showid, toName, mSelfId, mSelfName, 0);
    }

    /**
     * Switches the page: 0 is public chat, 1 private chat, and 2 the user list scrolled to the
     * top. The checkbox is kept in line with the chat mode.
     */
    private void showWebPage(int index) {
        if (index == 2) {
            mWebView.loadUrl("javascript:showuser()");
            mWebView.scrollTo(0, 0);
        } else if (index == 0) {
            mWebView.loadUrl("javascript:showchat('pub')");
            mCheckBox.setChecked(false);
        } else if (index == 1) {
            mWebView.loadUrl("javascript:showchat('pri')");
            mCheckBox.setChecked(true);
        }
    }

    private void sendFlag(String content, String toId, String toName) {
        sendMessage(content, toId, toName, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClient = new AsyncHttpClient();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        setContentView(R.layout.ktv_room);
        // Order matters. initRoomViews sets isMobileLive, mWebView and offline_tips_image, which
        // initData reads. fullBtn and fullImg are found before initData because in mobile-live
        // mode initData starts the player, and the player wires those buttons.
        initPopupWindow();
        initRoomViews();
        fullBtn = (Button) findViewById(R.id.full_btn);
        fullImg = (Button) findViewById(R.id.full_img);
        initData();

        selfIt = this;
        inPrivate = false;
        isBlockChat = false;

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        // penaltyDeath ends the process when a leaked SQLite object is detected; the thread policy
        // only logs.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
                .build());
        // Puts the inherited Cocos2d-x GL surface in a frame 530 pixels high and 50 pixels from
        // the top. The frame is added on top of the content, so effects draw over the room.
        FrameLayout.LayoutParams framelayout_params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 530); //宽高
        framelayout_params.gravity = Gravity.LEFT;//这里可根据实际情况调整
        framelayout_params.leftMargin = 0;//这里可根据实际情况调整
        framelayout_params.topMargin = 50;//这里可根据实际情况调整
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(framelayout_params);
        mFrameLayout.addView(mGLSurfaceView);
        addContentView(mFrameLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String binPath = getFilesDir().getAbsolutePath();
        frame = (FrameLayout) findViewById(R.id.frame);
    }

    @Override
    public void onDestroy() {
        Log.d("conn", "closeconn");
        // The connection exists only after mCoinHandler has run, hence the null check.
        if (mConn != null) {
            mConn.close();
        }
        super.onDestroy();
        releaseMediaPlayer();
        doCleanUp();

    }

    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Resets the video size and readiness fields to their starting values.
     */
    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    private void releaseMediaPlayer() {
    }

    private void initRoomViews() {

        // Mobile-live rooms use the full screen height for video and skip the chat page.
        isMobileLive = getIntent().getBooleanExtra("ismobilelive", false);
        mVideoFrame = findViewById(R.id.ktv_room_video_frame);
        offline_tips_image = (ImageView) findViewById(R.id.offline_tips_image);
        mVideoLoading = (ProgressBar) findViewById(R.id.video_loading);

        mTabBar = (TabBar) findViewById(R.id.ktv_room_tabs);

        mWebView = (WebView) findViewById(R.id.ktv_room_content);
        WebSettings ws = mWebView.getSettings();
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient(null));

        mBoxFrame = findViewById(R.id.ktv_room_box_frame);

        operationFrame = findViewById(R.id.ktv_room_operation_frame);

        mNameText = (Spinner) findViewById(R.id.ktv_room_people);
        mCheckBox = (CheckBox) findViewById(R.id.ktv_room_checkbox);
        mCheckBox.setOnCheckedChangeListener(this);
        findViewById(R.id.ktv_room_banner_btn).setOnClickListener(this);
        findViewById(R.id.ktv_room_gift_btn).setOnClickListener(this);
        findViewById(R.id.ktv_room_brow_btn).setOnClickListener(this);
        findViewById(R.id.ktv_room_send_btn).setOnClickListener(this);
        mInputView = (EditText) findViewById(R.id.ktv_room_input);
        mBrowGrid = (GridView) findViewById(R.id.ktv_room_brow_grid);

        mGiftFrame = findViewById(R.id.ktv_room_gift_frame);
        mGiftGrid = (GridView) findViewById(R.id.ktv_room_grid);
        mGiftSp1 = (Spinner) findViewById(R.id.ktv_sp1);
        mGiftSp2 = (Spinner) findViewById(R.id.ktv_sp2);
        mGift1 = findViewById(R.id.ktv_room_g1);
        mGift1.setOnClickListener(this);
        mGift2 = findViewById(R.id.ktv_room_g2);
        mGift2.setOnClickListener(this);
        mGift3 = findViewById(R.id.ktv_room_g3);
        mGift3.setOnClickListener(this);
        mGift4 = findViewById(R.id.ktv_room_g4);
        mGift4.setOnClickListener(this);
        // The gift tab selection starts on the first tab view.
        mCurrentGiftView = mGift1;

        findViewById(R.id.ktv_room_charge).setOnClickListener(this);
        findViewById(R.id.ktv_room_gift_close).setOnClickListener(this);
        findViewById(R.id.ktv_room_charge).setOnClickListener(this);
        findViewById(R.id.ktv_room_gift_send).setOnClickListener(this);
        findViewById(R.id.ktv_room_box_rate).setOnClickListener(this);
        findViewById(R.id.ktv_room_box_select).setOnClickListener(this);
        findViewById(R.id.ktv_room_box_record).setOnClickListener(this);
        findViewById(R.id.ktv_room_box_act).setOnClickListener(this);

        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mVideoFrame.getLayoutParams();
        // Non-mobile rooms get a 4:3 frame; a 1080-pixel width gives a height of 810.
        if (!isMobileLive) {
            p.height = (int) (im.apollox.utils.Utils.getWidth() * 3.0f / 4);
        } else {
            p.height = im.apollox.utils.Utils.getHeight();
        }
        mVideoFrame.setLayoutParams(p);
        mTabBar.setOnTabClickListener(mTabListener);

        mBrowAdapter = new FaceAdapter();
        mBrowGrid.setAdapter(mBrowAdapter);
        mBrowGrid.setOnItemClickListener(mOnFaceListener);

        mAdapter1 = new ArrayAdapter<ChatUser>(this, R.layout.spinner_item_s);
        mAdapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Index 0 is always the all-people entry with id "0". sendMessage relies on it to refuse
        // private messages to everyone.
        mAdapter1.add(new ChatUser(getString(R.string.allpeople), "0"));
        mNameText.setAdapter(mAdapter1);
        mNameText.setOnItemSelectedListener(mSp1Listener);

        mAdapter2 = new ArrayAdapter<ChatUser>(this, R.layout.spinner_item_s);
        mAdapter2.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mGiftSp2.setAdapter(mAdapter2);
        mGiftSp2.setOnItemSelectedListener(mSp2Listener);

        mAdapter3 = ArrayAdapter.createFromResource(this, R.array.count,
                R.layout.spinner_item_s);
        mAdapter3.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mGiftSp1.setAdapter(mAdapter3);
        mGiftSp1.setOnItemSelectedListener(mSp3Listener);

        mGiftAdapter = new OldGiftGridAdapter(this);

    }

    @Override
    public void onBackPressed() {
        // Stops the stream before closing. The player exists only after initPlayer, hence the null
        // check.
        if (mVideoView != null)
            mVideoView.stopPlayback();
        finish();
    }

    private void initData() {
        // Token and identity come from preferences; the room number comes from the launching
        // intent.
        mToken = MicroyPref.getToken(this);
        mSelfId = MicroyPref.getUserId(this);
        mSelfName = MicroyPref.getUserName(this);
        mRoomnumber = getIntent().getStringExtra("roomnumber");
        // Normal rooms enable JavaScript and load the local chat page, whose onPageFinished starts
        // the room-info, balance and connection chain. Mobile-live rooms build the stream URL from
        // the intent and start playing at once, without loading the chat page.
        if (!isMobileLive) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl("file:///android_asset/chat.html");
        } else {
            vodUrl = ApiHandler.MEDIA + "live/"+getIntent().getStringExtra("roomnumber")+"stream";
            offline_tips_image.setVisibility(View.GONE);
            initPlayer();
            updateTitle(false);
        }
    }

    /**
     * Send-button path. It closes the face grid and keyboard, then rejects empty text and private
     * messages to the all-people entry. Otherwise it clears the input and sends to the mAdapter1
     * entry at mSp1Index, with the checkbox choosing public or private.
     */
    @SuppressWarnings("deprecation")
	private void sendMessage() {
        mBrowGrid.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputView.getWindowToken(), 0); //强制隐藏键盘
        String content = mInputView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("消息内容不能为空！");
            return;
        }
        ChatUser user = mAdapter1.getItem(mSp1Index);
        if ("0".equals(user.mUserId) && mCheckBox.isChecked()) {
            showToast("不能向所有人发送悄悄话！");
            return;
        }
        mInputView.setText(null);
        sendMessage(content, user.mUserId, user.mUserName,
                mCheckBox.isChecked());
    }

    private static final String[] mFlagTitle = {"非常好听", "你真棒", "冒个泡", "加油", "啪啪啪", "太强悍了", "太感动了", "好", "赞", "真好听"};

    /**
     * Single click handler for the room's buttons and the popups' buttons, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ktv_room_gift_close)
            mGiftFrame.setVisibility(View.GONE);
        else if (id == R.id.ktv_room_banner_btn) {
            extracted();
        } else if (id == R.id.ktv_room_gift_btn) {
            showPopupWindow();
        }

        else if (id == R.id.ktv_room_charge) {
            Intent i = new Intent(this, ChargeActivity.class);
            startActivity(i);
        } else if (id == R.id.ktv_room_gift_send) {

            // The count comes from mCountStr by spinner position, so position 5 sends 99. The gift
            // id comes from the grid item at mSelectGift.
            int count = mCountStr[mSp3Index];
            String itemGid = ((PresentAdapter.Gift) mGiftAdapter.getItem(mSelectGift)).mId;
            int giftid = Integer.valueOf(itemGid);
            sendGift(count, giftid, mAdapter2.getItem(mSp2Index).mUserId,
                    mAdapter2.getItem(mSp2Index).mUserName);
        } else if (id == R.id.ktv_room_brow_btn) {
            if (mBrowGrid.getVisibility() == View.GONE)
                mBrowGrid.setVisibility(View.VISIBLE);
            else
                mBrowGrid.setVisibility(View.GONE);
        } else if (id == R.id.ktv_room_send_btn) {

            sendMessage();

        } else if (id == R.id.ktv_room_g1) {
            // nothing to do
        } else if (id == R.id.ktv_room_g2) {
            mCurrentGiftView.setSelected(true);
        } else if (id == R.id.ktv_room_g3 || id == R.id.ktv_room_g4) {
            // nothing to do
        } else if (id == R.id.ktv_room_box_rate) {
            mGiftFrame.setVisibility(View.VISIBLE);
        } else if(id==R.id.ktv_room_more_btn){
            // Opens the more menu above its button.
            showMore();
        } else if (id == R.id.id_sure_btn) {
            //充值
            Intent i = new Intent(this, ChargeActivity.class);
            startActivity(i);
        } else if (id == R.id.sendgift_button) {
        //送礼物
            mPopupWindow.dismiss();
            // Popup send: takes the selected gift on the pager's current page and the typed count.
            // A count that is not a number returns without sending, and the popup is already
            // closed by then.
            GiftViewPager viewpager = (GiftViewPager) mPopupView.findViewById(R.id.id_gift_content_pager);
            NestedGiftPage nowPage = (NestedGiftPage) viewpager.listNestedGift.get(viewpager.getCurrentItem());
            PresentAdapter.Gift nowGift = (PresentAdapter.Gift) nowPage.adapter.getItem(nowPage.mSelPos);
            TextView targetName = (TextView) mPopupView.findViewById(R.id.target_text);
            EditText edit = (EditText) mPopupView.findViewById(R.id.count_edit);
            int giftId = Integer.parseInt(nowGift.mId);
            int count;
            try {
                count = Integer.parseInt(edit.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            String toName;
            String toId;
            if(targetName.getText().toString() == girlName){
                toName = girlName;
                toId = girlId;
            }
            else{
                toName = mAdapter2.getItem(mSp2Index).mUserName;
                toId = mAdapter2.getItem(mSp2Index).mUserId;
            }

            sendGift(count, giftId, toId,
                    toName);
        }
    }

    /**
     * Shows dialog 0, which onCreateDialog builds as the flag chooser.
     */
    private void extracted() {
        showDialog(0);
    }

    /**
     * Builds the flag chooser for any dialog id. The Activity keeps the dialog after its first
     * creation, but the recipient is read each time an item is clicked.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        return new AlertDialog.Builder(this)
                .setTitle("选择彩条")
                .setItems(mFlagTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFlag("@" + (which + 1) + "@",
                                mAdapter1.getItem(mSp1Index).mUserId,
                                mAdapter1.getItem(mSp1Index).mUserName);
                    }
                }).create();
    }

    /**
     * Looks up the id and returns its existing position, or appends the user and returns the new
     * last position. Example: for [all(0), host(42)], id 42 returns 1 and id 7 appends and returns
     * 2. An existing entry keeps its old name.
     */
    private int addToList(ArrayAdapter<ChatUser> adapter, String id,
                          String name) {

        for (int i = 0; i < adapter.getCount(); i++) {
            ChatUser user = adapter.getItem(i);
            if (user.mUserId.equals(id)) {
                return i;
            }
        }

        adapter.add(new ChatUser(name, id));
        return adapter.getCount() - 1;
    }

    /**
     * Shows the host name and follow state and wires the back and follow buttons; calling it again
     * replaces the listeners.
     */
    private void updateTitle(boolean isFav) {
        thisGirlIsFav = isFav;
        ((TextView) findViewById(R.id.id_live_star_name)).setText(girlName);
        if(isFav)((ImageView) findViewById(R.id.live_focus_icon)).setImageResource(R.drawable.img_favorite_selected);
        findViewById(R.id.id_live_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((ImageView) findViewById(R.id.live_focus_icon)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap flips the icon and thisGirlIsFav locally. The same addfav request is
                // sent in both directions, and its response is ignored.
                if (thisGirlIsFav) {
                    ((ImageView) findViewById(R.id.live_focus_icon)).setImageResource(R.drawable.img_no_live_favorite_normal);
                    thisGirlIsFav = false;
                } else {
                    ((ImageView) findViewById(R.id.live_focus_icon)).setImageResource(R.drawable.img_favorite_selected);
                    thisGirlIsFav = true;
                }
                RequestParams params = new RequestParams();
                params.put("roomnumber", mRoomnumber);
                params.put("token", mToken);
                mClient.get(ApiHandler.DOMAIN + "ajax/addfav.php", params, new AsyncHttpResponseHandler());
            }
        });
    }

    /**
     * sitenum is the seat's current count, taken from the button tag, and the price is one more.
     * For example, a seat held at 3 asks for 4 and sends gift 4 with count 4 and this seat id as
     * the last argument.
     */
    private void sendSofa(final int siteid, final int sitenum){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您需要个" + String.valueOf(sitenum + 1) + "沙发才能抢座，确定要抢吗？");
        builder.setTitle("抢座确认");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mConn.call("sendGift", null, 4, sitenum + 1, "",
                                girlId, mRoomnumber, showid, girlName, mSelfId, mSelfName, siteid);
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Each seat view set here shows its holder's avatar and name when its count is not "0". Every
     * grab button stores the parsed count as its tag, which the button's click reads back for
     * sendSofa. A seat with count "0" keeps whatever avatar and name it showed before.
     */
    private void updateSofa(String sofa1num, String sofa2num, String sofa3num, String sofa4num, String sofa5num, String sofa1id, String sofa2id
            , String sofa3id, String sofa4id, String sofa5id, String sofa1name, String sofa2name, String sofa3name, String sofa4name, String sofa5name) {
        Log.e(sofa1name, sofa2name);
        Log.e(sofa3name, sofa4name);
        if(!sofa1num.equals("0")){
            PhotoLoader.getIntance().bind(ApiHandler.getAvatar(sofa1id),
                    findViewById(R.id.sofa1).findViewById(R.id.id_sofa_user_head));
            ((TextView) findViewById(R.id.sofa1).findViewById(R.id.id_sofa_status_text)).setText(sofa1name);

        }
        ((TextView) findViewById(R.id.sofa1).findViewById(R.id.id_grad_sofa)).setTag(Integer.parseInt(sofa1num));
        ((TextView) findViewById(R.id.sofa1).findViewById(R.id.id_grad_sofa)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSofa(1, Integer.parseInt(v.getTag().toString()));
            }
        });

        if(!sofa2num.equals("0")){
            PhotoLoader.getIntance().bind(ApiHandler.getAvatar(sofa2id),
                    findViewById(R.id.sofa2).findViewById(R.id.id_sofa_user_head));
            ((TextView) findViewById(R.id.sofa2).findViewById(R.id.id_sofa_status_text)).setText(sofa2name);
        }
        ((TextView) findViewById(R.id.sofa2).findViewById(R.id.id_grad_sofa)).setTag(Integer.parseInt(sofa2num));
        ((TextView) findViewById(R.id.sofa2).findViewById(R.id.id_grad_sofa)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSofa(2, Integer.parseInt(v.getTag().toString()));
            }
        });
        if(!sofa3num.equals("0")){
            PhotoLoader.getIntance().bind(ApiHandler.getAvatar(sofa3id),
                    findViewById(R.id.sofa3).findViewById(R.id.id_sofa_user_head));
            ((TextView) findViewById(R.id.sofa3).findViewById(R.id.id_sofa_status_text)).setText(sofa3name);
        }
        ((TextView) findViewById(R.id.sofa3).findViewById(R.id.id_grad_sofa)).setTag(Integer.parseInt(sofa3num));
        ((TextView) findViewById(R.id.sofa3).findViewById(R.id.id_grad_sofa)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSofa(3, Integer.parseInt(v.getTag().toString()));
            }
        });
        if(!sofa4num.equals("0")){
            PhotoLoader.getIntance().bind(ApiHandler.getAvatar(sofa4id),
                    findViewById(R.id.sofa4).findViewById(R.id.id_sofa_user_head));
            ((TextView) findViewById(R.id.sofa4).findViewById(R.id.id_sofa_status_text)).setText(sofa4name);
        }
        ((TextView) findViewById(R.id.sofa4).findViewById(R.id.id_grad_sofa)).setTag(Integer.parseInt(sofa4num));
        ((TextView) findViewById(R.id.sofa4).findViewById(R.id.id_grad_sofa)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSofa(4, Integer.parseInt(v.getTag().toString()));
            }
        });

    }


    /**
     * Counts offered by the count spinner, indexed by mSp3Index.
     */
    private static final int mCountStr[] = { 1, 5, 10, 20, 50, 99, 100, 300, 520, 999 ,1314,3344};
    /**
     * Implemented in the cocos2dcpp library. game picks the effect (0 plist animation, 1 flying
     * text, 2 shape, 3 scatter), and params carries its JSON settings.
     */
    private static native void playGame(int game, String params);

    /**
     * Keeps the tab bar in line with the private checkbox.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mTabBar.toPrivate();

        } else {
            mTabBar.toPublic();
        }
    }
    /**
     * Wires the video tap and fullscreen buttons, then plays vodUrl with mVideoLoading as the
     * buffering indicator. It can run more than once (room info, sofa handler, mobile-live start),
     * and each call binds the listeners again. The barrage view is looked up last, after which
     * public messages also feed it.
     */
    public void initPlayer()
    {

        mVideoView = (VideoView) findViewById(R.id.ktv_room_video);
        mVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // count toggles the overlay. At 1, a tap shows the exit button and, in portrait
                // only, the fullscreen button, and moves to 2; the next tap hides both and returns
                // to 1.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (count == 1) {
                        fullImg.setVisibility(View.VISIBLE);
                            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                                fullBtn.setVisibility(View.VISIBLE);

                        count = 2;
                    } else if (count == 2) {

                            fullBtn.setVisibility(View.GONE);
                        fullImg.setVisibility(View.GONE);
                        count = 1;
                    }
                }
                return true;
            }
        });

        /*
         * 横行切换
         */

        fullBtn.setOnClickListener(new OnClickListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onClick(View v) {

                // flag true means the normal portrait layout: switch to landscape and hide the
                // controls, tabs and frame. Otherwise restore them and go back to portrait. count
                // returns to 1 so the next tap shows the overlay.
                if (flag == true) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullBtn.setVisibility(View.GONE);
                    fullImg.setVisibility(View.GONE);
                    operationFrame.setVisibility(View.GONE);
                    mTabBar.setVisibility(View.GONE);
                    frame.setVisibility(View.GONE);
                    flag = false;
                    count = 1;

                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullBtn.setVisibility(View.GONE);
                    fullImg.setVisibility(View.GONE);
                    operationFrame.setVisibility(View.VISIBLE);
                    mTabBar.setVisibility(View.VISIBLE);
                    frame.setVisibility(View.VISIBLE);
                    flag = true;
                    count = 1;

                }
            }
        });
        fullImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // In portrait this button leaves the room; in landscape it returns to portrait the
                // same way fullBtn does.
                if (flag==true){
                    finish();
                    count = 1;
                }else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullImg.setVisibility(View.GONE);
                    fullBtn.setVisibility(View.GONE);
                    operationFrame.setVisibility(View.VISIBLE);
                    mTabBar.setVisibility(View.VISIBLE);
                    frame.setVisibility(View.VISIBLE);
                    flag = true;
                    count = 1;
                }

            }
        });
			mVideoView.setMediaBufferingIndicator(mVideoLoading);
			mVideoView.setVideoPath(vodUrl);
			mVideoView.requestFocus();
			mVideoView.setVideoLayout(1);
			mVideoView.start();
        tanPingView = (BarrageView)findViewById(R.id.tanPingView);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //获取设屏参数
        if  (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Landscape uses the portrait screen size swapped, minus 50 pixels of height; for
            // example, a 1080×1920 screen gives 1920×1030.
            Log.i("info","landscape");

            Toast.makeText(this, "全屏", Toast.LENGTH_LONG).show();
            //全屏，充满横屏
            mVideoView.setLayoutParams(new FrameLayout.LayoutParams(screenHeight,screenWidth-50));
            mVideoView.getHolder().setFixedSize(270, 480);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait restores the frame size recorded in onWindowFocusChanged, minus 100 pixels
            // of height; for example, a 1080×810 frame gives 1080×710.
            Log.i("info","portrait");

            //显示原先大小尺寸
            mVideoView.setLayoutParams(new FrameLayout.LayoutParams(videoHeight, videowidth-100));
            mVideoView.getHolder().setFixedSize(480, 270);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Records the frame size only the first time, once layout has produced a nonzero width.
        // Later focus changes, including after rotation, don't overwrite it.
        if (videoHeight == 0)
        {
            videoHeight = mVideoFrame.getWidth();
            videowidth=mVideoFrame.getHeight();
        }
    }

    /**
     * Required by SurfaceHolder.Callback; nothing is done on surface events.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }
    /**
     * Counts the "<key>frame</key>" entries in a cached plist, and msgHandler uses the count as
     * the frame count. An unreadable file leaves the text empty and returns 0.
     */
    public int getImgNum(String fileName){
        String res = "";
        try{
            File cache = new File( Environment.getExternalStorageDirectory(),"giftassets" );
            File file = new File(cache, fileName);
            FileInputStream in = new FileInputStream(file);

            byte [] b = new byte[(int)file.length()];
            in.read(b);
            in.close();
            res = new String(b);
        }catch(Exception e){
            e.printStackTrace();
        }
        Pattern p = Pattern.compile("<key>frame</key>");
        Matcher m =p.matcher(res);
        int i=0;
        while(m.find()){
            i++;
        }
        return i;
    }
    /**
     * Reads an asset into one string with the line breaks dropped. Any error returns "".
     */
    public String getFromAssets(String fileName)
    {
        try
        {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            String result="";
            while((line = bufReader.readLine()) != null)
            {
                result += line;
            }
            return result;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    private PopupWindow mPopupWindow = null;
    private PopupWindow giftnumWindow = null;
    private PopupWindow targetWindow = null;
    private PopupWindow moreWindow = null;
    private PopupWindow userinfoWindow = null;
    private View mPopupView = null, mUserinfoView = null, mTargetView = null;
    private View mCurrentGiftView;
    /**
     * flag is true while in the normal portrait layout. count drives the video-tap overlay toggle:
     * 1 means hidden and 2 means shown.
     */
    boolean flag = true;
    int count = 1;
    /**
     * Shown instead of the player when room info reports that the show has ended.
     */
    private ImageView offline_tips_image = null;
    public void onClickExtend(View v){
    }
    /**
     * Moves the category bar and the pager to the same index so they stay in step.
     */
    public void onGiftChange(int index){
        GiftTypeIndicatorBar tab = (GiftTypeIndicatorBar) mPopupView.findViewById(R.id.gift_type_indicator_bar);
        GiftViewPager viewpager = (GiftViewPager) mPopupView.findViewById(R.id.id_gift_content_pager);
        tab.setPage(index);
        viewpager.setPage(index);
    }

    /**
     * Same balance refresh as after a sent gift; its result only updates mBalance and the label.
     */
    private void updateBalance() {
        RequestParams p = new RequestParams();
        p.put("action", "getuserinfo");
        p.put("userid", mSelfId);
        p.put("token", mToken);
        mClient.get(ApiHandler.HOST,
                p, mCoinOnlyHandler);
    }

    /**
     * Six labelled preset counts. The row order must match the number list in the count popup's
     * click listener, so row 3, "520(LOVE)", writes "520".
     */
    private List<Map< String, String>> getGiftData(){
        List<Map< String, String>> list = new ArrayList<Map<String, String>>();
        String[] listStr = {"50(笑脸)","100(爱心)","300(比翼双飞)","520(LOVE)","1314(流星雨)","3344(生生世世)"};
        for(int i=0;i<listStr.length;i++){
            new HashMap<String,String>();
            Map<String,String> map = new HashMap<String, String>();
            map.put("text", listStr[i]);
            list.add(map);
        }
        return list;
    }
    /**
     * Builds the five popups once (gift panel, count list, target list, more menu and user menu)
     * and prepares the gift catalogue. It runs in onCreate before initRoomViews, so its listeners
     * touch the spinners and adapters only when clicked.
     */
    public void initPopupWindow(){
        //礼物
        mPopupView = getLayoutInflater().inflate(R.layout.layout_giftlist_dialog, null);
        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.gift_box_bg));
        mPopupWindow.setAnimationStyle(R.style.popwin_pop_anim_style);
        // Showing the gift panel dims the window; dismissing it restores alpha to 1.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1;
                getWindow().setAttributes(lp);
            }
        });
        // The balance label lives inside the gift popup, and the balance handlers write into it.
        mBalanceText = (TextView) mPopupView.findViewById(R.id.my_coins);
        mUpgradeText = (TextView) mPopupView.findViewById(R.id.my_remain_coins_for_next_level);
        //礼物数
        View giftnumView = getLayoutInflater().inflate(R.layout.layout_send_gift_popup, null);
        giftnumWindow = new PopupWindow(giftnumView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        giftnumWindow.setTouchable(true);
        giftnumWindow.setFocusable(true);
        giftnumWindow.setOutsideTouchable(true);
        // Transparent background drawable, shared by the other popups, so they get no visible
        // background of their own.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        giftnumWindow.setBackgroundDrawable(dw);
        giftnumWindow.setAnimationStyle(R.style.popwin_pop_anim_style);

        SimpleAdapter adapter = new SimpleAdapter(this, getGiftData(),
                R.layout.layout_send_gift_pop_list_item,
                new String[] {"text"}, new int[] {R.id.item});
        ListView listView = (ListView) giftnumView.findViewById(R.id.id_send_gift_pop_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Must match the rows of getGiftData.
                String[] listStr = {"50","100","300","520","1314","3344"};
                EditText edit = (EditText) mPopupView.findViewById(R.id.count_edit);
                edit.setText(listStr[arg2]);
                if (giftnumWindow.isShowing()) {
                    giftnumWindow.dismiss();
                }
            }
        });
        // targetWindow
        mTargetView = getLayoutInflater().inflate(R.layout.layout_send_gift_popup, null);
        targetWindow = new PopupWindow(mTargetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        targetWindow.setTouchable(true);
        targetWindow.setFocusable(true);
        targetWindow.setOutsideTouchable(true);
        targetWindow.setBackgroundDrawable(dw);
        targetWindow.setAnimationStyle(R.style.popwin_pop_anim_style);

        SimpleAdapter adapterTarget = new SimpleAdapter(this, getGiftData(),
                R.layout.layout_send_gift_pop_list_item,
                new String[] {"text"}, new int[] {R.id.item});
        ListView listViewTarget = (ListView) mTargetView.findViewById(R.id.id_send_gift_pop_listview);
        listViewTarget.setAdapter(adapterTarget);
        listViewTarget.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Row 0 is always the host; other rows take the current gift-target selection,
                // matching the list that showPopupWindow builds.
                TextView targetName = (TextView) mPopupView.findViewById(R.id.target_text);
                if(arg2 == 0){
                    targetName.setText(girlName);
                }else{
                    targetName.setText(mAdapter2.getItem(mSp2Index).mUserName);
                }
                targetWindow.dismiss();
            }
        });

        //更多
        View moreView = getLayoutInflater().inflate(R.layout.layout_more_popup, null);
        moreWindow = new PopupWindow(moreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        moreWindow.setTouchable(true);
        moreWindow.setFocusable(true);
        moreWindow.setOutsideTouchable(true);
        moreWindow.setBackgroundDrawable(dw);
        moreWindow.setAnimationStyle(R.style.popwin_pop_anim_style);

        MoreListViewAdapter adapter_t = new MoreListViewAdapter(this);
        List<MoreListViewAdapter.More> listtemp = new ArrayList<MoreListViewAdapter.More>();
        String[] moreTitles = { getString(R.string.menu_1), getString(R.string.menu_2),
                getString(R.string.menu_3), getString(R.string.menu_4), getString(R.string.menu_5),getString(R.string.menu_6) };
        int[] moreImages = { R.drawable.img_live_menu_broadcast, R.drawable.img_live_menu_order_song,
                R.drawable.guardian, R.drawable.menuranking, R.drawable.icon_account_manage, R.drawable.icon_live_menu_setting };
        // Six entries at positions 0 to 5; the click listener's positions follow this order.
        for(int i=0;i < moreTitles.length;i++){
            MoreListViewAdapter.More moretemp = new MoreListViewAdapter.More();
            moretemp.mImg = moreImages[i];
            moretemp.mText = moreTitles[i];
            listtemp.add(moretemp);
        }
        adapter_t.set(listtemp);
        ListView listView_t = (ListView) moreView.findViewById(R.id.id_more_pop_listview);
        listView_t.setAdapter(adapter_t);
        listView_t.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Pages that return data use startActivityForResult so onActivityResult can act on
                // them: announcement (ANN_RESULT), song (SONG_RESULT) and red packet (HB_RESULT).
                if(arg2 == 5)//设置
                {
                    openSetting();
                }else if(arg2 == 0){//公告
                    openAnnWebview(ApiHandler.DOMAIN + "iumobile/room_announce.php?languages=zh_cn&isiphone=1");
                }else if(arg2 == 1){//点歌
                    openSongWebview(ApiHandler.DOMAIN + "iumobile/room_song.php?languages=zh_cn&isiphone=1&roomnumber=" + mRoomnumber);
                }else if(arg2 == 2){//守护
                    openWebview(ApiHandler.DOMAIN + "iumobile/ucenter.php?languages=zh_cn&roomnumber=" + mRoomnumber + "#buy_guard");
                }else if(arg2 == 3){//排行
                    openWebview(ApiHandler.DOMAIN + "iumobile/room_top.php?languages=zh_cn&roomnumber=" + mRoomnumber);
                }else if(arg2 == 4){//个人中心
                    openWebview(ApiHandler.DOMAIN + "iumobile/ucenter.php?languages=zh_cn&isiphone=1&token=" + mToken);
                }else if(arg2 == 6){//红包
                    openHBWebview(ApiHandler.DOMAIN + "iumobile/hongbao_page.php?languages=zh_cn&isiphone=1&token=" + mToken + "&roomnumber=" + mRoomnumber);
                }

            }
        });

        mUserinfoView = getLayoutInflater().inflate(R.layout.chat_user_menu, null);
        userinfoWindow = new PopupWindow(mUserinfoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        userinfoWindow.setTouchable(true);
        userinfoWindow.setFocusable(true);
        userinfoWindow.setOutsideTouchable(true);
        userinfoWindow.setBackgroundDrawable(dw);
        userinfoWindow.setAnimationStyle(R.style.popwin_pop_anim_style);
        userinfoWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1;
                getWindow().setAttributes(lp);
            }
        });

        mUserinfoView.findViewById(R.id.public_chat).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reuses the tab bar's own click handling, so the tab and chat state stay
                // consistent.
                mTabBar.onClick(mTabBar.mPublicBtn);
                if (userinfoWindow.isShowing()) {
                    userinfoWindow.dismiss();
                }
            }
        });

        mUserinfoView.findViewById(R.id.private_chat).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTabBar.onClick(mTabBar.mPrivateBtn);
                if (userinfoWindow.isShowing()) {
                    userinfoWindow.dismiss();
                }
            }
        });

        mUserinfoView.findViewById(R.id.send_gift).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userinfoWindow.isShowing()) {
                    userinfoWindow.dismiss();
                }
                // Opens the gift panel aimed at the selected user.
                showPopupWindow(true);
            }
        });

        mUserinfoView.findViewById(R.id.kick_out).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Kicks the user currently selected in the gift-target list from this room.
                mConn.call("kickOut", null, mRoomnumber, mAdapter2.getItem(mSp2Index).mUserId);
                if (userinfoWindow.isShowing()) {
                    userinfoWindow.dismiss();
                }
            }
        });

        mUserinfoView.findViewById(R.id.family).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mUserinfoView.findViewById(R.id.add_friend).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // When Resources already holds the catalogue, the popup is built at once; otherwise the
        // catalogue is fetched and mGiftListHandler builds it.
        if (!Resources.isInited()) {
            RequestParams params = new RequestParams();
            params.put("action", "all_gifts");
            mClient.get(ApiHandler.HOST,
                    params,
                    mGiftListHandler);
        } else {
            GiftTypeIndicatorBar tabview = (GiftTypeIndicatorBar) mPopupView.findViewById(R.id.gift_type_indicator_bar);
            GiftViewPager viewpager = (GiftViewPager) mPopupView.findViewById(R.id.id_gift_content_pager);
            tabview.createCateView();
            viewpager.setAdapterData();
        }

    }

    private void openWebview(String url) {
        Intent i = new Intent(this, RoomWebview.class);
        i.putExtra("url", url);
        startActivity(i);
    }
    private void openHBWebview(String url) {
        Intent i = new Intent(this, RoomWebview.class);
        i.putExtra("url", url);
        startActivityForResult(i,9001);
    }
    private void openSongWebview(String url) {
        Intent i = new Intent(this, RoomWebview.class);
        i.putExtra("url", url);
        startActivityForResult(i,9002);
    }
    private void openAnnWebview(String url) {
        Intent i = new Intent(this, RoomWebview.class);
        i.putExtra("url", url);
        startActivityForResult(i,9003);
    }

    /**
     * Request codes for startActivityForResult; the open*Webview methods pass these same values as
     * literals.
     */
    public static final int HB_RESULT = 9001;
    public static final int SONG_RESULT = 9002;
    public static final int ANN_RESULT = 9003;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // No result data means there is nothing to handle.
        if(data == null)
        {
            super.onActivityResult(requestCode, resultCode, data);
        }else {
            if (requestCode == HB_RESULT) {
                int r = data.getIntExtra("result", 0);
                // A result of 1 means a red packet was sent. The balance is refreshed, and an HBF
                // update "ownName,|info" is broadcast, which userInfoUpdate splits into sender and
                // packet id.
                if (r == 1) {
                    updateBalance();
                    mConn.call("userInfoUpdate", null,
                            mSelfName + ",|" + data.getStringExtra("info"), mSelfId, "HBF");
                }
            }
            if (requestCode == SONG_RESULT) {
                // A song order travels as gift 200 to the host, with the returned song id in the
                // count slot; -1 means no song was chosen.
                int songid = data.getIntExtra("result", 0);
                if (songid != -1){
                    sendGift(songid, 200, girlId, girlName);
                }
            }
            if (requestCode == ANN_RESULT) {
                String info = data.getStringExtra("info");
                int r = data.getIntExtra("result", 0);
                // An announcement travels as gift 65 with count 1 and the text as the gift word.
                if (!info.equals("") && r != -1) {
                    sendGift(1, 65, girlId, girlName, info);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);

        }
    }
    private void openSetting() {
        Intent i = new Intent(this, SettingActivity.class);
        startActivity(i);
    }

    public void showPopupWindow() {
        showPopupWindow(false);
    }

    /**
     * Rebuilds the target list each time. The host comes first. If toUser is true and the selected
     * gift target's name is not the same String object as girlName, that user is added second and
     * written on the label. The panel then shows at the bottom and the window dims to 0.5, unless
     * it is already open.
     */
    public void showPopupWindow(boolean toUser) {
        TextView targetName = (TextView) mPopupView.findViewById(R.id.target_text);
        ListView listViewTarget = (ListView) mTargetView.findViewById(R.id.id_send_gift_pop_listview);
        List<Map< String, String>> list = new ArrayList<Map<String, String>>();
        new HashMap<String,String>();
        Map<String,String> map = new HashMap<String, String>();
        map.put("text", girlName);
        list.add(map);
        targetName.setText(girlName);
        if(toUser && girlName != mAdapter2.getItem(mSp2Index).mUserName){
            new HashMap<String,String>();
            Map<String,String> mapTemp = new HashMap<String, String>();
            mapTemp.put("text", mAdapter2.getItem(mSp2Index).mUserName);
            list.add(mapTemp);
            targetName.setText(mAdapter2.getItem(mSp2Index).mUserName);
        }
        SimpleAdapter adapterTarget = new SimpleAdapter(this, list,
                R.layout.layout_send_gift_pop_list_item,
                new String[] {"text"}, new int[] {R.id.item});
        listViewTarget.setAdapter(adapterTarget);

        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation((View) findViewById(R.id.ktv_room_tabs), Gravity.BOTTOM,0,0);
            android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
        }
    }
    /**
     * Opens the count list with the caller's width and offsets, unless it is already open.
     */
    public void showGiftNum(int posX,int posY,int width) {
        if (!giftnumWindow.isShowing()) {
            giftnumWindow.setWidth(width);
            giftnumWindow.showAtLocation(
                    getWindow().getDecorView(), Gravity.BOTTOM,posX,posY);
        }
    }
    /**
     * Opens the target list with the caller's width and offsets, unless it is already open.
     */
    public void showTarget(int posX,int posY,int width) {
        if (!targetWindow.isShowing()) {
            targetWindow.setWidth(width);
            targetWindow.showAtLocation(
                    getWindow().getDecorView(), Gravity.BOTTOM,posX,posY);
        }
    }
    /**
     * Fills the user menu from the gift-target selection. Its y offset is half the screen height
     * minus 120dp plus 20dp; for example, 1920 pixels at density 3 gives 960 − 360 + 60 = 660.
     */
    public void showUserInfo() {
        PhotoLoader.getIntance().bind(ApiHandler.getAvatar(mAdapter2.getItem(mSp2Index).mUserId),
                mUserinfoView.findViewById(R.id.user_head_portrait));

        TextView nickname = (TextView) mUserinfoView.findViewById(R.id.name);
        nickname.setText(mAdapter2.getItem(mSp2Index).mUserName);

        userinfoWindow.setWidth(im.apollox.utils.Utils.dp2px(320));
        if (!userinfoWindow.isShowing()) {
            android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            userinfoWindow.showAtLocation(
                    getWindow().getDecorView(), Gravity.BOTTOM,
                    0,im.apollox.utils.Utils.getHeight() / 2 - im.apollox.utils.Utils.dp2px(240) / 2 + im.apollox.utils.Utils.dp2px(20));
        }
    }
    /**
     * Centres the menu horizontally; a 1080-pixel screen and a 420-pixel menu (140dp at density 3)
     * give x 330. The y offset comes from the distance between the screen bottom and the top of
     * the more button.
     */
    public void showMore() {
        int[] location = new int [2];
        findViewById(R.id.ktv_room_more_btn).getLocationOnScreen(location);
        moreWindow.setWidth(im.apollox.utils.Utils.dp2px(140));
        if (!moreWindow.isShowing()) {
            moreWindow.showAtLocation(
                    getWindow().getDecorView(), Gravity.BOTTOM,
                    (int)(im.apollox.utils.Utils.getWidth() / 2 - moreWindow.getWidth() / 2),
                    im.apollox.utils.Utils.getHeight() - location[1] + moreWindow.getHeight() / 2);
        }
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the local chat page starts the room chain: it gives the page the server
            // address, then requests room info for mUrlHandler.
            if (url.equals("file:///android_asset/chat.html")) {
                String js = String.format("setAddress('%s')", ApiHandler.DOMAIN);
                Log.d("webviewurl", "js:" + js);
                mWebView.loadUrl("javascript:" + js);
                RequestParams params = new RequestParams();
                params.put("action", "get_room_info");
                params.put("roomnumber", mRoomnumber);
                params.put("token", mToken);
                params.put("rand", String.valueOf((int) (8 + Math.random() * 10992)));
                mClient.get(ApiHandler.HOST,
                        params, mUrlHandler);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = true;
            try {
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // commands come in as "http://command:arg1:arg2"
            url = url.replaceAll("http://", "").replaceAll("/", "");
            String[] urls = url.split(":");
            String command = urls[0].toLowerCase();
            if (command.equals("chat_scroll")) {
                // Scrolls to the bottom, plus 40 pixels, only when the scaled content is taller
                // than the view.
                if (view.getScale() * view.getContentHeight() > view.getHeight()) {
                    view.scrollTo(0, (int) (view.getScale() * view.getContentHeight() - view.getHeight()) + 40);
                }
            } else if (command.equals("qhb")) {
                // Grabs a red packet by its id; mQHBListHandler reports the result.
                RequestParams params = new RequestParams();
                params.put("action", "qiang");
                params.put("roomnumber", mRoomnumber);
                params.put("sid", urls[1]);
                mClient.get(ApiHandler.DOMAIN + "ajax/hongbao.php", params, mQHBListHandler);
            } else if (command.equals("chat_appenditem")) {
                // Tapping a user selects them in both lists and opens the user menu.
                String selectUserid = urls[1];
                String selectNickname = Utils.unescape(urls[2]);
                mSp1Index = addToList(mAdapter1, selectUserid, selectNickname);
                mNameText.setSelection(mSp1Index);
                mSp2Index = addToList(mAdapter2, selectUserid, selectNickname);
                mGiftSp2.setSelection(mSp2Index);
                showUserInfo();
            } else if (command.equals("chat_chatto")) {
                // Chat-to selects the user as chat recipient and switches to the public tab.
                String selectUserid = urls[1];
                String selectNickname = Utils.unescape(urls[2]);
                mSp1Index = addToList(mAdapter1, selectUserid, selectNickname);
                mNameText.setSelection(mSp1Index);
                showWebPage(0);
                mTabBar.setSelected(0);
            } else if (command.equals("chat_profile")) {
                String selectUserid = urls[1];
                Intent i = new Intent(KTVActivity.this, UserActivity.class);
                i.putExtra("request_edit", true);
                i.putExtra("user_id", selectUserid);
                startActivity(i);
            } else if (command.equals("chat_jb")) {
                // Report: the request's response is ignored, and the confirmation toast shows at
                // once.
                String selectUserid = urls[1];
                RequestParams params = new RequestParams();
                params.put("action", "jb");
                params.put("userid", selectUserid);
                mClient.get(ApiHandler.HOST,
                        params, new AsyncHttpResponseHandler());
                showToast("举报提交成功，如经核实该用户将被禁言或禁播");
            } else if (command.equals("chat_giftto")) {
                // Selects the user as gift target and opens the gift panel aimed at them.
                String selectUserid = urls[1];
                String selectNickname = Utils.unescape(urls[2]);
                mSp2Index = addToList(mAdapter2, selectUserid, selectNickname);
                mGiftSp2.setSelection(mSp2Index);
                showPopupWindow(true);
            } else {
                // Unrecognised commands fall back to WebViewClient's default handling, given the
                // stripped URL.
                handled = super.shouldOverrideUrlLoading(view, url);
            }
            return handled;
        }
    }

    /**
     * Sleeps one second, then sets count to 0 from its own thread. The tap handler acts only on
     * the values 1 and 2.
     */
    class countClear extends Thread {
        @Override
        public void run() {
            try {
                sleep(1000);
                count = 0;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
