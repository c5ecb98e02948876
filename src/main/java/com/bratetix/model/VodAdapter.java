/*
 * Lists entries in vod_item rows. VodModel parses one JSON entry. getView fills a row, reused
 * where possible, through a ViewHolder. Each row shows an avatar built from the user id, the
 * nickname followed by the room number, and the words text.
 */
package com.bratetix.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.microy.utils.ApiHandler;

import im.apollox.imageloader.PhotoLoader;

import org.json.JSONObject;

public class VodAdapter extends AbsAdapter<VodAdapter.VodModel> {

    public VodAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A new row is inflated and its views are looked up only when none is recycled. They are
        // then cached on the row as its tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.vod_item, null);
            holder = new ViewHolder();
            holder.mAvatarView = (ImageView) view.findViewById(R.id.vod_item_avatar);
            holder.mNameView = (TextView) view.findViewById(R.id.vod_item_name);
            holder.mDescView = (TextView) view.findViewById(R.id.vod_item_words);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        VodModel model = mList.get(position);
        PhotoLoader.getIntance().bind(ApiHandler.getAvatar(model.mUserId), holder.mAvatarView);
        // The name line is the nickname, two spaces, then the 包房号码 (room number) label and roomno,
        // for example "nick  包房号码:808".
        holder.mNameView.setText(model.mNickName + "  包房号码:" + model.mRoomname);
        holder.mDescView.setText(model.mWords);
        return view;
    }

    /**
     * Caches the three child views of a vod_item row, with no badge view, unlike the rank rows.
     */
    public static class ViewHolder {
        ImageView mAvatarView;
        TextView mNameView;
        TextView mDescView;
    }

    public static class VodModel {
        public String mRoomname;
        public String mNickName;
        public String mUserId;
        public String mWords;
        public String mDate;

        public VodModel(JSONObject src) {
            // roomno is stored in mRoomname, and ts is kept as an unparsed string in mDate.
            mRoomname = ApiHandler.parseString(src, "roomno");
            mNickName = ApiHandler.parseString(src, "nickname");
            mUserId = ApiHandler.parseString(src, "userid");
            mWords = ApiHandler.parseString(src, "words");
            mDate = ApiHandler.parseString(src, "ts");
        }
    }

}
