/*
 * Shows one post in detail: the author with gender, level and VIP badges, the post time, and
 * either text with a photo grid or a video cover. Below it sit a paged comment list and up to
 * three liker avatars, and the viewer can like, unlike, add comments and delete their own
 * comments. The post arrives in the "dynamic" extra either as a serialized item or as an id
 * string; for an id, queryDetail fetches the item and showDynamicInfo runs again through the
 * handler. showDynamicInfo starts three loads (comments, like status, likers), whose callbacks
 * update shared fields such as mComments, mLikers, isLike and currentMode and post many view
 * updates as mHandler messages. Like and comment changes are posted on the default EventBus as a
 * NotifyDynamicEntity carrying the updated item.
 */
package com.bratetix.iuandroid.star258.module.found.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.level.LevelTable;
import com.bratetix.iuandroid.star258.db.level.LevelTableManager;
import com.bratetix.iuandroid.star258.entity.event.NotifyDynamicEntity;
import com.bratetix.iuandroid.star258.module.home.xingxiu.XingxiuInfoActivity;
import com.bratetix.iuandroid.star258.pojo.IntResponse;
import com.bratetix.iuandroid.star258.pojo.ResponseResult;
import com.bratetix.iuandroid.star258.pojo.dynamic.CommentListResponse;
import com.bratetix.iuandroid.star258.pojo.dynamic.DynamicListResponse;
import com.bratetix.iuandroid.star258.pojo.dynamic.LikeListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.activity.LargePhotoActivity;
import com.bratetix.iuandroid.star258.widget.activity.VideoPlayActivity;
import com.bratetix.iuandroid.star258.widget.dialog.ConfirmDialog;
import com.bratetix.iuandroid.star258.widget.fragment.LargePhotoFragment;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;

public class DynamicDetailActivity extends BaseActivity {

    /**
     * currentMode controls how getComments merges a page and which indicator it closes. Query and
     * refresh replace the list, while load-more appends. Query dismisses the progress dialog,
     * while refresh and load-more close the pull header or footer through message 2.
     */
    private static final int MODE_REFRESH = 0;//下拉刷新
    private static final int MODE_LOADMORE = 1;//上接加载
    private static final int MODE_QUERY = 2;//初始化查询

    @Inject(R.id.scrollview)
    private NestedScrollView scrollview;

