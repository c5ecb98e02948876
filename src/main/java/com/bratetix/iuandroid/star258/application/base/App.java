/*
 * Application subclass that keeps one process-wide instance reachable through getApp, sets up the
 * HTTP helper and share platform keys at start, and persists session data. User info, gift list
 * and config info are each stored as a Gson JSON string under a same-named key in their own
 * private SharedPreferences file, with an empty string written for null. The login type lives in
 * its own file and decides which share platform's authorization cancelAccount(Activity) revokes
 * before clearing the user. The XMPP connection is only held in memory, set by initXmpp and read
 * back unchanged.
 */
package com.bratetix.iuandroid.star258.application.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.application.abs.AbsApp;
import com.bratetix.iuandroid.star258.entity.ConfigInfo;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.pojo.room.GiftListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;

public class App extends AbsApp {
    private XMPPConnection mXmppConnection;
    /**
     * Cache of the logged-in user, filled lazily from preferences by getUserInfo and replaced on
     * each setUserInfo.
     */
    private UserInfo mUserInfo;
    /**
     * Set in onCreate, so getApp returns null if called before the application object is created.
     */
    private static App mApp;

    public static App getApp() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls below, so any code they reach can already use getApp().
        mApp=this;
        HttpUtils.getInstance().init(this);
        //设置各分享平台的AppID、appSecret
        UMShareAPI.get(this);
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

    }

    /**
     * Updates the cache and writes the same object to preferences synchronously, so a null
     * argument both clears the cache and stores an empty string.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
        saveUserInfoToPrefrence(userInfo);
    }

    public UserInfo getUserInfo() {
        // Reloads only while the cache is null; after a logout the stored empty string yields no
        // user, so the reload repeats on every call and returns null.
        if (mUserInfo == null) {
            mUserInfo = getUserInfoFromPrefrence();
        }
        return mUserInfo;
    }

    /**
     * Local logout only: clears the cached and stored user, while the login type entry is left as
     * it is.
     */
    public void cancelAccount() {
        setUserInfo(null);
    }

    public void cancelAccount(Activity context) {
        // A missing preference gives an empty string, so no case matches and only the local logout
        // runs; types 2, 3 and 4 select Sina Weibo, QQ and WeChat respectively.
        String logintype = getLoginType();
        switch (logintype) {
            case "2":
                UMShareAPI.get(this).deleteOauth(context, SHARE_MEDIA.SINA, null);
                break;
            case "3":
                UMShareAPI.get(this).deleteOauth(context, SHARE_MEDIA.QQ, null);
                break;
            case "4":
                UMShareAPI.get(this).deleteOauth(context, SHARE_MEDIA.WEIXIN, null);
                break;
        }
        cancelAccount();
    }

    public void setLoginType(String type) {
        SharedPreferences prefrences = getSharedPreferences("logintype", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString("logintype", type);
        // commit writes synchronously, so getLoginType sees the new value as soon as this returns.
        editor.commit();
    }

    public String getLoginType() {
        SharedPreferences prefrences = getSharedPreferences("logintype", Context.MODE_PRIVATE);
        String type = prefrences.getString("logintype", "");
        return type;
    }

    private void saveUserInfoToPrefrence(UserInfo userInfo) {
        SharedPreferences prefrences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        if (userInfo == null) {
            editor.putString("userinfo", "");
        } else {
            // If serialization throws, nothing is put, so the commit below keeps the previously
            // stored JSON.
            try {
                Gson gson = new Gson();
                String infoJson = gson.toJson(userInfo);
                editor.putString("userinfo", infoJson);
            } catch (Exception e) {
            }
        }
        editor.commit();
    }

    private UserInfo getUserInfoFromPrefrence() {
        SharedPreferences prefrences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String infoJson = prefrences.getString("userinfo", "");
        UserInfo info = null;
        try {
            Gson gson = new Gson();
            TypeToken<UserInfo> userInfoTypeToken = new TypeToken<UserInfo>() {
            };
            Type type = userInfoTypeToken.getType();
            // An empty or unreadable entry leaves info null instead of throwing to the caller.
            info = (UserInfo) gson.fromJson(infoJson, type);
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Only stores the reference; nothing here connects or closes it.
     */
    public void initXmpp(XMPPConnection xmppConnection) {
        mXmppConnection = xmppConnection;
    }

    public XMPPConnection getXmppConnection() {
        return mXmppConnection;
    }

    /**
     * Same storage pattern as user info, under its own file and key; a null list stores an empty
     * string.
     */
    public void saveGiftListToPreference(ArrayList<GiftListResponse.Gift> list) {
        SharedPreferences prefrences = getSharedPreferences("giftlist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        if (list == null) {
            editor.putString("giftlist", "");
        } else {
            try {
                Gson gson = new Gson();
                String infoJson = gson.toJson(list);
                editor.putString("giftlist", infoJson);
            } catch (Exception e) {
            }
        }
        editor.commit();
    }

    /**
     * Returns null when nothing usable is stored, so callers must handle a missing list.
     */
    public ArrayList<GiftListResponse.Gift> getGiftListFromPreference() {
        SharedPreferences prefrences = getSharedPreferences("giftlist", Context.MODE_PRIVATE);
        String infoJson = prefrences.getString("giftlist", "");
        ArrayList<GiftListResponse.Gift> list = null;
        try {
            Gson gson = new Gson();
            TypeToken<ArrayList<GiftListResponse.Gift>> userInfoTypeToken = new TypeToken<ArrayList<GiftListResponse.Gift>>() {
            };
            Type type = userInfoTypeToken.getType();
            list = gson.fromJson(infoJson, type);
        } catch (Exception e) {
        }
        return list;
    }

    public void saveConfigInfoToPrefrence(ConfigInfo info) {
        SharedPreferences prefrences = getSharedPreferences("configinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        if (info == null) {
            editor.putString("configinfo", "");
        } else {
            try {
                Gson gson = new Gson();
                String infoJson = gson.toJson(info);
                editor.putString("configinfo", infoJson);
            } catch (Exception e) {
            }
        }
        editor.commit();
    }

    /**
     * Unlike the other readers this never returns null: an empty, missing or unparseable entry
     * yields a default-constructed ConfigInfo.
     */
    public ConfigInfo getConfigInfoFromPrefrence() {
        ConfigInfo info;
        SharedPreferences prefrences = getSharedPreferences("configinfo", Context.MODE_PRIVATE);
        String infoJson = prefrences.getString("configinfo", "");
        try {
            Gson gson = new Gson();
            TypeToken<ConfigInfo> userInfoTypeToken = new TypeToken<ConfigInfo>() {
            };
            Type type = userInfoTypeToken.getType();
            info = (ConfigInfo) gson.fromJson(infoJson, type);

            if (info == null) {
                info = new ConfigInfo();
            }
        } catch (Exception e) {
            info = new ConfigInfo();
        }
        return info;
    }

}
