/*
 * Shows a pull-to-refresh list of games fetched from the server, with an icon, name, online count
 * and a play button on each row. afterOnCreate builds the empty list and adapter and then fetches
 * the games, and a pull on the header fetches them again. Each response replaces the contents of
 * the shared mGames list in place, and that list is the one the adapter received at construction.
 * However a fetch ends, stopRefresh goes through mHandler to close the pull header. Tapping play
 * opens the game address in WebViewActivity with the user's token attached.
 */
package com.bratetix.iuandroid.star258.module.found.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseFragment;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.game.GameListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.activity.WebViewActivity;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

/**
 * 游戏列表界面
 */
public class GameListFragment extends BaseFragment {

    @Inject(R.id.rv_games)
    private MyRecyclerView rv_games;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    /**
     * Backing list shared with mGameAdapter. It is cleared and refilled in place and never
     * reassigned after initGameList, so the adapter keeps pointing at the live data.
     */
    private ArrayList<GameListResponse.GameItem> mGames;
    private GameAdapter mGameAdapter;
    /**
     * Message 0 is the only case handled. It closes the pull header on this Handler's looper
     * thread, whichever thread the HTTP callback ran on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pullView.headFinish();
                    break;
            }
        }
    };


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_gamelist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // A header pull reloads the whole list. There is no paging, so each refresh replaces every
        // row.
        pullView.setPullListener(new PullLayout.PullListener() {
            @Override
            public void onHeading(PullLayout pullToRefreshLayout) {
                getGames();
            }
        });

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setNeedFooter(false);
        pullView.setFooterStayTime(0);
        pullView.setDelayDist(150);
        // initGameList must run before getGames, because the response callback writes into mGames
        // and mGameAdapter.
        initGameList();
        showBbProgress();
        getGames();
    }

    private void initGameList() {
        mGames = new ArrayList<>();
        mGameAdapter = new GameAdapter(getActivity(), mGames);
        rv_games.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_games.setAdapter(mGameAdapter);
        rv_games.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .drawable(R.drawable.shape_div)//设置divider资源id
                .build());
    }

    private void getGames() {
        // No request parameters are sent. Both the exception path and the success path dismiss the
        // progress dialog and stop the refresh, so the header is closed after either outcome.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/game/list?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissBbProgress();
                stopRefresh();
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<GameListResponse> t = new TypeToken<GameListResponse>() {
                    };
                    java.lang.reflect.Type type = t.getType();
                    GameListResponse responseResult = gson.fromJson(string, type);
                    // Only an api_code of "200" touches the list, and any other code leaves the
                    // previous rows on screen. A null api_code throws, and the catch below absorbs
                    // that.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<GameListResponse.GameItem> games = responseResult.getData();
                        // The list is cleared before the null/empty check, so a successful
                        // response with no games empties the list instead of keeping stale rows.
                        mGames.clear();
                        if (games != null && games.size() != 0) {
                            mGames.addAll(games);
                        }
                        mGameAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
                dismissBbProgress();
                stopRefresh();
            }
        });
    }

    private void stopRefresh() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * 内部类 适配器
     */
    private class GameAdapter extends BaseAdapter<GameHolder, GameListResponse.GameItem> {


        public GameAdapter(Context mContext, ArrayList<GameListResponse.GameItem> mDatas) {
            super(mContext, mDatas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_game_list, parent, false);
        }

        @Override
        protected GameHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new GameHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(GameHolder holder, int position) {
            // item is final so the click listener reads this row's game, not whichever item the
            // recycled holder shows later.
            final GameListResponse.GameItem item = getItem(position);
            holder.tv_num.setText(String.valueOf(item.getOnline()));
            holder.tv_name.setText(item.getName());
            ImageUtil.showUrl(getContext(), holder.iv_ico, 150, 150, item.getIcon());

            holder.tv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    // The current user's token is appended as a "token" query parameter after a
                    // literal "?". For example, an address ending in /play becomes /play?token=
                    // followed by the token.
                    intent.putExtra("url", item.getHttp_address() + "?token=" + App.getApp().getUserInfo().getToken());
                    intent.putExtra("title", item.getName());
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private class GameHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_ico)
        public ImageView iv_ico;

        @LibRecInject(R.id.tv_name)
        public TextView tv_name;

        @LibRecInject(R.id.tv_num)
        public TextView tv_num;

        @LibRecInject(R.id.tv_play)
        public TextView tv_play;

        public GameHolder(View itemView) {
            super(itemView);
        }
    }
}