    /**
     * The post on display. It is null until the intent or queryDetail supplies it. Its like and
     * comment counts are edited locally after successful actions and sent with each EventBus
     * event.
     */
    private DynamicListResponse.DynamicItem mDynamic;
    /**
     * Id string read from the same "dynamic" extra. It is used only while mDynamic is null, to
     * fetch the post.
     */
    private String mDynamicId;

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.iv_myavatar)
    private XfermodeImageView iv_myavatar;
    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.iv_gender)
    private ImageView iv_gender;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.iv_level)
    private ImageView iv_level;
    @Inject(R.id.iv_vip)
    private ImageView iv_vip;
    @Inject(R.id.levelRL)
    private RelativeLayout levelRL;
    @Inject(R.id.tv_level)
    private TextView tv_level;
    @Inject(R.id.detailLL)
    private LinearLayout detailLL;
    @Inject(R.id.tv_content)
    private TextView tv_content;
    @Inject(R.id.rv_photos)
    private MyRecyclerView rv_photos;
    @Inject(R.id.videoRL)
    private RelativeLayout videoRL;
    @Inject(R.id.iv_photo)
    private ImageView iv_photo;
    @Inject(R.id.tv_viewer)
    private TextView tv_viewer;
    @Inject(R.id.tv_time)
    private TextView tv_time;

    @Inject(R.id.rv_comments)
    private MyRecyclerView rv_comments;
    @Inject(R.id.rv_liker)
    private MyRecyclerView rv_liker;

    @Inject(R.id.iv_like)
    private ImageView iv_like;
    @Inject(R.id.tv_likenum)
    private TextView tv_likenum;
    @Inject(R.id.et_comment)
    private TextView et_comment;
    @Inject(R.id.tv_publish)
    private TextView tv_publish;

    @Inject(R.id.pullView)
    private PullLayout pullView;

    /**
     * Built on first use and then reused. Its listener is replaced on every show, so confirming
     * acts on the comment that was last long-pressed.
     */
    private ConfirmDialog mDeleteCommentDialog;

    /**
     * Zero-based page index sent as "page". It is reset to 0 for query, refresh and after adding a
     * comment, and recomputed from the list size for load-more.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num". It also decides whether more may exist: pulling the footer is
     * allowed only when the list size is a non-zero multiple of it.
     */
    private int pageNum = 15;

    /**
     * Read by the getComments callbacks and by handler message 2, so it must be set before
     * getComments is called.
     */
    private int currentMode = MODE_QUERY;
    /**
     * Last like state that the server reported or that a successful like or unlike set. A tap on
     * the like icon uses it to choose between zan and cancelZan.
     */
    private boolean isLike = false;

    private PhotoAdapter mPhotoAdapter;
    private CommentAdapter mCommentAdapter;
    /**
     * Same list instance that mCommentAdapter holds. It is cleared and refilled in place so the
     * adapter keeps seeing it.
     */
    private ArrayList<CommentListResponse.CommentItem> mComments;
    private LikerAdapter mLikerAdapter;
    /**
     * Same list instance that mLikerAdapter holds. getLikeList fills it with at most three
     * entries.
     */
    private ArrayList<LikeListResponse.LikeItem> mLikers;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_dynamicdetail);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        iv_like.setOnClickListener(this);
        tv_publish.setOnClickListener(this);
        detailLL.setOnClickListener(this);
        videoRL.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                // Refresh reloads comment page 0 and re-reads both the like status and the liker
                // list. Only the comment request closes the header, through message 2, whether it
                // succeeds or fails.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getComments();
                checkZan();
                getLikeList();
            }

            @Override
            public void onFooting(PullLayout pullToRefreshLayout) {
                // Continues paging after the pages already held, counting a partial page as a
                // whole one. With 30 comments and pageNum 15, pageNo becomes 2. With 29 comments
                // it also becomes 2.
                pageNo = (mComments.size() + pageNum - 1) / pageNum;
                currentMode = MODE_LOADMORE;
                getComments();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.detailLL:
                toUserDetailActivity();
                break;
            // Passes the post's vod_id as the "videopath" extra. The video area is shown only when
            // vod_id and id are both non-empty.
            case R.id.videoRL:
                Intent intent = new Intent(this, VideoPlayActivity.class);
                intent.putExtra("videopath", mDynamic.getVod_id());
                startActivity(intent);
                break;
            case R.id.iv_like:
                // isLike changes only after the server confirms, so the action follows the last
                // confirmed state.
                if (isLike) {
                    cancelZan();
                } else {
                    zan();
                }
                break;
            case R.id.tv_publish:
                addComment();
                break;
        }
    }

    /**
     * Opens the author's profile, passing the author id taken from mDynamic as "userid". This runs
     * when the author row is tapped.
     */
    private void toUserDetailActivity() {
        Intent intent = new Intent(this, XingxiuInfoActivity.class);
        intent.putExtra("userid", mDynamic.getUser().getId());
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the extra holds an id string, the cast throws ClassCastException and mDynamic is
        // reset to null, so an item from the previous intent is not shown.
        try {
            mDynamic = (DynamicListResponse.DynamicItem) intent.getSerializableExtra("dynamic");
        } catch (Exception e) {
            mDynamic = null;
        }
        try {
            // For a serialized item, Bundle returns null from getStringExtra because of the type
            // mismatch, and mDynamic then drives the display.
            mDynamicId = intent.getStringExtra("dynamic");
        } catch (Exception e) {
        }
        // showDynamicInfo decides between rendering directly, fetching by id, or finishing.
        showDynamicInfo();
    }

    @Override
    protected void onGetIntent(Intent intent) {
        // Same dual read of "dynamic" as onNewIntent, for the launching intent. A failed cast
        // leaves mDynamic at its initial null.
        try {
            mDynamic = (DynamicListResponse.DynamicItem) intent.getSerializableExtra("dynamic");
        } catch (Exception e) {
        }
        try {
            mDynamicId = intent.getStringExtra("dynamic");
        } catch (Exception e) {
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The footer is configured here, and getComments later decides through setCanPullFoot
        // whether pulling it is allowed.
        pullView.setNeedAutoFooter(false);
        // Both lists and adapters must exist before showDynamicInfo, because the requests it
        // starts fill mComments and mLikers from their callbacks.
        initLikerList();
        initCommentList();
        showDynamicInfo();

    }

    private void initCommentList() {
        mComments = new ArrayList<>();
        // The adapter receives mComments itself, so later clear and addAll calls on mComments are
        // what it displays.
        mCommentAdapter = new CommentAdapter(this, mComments);
        rv_comments.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
        rv_comments.setAdapter(mCommentAdapter);
    }

    /**
     * Fetches one page of comments for mDynamic, which must be non-null. The page is merged
     * according to currentMode, and then the indicator that matches the mode is closed.
     */
    private void getComments() {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("page", String.valueOf(pageNo));
        requestParam.add("num", String.valueOf(pageNum));
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/comment/list/post/" + mDynamic.getId() + "?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                // On failure the footer rule is evaluated again from the list already held, so a
                // network error leaves load-more availability as the previous pages set it.
                if (mComments.size() % pageNum == 0 && mComments.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // Query mode opened a progress dialog, and the other modes have a pull header or
                // footer running.
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<CommentListResponse> typeToken = new TypeToken<CommentListResponse>() {
                    };
                    Type type = typeToken.getType();
                    CommentListResponse responseResult = gson.fromJson(string, type);
                    // Any other api_code, or a parse error swallowed below, leaves the list
                    // untouched, and the indicators are still closed afterwards.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<CommentListResponse.CommentItem> lives = responseResult.getData();
                        // Query and refresh replace the list, while load-more appends. A load-more
                        // page that returns nothing leaves the size unchanged.
                        if (currentMode != MODE_LOADMORE) {
                            mComments.clear();
                        }
                        if (lives != null && lives.size() != 0) {
                            mComments.addAll(lives);
                        }
                        // Uses the adapter's handler-based notify, as every list update from an
                        // HTTP callback in this class does.
                        mCommentAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
                if (currentMode == MODE_QUERY) {
                    dismissBbProgress();
                } else {
                    stopRefreshOrLoad();
                }
                // Example: a first page of 15 enables the footer. A later page of 7 makes 22,
                // which disables it. A refresh that returns 0 also disables it.
                if (mComments.size() % pageNum == 0 && mComments.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
            }
        });
    }

    private void stopRefreshOrLoad() {
        // Message 2 makes the handler read currentMode when it runs and close either the header or
        // the footer.
        mHandler.sendEmptyMessage(2);
    }


    private void initLikerList() {
        mLikers = new ArrayList<>();
        mLikerAdapter = new LikerAdapter(this, mLikers);
        // Horizontal row of liker avatars, backed by mLikers.
        rv_liker.setLayoutManager(new AutoMeasureLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_liker.setAdapter(mLikerAdapter);
    }

    /**
     * Renders mDynamic and starts its three loads. With neither extra present the activity
     * finishes. With only an id, queryDetail fetches the item and re-enters here through message
     * 4, which now finds mDynamic set.
     */
    private void showDynamicInfo() {
        if (mDynamic == null && mDynamicId == null) {
            finish();
            return;
        }
        // Only a non-empty id string triggers the fetch.
        if (mDynamic == null && !TextUtils.isEmpty(mDynamicId)) {
            queryDetail();
            return;
        }

        // A post counts as video only when both vod_id and id are non-empty. In that case it shows
        // a cover and a view count instead of the text and the photos.
        boolean video = false;
        if (!TextUtils.isEmpty(mDynamic.getVod_id()) && !TextUtils.isEmpty(mDynamic.getId())) {
            video = true;
        }
        // The progress dialog is dismissed by getComments in MODE_QUERY, which is the mode set
        // here for every display.
        pageNo = 0;
        currentMode = MODE_QUERY;
        showBbProgress();
        getComments();
        checkZan();
        getLikeList();

        DynamicListResponse.User user = mDynamic.getUser();
        tv_nick.setText(user.getNickname());
        // Gender "1" picks the boy icon. Any other value, including null, picks the girl icon.
        if ("1".equals(user.getGender())) {
            iv_gender.setImageResource(R.drawable.gender_boy);
        } else {
            iv_gender.setImageResource(R.drawable.gender_girl);
        }
        ImageUtil.showUrl(this, iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));
        // The second avatar is the signed-in user's own, taken from App's user info rather than
        // from the post.
        ImageUtil.showUrl(this, iv_myavatar, 100, 100, NetConfig.getAvatar(App.getApp().getUserInfo()));


        // created_at is in seconds. Multiplying by 1000L does the arithmetic in long and gives
        // milliseconds, so 60 becomes 60000.
        long time = mDynamic.getCreated_at() * 1000L;
        tv_time.setText(DateUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));


        // vip_util is in seconds and is compared with the current time in seconds. The badge shows
        // only while now is earlier: with vip_util 1000, now 999 shows it and now 1000 hides it.
        // Zero or a negative value means no VIP. INVISIBLE keeps the badge's space in the layout.
        long viptime = user.getVip_util();
        if (viptime > 0) {
            long current = DateUtil.getCurrentMS() / 1000;
            if (current < viptime) {
                iv_vip.setVisibility(View.VISIBLE);
            } else {
                iv_vip.setVisibility(View.INVISIBLE);
            }
        } else {
            iv_vip.setVisibility(View.INVISIBLE);
        }

        // A rank id with no row in the local level table hides the level badge while keeping its
        // space.
        LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
        if (levelTable == null) {
            levelRL.setVisibility(View.INVISIBLE);
        } else {
            levelRL.setVisibility(View.VISIBLE);
            ImageUtil.showUrl(this, iv_level, NetConfig.getImageUrl(levelTable.getImg()));
            tv_level.setText(levelTable.getLevel());
        }
        String content = mDynamic.getContent();
        if (video) {
            tv_content.setVisibility(View.GONE);
            rv_photos.setVisibility(View.GONE);
            videoRL.setVisibility(View.VISIBLE);

            // The video cover is the author's live banner image, taken from the user and not from
            // the post.
            ImageUtil.showUrl(this, iv_photo, 310, 250, NetConfig.getImageUrl(mDynamic.getUser().getLive_banner()));
            tv_viewer.setText(mDynamic.getView_num());
        } else {
            tv_content.setVisibility(View.VISIBLE);
            rv_photos.setVisibility(View.VISIBLE);
            videoRL.setVisibility(View.GONE);

            // Even in the photo layout, the text view is hidden when the content is empty.
            if (TextUtils.isEmpty(content)) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(content);
            }

            // Photos are laid out in a three-column vertical grid.
            rv_photos.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
            ArrayList<LargePhotoFragment.Imag> imgs = new ArrayList<LargePhotoFragment.Imag>();
            ArrayList<String> larges = mDynamic.getImgs();
            // Thumbnails are paired with large images by index, so imgs_thumb must be at least as
            // long as imgs.
            for (int i = 0; i < larges.size(); i++) {
                LargePhotoFragment.Imag imag = new LargePhotoFragment.Imag();
                imag.setLarge(larges.get(i));
                imag.setThum(mDynamic.getImgs_thumb().get(i));
                imgs.add(imag);
            }
            // Each display creates a new adapter, replacing any adapter left from a previous
            // intent.
            mPhotoAdapter = new PhotoAdapter(this, imgs);
            rv_photos.setAdapter(mPhotoAdapter);
        }
    }


    /**
     * Fetches the post by mDynamicId. The whole response body is parsed as a DynamicItem, which
     * carries api_code and api_msg itself. A network failure only closes the dialog and shows a
     * toast.
     */
    private void queryDetail() {
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/detail/" + mDynamicId + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                showToastShort("网络异常");

            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    mDynamic = gson.fromJson(string, DynamicListResponse.DynamicItem.class);
                    if (mDynamic.getApi_code().equals("200")) {
                        // Re-entry goes through message 4 to the handler rather than a direct call
                        // to showDynamicInfo.
                        mHandler.sendEmptyMessage(4);
                    } else {
                        // On a non-200 code the server's message is shown, and mDynamic still
                        // holds the parsed object.
                        showToastShort(mDynamic.getApi_msg());
                    }
                } catch (Exception e) {
                }
                // This closes the fetch dialog. showDynamicInfo opens its own dialog for the
                // comment query.
                dismissBbProgress();
            }
        });
    }

    /**
     * Asks whether the signed-in user likes the post. Data 1 means liked and any other value means
     * not liked. Failures and non-200 codes keep the previous isLike.
     */
    private void checkZan() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/isstar/" + mDynamic.getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {

                    TypeToken<IntResponse> typetoken = new TypeToken<IntResponse>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    IntResponse responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        if (responseresult.getData() == 1) {
                            isLike = true;
                        } else {
                            isLike = false;
                        }
                    }
                } catch (Exception e) {
                }
                // Redraws the icon and the count after any response, including one that failed to
                // parse.
                notifyLikeStatusHandler();
            }
        });
    }

    /**
     * Loads page 0 with num 3 of likers. The server's number field becomes the post's like count,
     * and only the first three likers are kept, even if more are returned.
     */
    private void getLikeList() {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("page", "0");
        requestParam.add("num", "3");
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/likelist/" + mDynamic.getId() + "?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {

                    TypeToken<LikeListResponse> typetoken = new TypeToken<LikeListResponse>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    LikeListResponse responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        // number is parsed with Integer.valueOf. A non-numeric value throws, and
                        // the exception is swallowed, which skips the liker list update.
                        mDynamic.setLike_num(Integer.valueOf(responseresult.getNumber()));
                        notifyLikeStatusHandler();

                        // The list is cleared before refilling, so a response with no likers
                        // empties the row.
                        mLikers.clear();
                        ArrayList<LikeListResponse.LikeItem> likers = responseresult.getLikepeople();
                        if (likers != null && likers.size() != 0) {
                            int size = likers.size();
                            // Example: five returned likers give size 3, and two give size 2.
                            if (size >= 3) {
                                size = 3;
                            }
                            for (int i = 0; i < size; i++) {
                                mLikers.add(likers.get(i));
                            }
                        }
                        mLikerAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
                // Posts message 0 a second time so the icon and count are redrawn even when
                // parsing failed.
                notifyLikeStatusHandler();
            }
        });
    }

    /**
     * Likes the post. On code 200 the local count goes up, isLike becomes true, a refresh event
     * carrying the item is posted, and the liker list is reloaded through message 1. Failures and
     * other codes only show a toast.
     */
    private void zan() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/star/" + mDynamic.getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {

                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        int count = mDynamic.getLike_num();
                        // The pre-increment stores the raised value, for example 4 becomes 5.
                        mDynamic.setLike_num(++count);
                        showToastShort("点赞成功");
                        notifyLikeStatusHandler();
                        isLike = true;
                        NotifyDynamicEntity notifyEntify = new NotifyDynamicEntity();
                        notifyEntify.setDynamicItem(mDynamic);
                        notifyEntify.setTag(NotifyDynamicEntity.getTagRefresh());
                        // The refresh tag tells listeners elsewhere that this post's like or comment
                        // counts changed.
                        EventBus.getDefault().post(notifyEntify);
                        getLikeListHandler();
                    } else {
                        showToastShort("操作失败");
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }


    /**
     * Counterpart of zan that lowers the count. The liker list is reloaded only if the signed-in
     * user's id matches one of the up to three likers currently shown, because otherwise the
     * visible avatars do not change.
     */
    private void cancelZan() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/unstar/" + mDynamic.getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {

                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        int count = mDynamic.getLike_num();
                        // The pre-decrement stores the lowered value, for example 5 becomes 4.
                        mDynamic.setLike_num(--count);
                        showToastShort("取消点赞");
                        notifyLikeStatusHandler();
                        isLike = false;
                        NotifyDynamicEntity notifyEntify = new NotifyDynamicEntity();
                        notifyEntify.setDynamicItem(mDynamic);
                        notifyEntify.setTag(NotifyDynamicEntity.getTagRefresh());
                        EventBus.getDefault().post(notifyEntify);
                        // Each matching entry in mLikers posts one reload message.
                        for (LikeListResponse.LikeItem likeItem : mLikers) {
                            if (App.getApp().getUserInfo().getUserid().equals(likeItem.getUser().getId())) {//取消自己点赞的，需要刷新点赞列表
                                getLikeListHandler();
                            }
                        }
                    } else {
                        showToastShort("操作失败");
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }

    private void getLikeListHandler() {
        // Message 1 makes the handler call getLikeList.
        mHandler.sendEmptyMessage(1);
    }

    private void notifyLikeStatusHandler() {
        // Message 0 makes the handler redraw the like icon and count.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Reads isLike and mDynamic's like count, so mDynamic must be non-null when message 0 is
     * handled.
     */
    private void notifyLikeStatus() {
        if (isLike) {
            iv_like.setImageResource(R.drawable.like_on);
        } else {
            iv_like.setImageResource(R.drawable.like_no);
        }
        tv_likenum.setText(String.valueOf(mDynamic.getLike_num()));
    }

    /**
     * The dialog's title, tip and confirm text are set only when it is created. The listener is
     * rebound on every call, so confirming deletes the comment passed in most recently.
     */
    private void showDeleteCommentDialog(CommentListResponse.CommentItem commentItem) {
        if (mDeleteCommentDialog == null) {
            mDeleteCommentDialog = new ConfirmDialog(this);
            mDeleteCommentDialog.setTitle("删除评论");
            mDeleteCommentDialog.setTip("确定删除评论吗？");
            mDeleteCommentDialog.setConfirm("确定");
        }
        mDeleteCommentDialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                deleteComment(commentItem);
            }
        });
        mDeleteCommentDialog.show();

    }

    /**
     * Deletes a comment by its id. On code 200 the item is removed from the local list without
     * reloading any page, the post's comment count drops by one, and an event with tag 1 is
     * posted.
     */
    private void deleteComment(CommentListResponse.CommentItem commentItem) {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/comment/delete/" + commentItem.getId() + "?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("操作失败");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {

                    TypeToken<ResponseResult> typetoken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typetoken.getType();
                    Gson gson = new Gson();
                    ResponseResult responseresult = gson.fromJson(string, type);
                    if (responseresult.getApi_code().equals("200")) {
                        showToastShort("删除成功");
                        // remove(Object) uses equals, and the item given here is the one the
                        // adapter read from this same list at bind time.
                        mComments.remove(commentItem);
                        mCommentAdapter.notifyDataSetChangedHandler();
                        NotifyDynamicEntity entify = new NotifyDynamicEntity();
                        entify.setTag(1);
                        mDynamic.setComment_num(mDynamic.getComment_num() - 1);
                        entify.setDynamicItem(mDynamic);
                        EventBus.getDefault().post(entify);
                    } else {
                        showToastShort("操作失败");
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
    }


    /**
     * Sends the text of et_comment as "content". Empty input only shows a toast. A successful
     * response carries a comment list that replaces mComments as page 0, then the view scrolls to
     * the top and an event with the raised comment count is posted.
     */
    private void addComment() {
        String comment = et_comment.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            showToastShort("请输入评论内容");
            return;
        }
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("content", comment);
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/comment/add/post/" + mDynamic.getId() + "?", requestParam, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("操作失败");
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<CommentListResponse> typeToken = new TypeToken<CommentListResponse>() {
                    };
                    Type type = typeToken.getType();
                    CommentListResponse responseResult = gson.fromJson(string, type);
                    if (responseResult.getApi_code().equals("200")) {
                        // pageNo is reset, and a later load-more recomputes it from the list size
                        // in any case.
                        pageNo = 0;
                        ArrayList<CommentListResponse.CommentItem> lives = responseResult.getData();
                        mComments.clear();
                        if (lives != null && lives.size() != 0) {
                            mComments.addAll(lives);
                        }
                        mCommentAdapter.notifyDataSetChangedHandler();
                        scrollToFirstHandler();

                        NotifyDynamicEntity entify = new NotifyDynamicEntity();
                        entify.setTag(1);
                        mDynamic.setComment_num(mDynamic.getComment_num() + 1);
                        entify.setDynamicItem(mDynamic);
                        EventBus.getDefault().post(entify);
                    } else {
                        showToastShort("操作失败");
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });
        // The input is cleared right after the request is sent, without waiting for its result.
        et_comment.setText("");
        et_comment.requestFocus();
    }

    private void scrollToFirstHandler() {
        mHandler.sendEmptyMessage(3);
    }

    private void scrollToFirst() {
        // fullScroll with FOCUS_UP moves the nested scroll view to its top.
        scrollview.fullScroll(NestedScrollView.FOCUS_UP);
    }

    /**
     * Dispatcher for work requested by callbacks: 0 redraws the like state, 1 reloads likers, 2
     * closes the header or footer, 3 scrolls to the top and 4 renders the post. The no-argument
     * constructor binds it to the looper of the thread that creates the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    notifyLikeStatus();
                    break;
                case 1:
                    getLikeList();
                    break;
                case 2:
                    // Query mode would land in the footer branch, but stopRefreshOrLoad is called
                    // only outside query mode.
                    if (currentMode == MODE_REFRESH) {
                        pullView.headFinish();
                    } else {
                        pullView.footFinish();
                    }
                    break;
                case 3:
                    scrollToFirst();
                    break;
                case 4:
                    showDynamicInfo();
                    break;
            }
        }
    };

    /**
     * Grid of the post's images. Tapping an item opens the full-screen viewer on the whole list,
     * starting at the tapped position.
     */
    private class PhotoAdapter extends BaseAdapter<PhotoHolder, LargePhotoFragment.Imag> {


        public PhotoAdapter(Context context, ArrayList<LargePhotoFragment.Imag> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_found_dynamic_photo, parent, false);
        }

        @Override
        protected PhotoHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new PhotoHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(PhotoHolder holder, final int position) {
            // Cell height is one third of the screen width minus 20dp. For example, a 1080px-wide
            // screen at density 3 gives (1080 - 60) / 3 = 340px.
            holder.itemView.getLayoutParams().height = (DisplayUtil.getDisplayMetrics(getContext()).widthPixels - DisplayUtil.dip2px(20, getContext())) / 3;
            // Loads the large image URL, not the thumbnail, with a 150 by 150 request size.
            ImageUtil.showUrl(getContext(), holder.iv_photo, 150, 150, NetConfig.getImageUrl(getItem(position).getLarge()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), LargePhotoActivity.class);
                    // The final position captured at bind time is sent as "position", the whole
                    // image list goes in "list", and "boolean" is set to true.
                    intent.putExtra("position", position);
                    intent.putExtra("list", getDatas());
                    intent.putExtra("boolean", true);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_photo)
        private ImageView iv_photo;

        public PhotoHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Binds each comment's author, badges, time and text using the same gender, VIP and level
     * rules as the post header.
     */
    private class CommentAdapter extends BaseAdapter<CommentHolder, CommentListResponse.CommentItem> {

        public CommentAdapter(Context context, ArrayList<CommentListResponse.CommentItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_comment, parent, false);
        }

        @Override
        protected CommentHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new CommentHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(CommentHolder holder, int position) {
            final CommentListResponse.CommentItem item = getItem(position);
            final CommentListResponse.User user = item.getUser();
            holder.tv_nick.setText(user.getNickname());
            if ("1".equals(user.getGender())) {
                holder.iv_gender.setImageResource(R.drawable.gender_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.gender_girl);
            }
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(user.getId(), user.getUpdate_avatar_time()));


            // Comment times are also in seconds and are converted to milliseconds before
            // formatting.
            long time = item.getCreated_at() * 1000L;
            holder.tv_time.setText(DateUtil.getFixedTime(time, "yyyy-MM-dd HH:mm:ss"));


            long viptime = user.getVip_util();
            if (viptime > 0) {
                long current = DateUtil.getCurrentMS() / 1000;
                if (current < viptime) {
                    holder.iv_vip.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_vip.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.INVISIBLE);
            }

            LevelTable levelTable = LevelTableManager.getInstance().findByRankId(user.getRank_id());
            if (levelTable == null) {
                holder.levelRL.setVisibility(View.INVISIBLE);
            } else {
                holder.levelRL.setVisibility(View.VISIBLE);
                ImageUtil.showUrl(getContext(), holder.iv_level, NetConfig.getImageUrl(levelTable.getImg()));
                holder.tv_level.setText(levelTable.getLevel());
            }

            // String.valueOf shows "null" for missing content instead of throwing.
            holder.tv_comment.setText(String.valueOf(item.getContent()));

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only the signed-in user's own comments open the delete dialog. Returning
                    // false leaves the long press unconsumed.
                    if (App.getApp().getUserInfo().getUserid().equals(user.getId())) {
                        showDeleteCommentDialog(item);
                    }
                    return false;
                }
            });
        }

    }


    private class CommentHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;
        @LibRecInject(R.id.iv_gender)
        public ImageView iv_gender;
        @LibRecInject(R.id.tv_nick)
        public TextView tv_nick;
        @LibRecInject(R.id.iv_level)
        public ImageView iv_level;
        @LibRecInject(R.id.iv_vip)
        public ImageView iv_vip;
        @LibRecInject(R.id.levelRL)
        public RelativeLayout levelRL;
        @LibRecInject(R.id.tv_level)
        public TextView tv_level;
        @LibRecInject(R.id.tv_time)
        public TextView tv_time;
        @LibRecInject(R.id.tv_comment)
        public TextView tv_comment;

        public CommentHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows only liker avatars, built from each item's user id and avatar update time.
     */
    private class LikerAdapter extends BaseAdapter<LikeHolder, LikeListResponse.LikeItem> {
        public LikerAdapter(Context context, ArrayList<LikeListResponse.LikeItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_liker, parent, false);
        }

        @Override
        protected LikeHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new LikeHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(LikeHolder holder, int position) {
            LikeListResponse.User item = getItem(position).getUser();
            ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(item.getId(), item.getUpdate_avatar_time()));
        }
    }

    private class LikeHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_avatar)
        public ImageView iv_avatar;

        public LikeHolder(View itemView) {
            super(itemView);
        }
    }
}
