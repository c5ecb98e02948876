/*
 * Shows help questions grouped under category headers, and opens each answer page in a web view.
 * afterOnCreate builds the list, then runs queryQuestions. A 200 response is flattened by
 * fixQuestions into DataItems that carry their category name, and those replace mQuestions before
 * the adapter is refreshed. The grouping adapter uses each item's type id as its header key and
 * the category name as header text and page title. Network errors and parse failures are ignored,
 * so the list keeps whatever it held before.
 */
package com.bratetix.iuandroid.star258.module.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.bratetix.iuandroid.star258.application.adapter.BaseGroupAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.pojo.setting.QuestionListResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.activity.WebViewActivity;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.rv_questions)
    private MyRecyclerView rv_questions;
    /**
     * Backing list shared with the adapter; it is only cleared and refilled, never replaced.
     */
    private ArrayList<DataItem> mQuestions;
    private Adapter adapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_help);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The list and adapter must exist before the query, because the success callback writes
        // into mQuestions and refreshes adapter.
        initList();
        queryQuestions();
    }

    private void initList() {
        mQuestions = new ArrayList<>();
        adapter = new Adapter(this, mQuestions);
        rv_questions.setLayoutManager(new LinearLayoutManager(this));
        rv_questions.setAdapter(adapter);
        rv_questions.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .drawable(R.drawable.shape_div)
                .build());
    }

    private void queryQuestions() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/help/list?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type;
                    TypeToken<QuestionListResponse> typeToken = new TypeToken<QuestionListResponse>() {
                    };
                    type = typeToken.getType();
                    QuestionListResponse responseResult = gson.fromJson(string, type);
                    // Clearing happens only after a 200 code, so a failed or unparseable reply
                    // leaves the earlier rows in place.
                    if (responseResult.getApi_code().equals("200")) {
                        mQuestions.clear();
                        ArrayList<DataItem> questions = fixQuestions(responseResult);
                        if (questions != null && questions.size() != 0) {
                            mQuestions.addAll(questions);
                        }
                        adapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Joins each question to its category by matching its type against cateid. The first matching
     * Cate supplies typename, e.g. type "3" against cates with ids "1" and "3" takes the second
     * one's name. A question with no match keeps a null typename. Question order is kept, and a
     * null response, or one with no data, yields an empty list.
     */
    private ArrayList<DataItem> fixQuestions(QuestionListResponse q) {
        ArrayList<DataItem> results = new ArrayList<>();
        if (q != null) {
            ArrayList<QuestionListResponse.Data> datas = q.getData();
            ArrayList<QuestionListResponse.Cate> cates = q.getCate();
            if(datas==null||datas.size()==0){
                return results;
            }
            for (QuestionListResponse.Data data : datas) {
                DataItem i = new DataItem();
                i.setId(data.getId());
                i.setTitle(data.getTitle());
                i.setTypeid(data.getType());
                i.setUrl(data.getUrl());
                // With no categories at all, every item is still added, just without a typename.
                if (cates != null && cates.size() != 0) {
                    for (QuestionListResponse.Cate cate : cates) {
                        if (data.getType().equals(cate.getCateid())) {
                            i.setTypename(cate.getName());
                            break;
                        }
                    }
                }
                results.add(i);
            }
        }
        return results;
    }

    /**
     * Grouping adapter over DataItems: question rows and header rows get separate layouts and
     * holders.
     */
    private class Adapter extends BaseGroupAdapter<GroupHolder, ViewHolder, DataItem> {

        public Adapter(Context cxt, ArrayList<DataItem> datas) {
            super(cxt, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_questions_item, parent, false);
        }

        @Override
        public View createGroupItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_questions_header, parent, false);
        }

        @Override
        protected GroupHolder createGroupHolder(ViewGroup parent, View itemView, int viewType) {
            return new GroupHolder(itemView);
        }

        @Override
        protected ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ViewHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ViewHolder holder, final int position) {
            holder.feedback_authenticate_tv.setText(getItem(position).getTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The answer page opens at the question's url, titled with its category name
                    // rather than the question title.
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url",getItem(position).getUrl());
                    intent.putExtra("title", getItem(position).getTypename());
                    getContext().startActivity(intent);
                }
            });
        }

        @Override
        public String getHeaderString(int position) {
            return getItem(position).getTypeid();
        }

        @Override
        public void onBindHeaderViewHolder(GroupHolder holder, int position) {
            holder.rebind_mobile_tv.setText(getItem(position).getTypename());
        }
    }

    /**
     * Header view holder; its single text view shows the category name.
     */
    private class GroupHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.rebind_mobile_tv)
        public TextView rebind_mobile_tv;

        public GroupHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Question row holder; its text view shows the question title.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.feedback_authenticate_tv)
        public TextView feedback_authenticate_tv;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Flattened row that combines a question's id, title and url with its category id and resolved
     * category name.
     */
    private class DataItem implements Serializable {
        private String id;
        private String title;
        private String typeid;
        private String typename;
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
