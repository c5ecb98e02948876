/*
 * Shows a ranking of gift receivers in rank_item rows. ShowerModel parses one JSON entry. getView
 * fills a row, reused where possible, from the inherited list. Each row shows an avatar built from
 * the user id, a badge for ranks one to ten, the nickname, and the received total after a 收礼
 * (received gifts) label.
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

public class ShowerAdapter extends AbsAdapter<ShowerAdapter.ShowerModel> {

    public ShowerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Only a fresh row is inflated and searched for its child views. A recycled row brings its
        // ViewHolder back through getTag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.rank_item, null);
            holder = new ViewHolder();
            holder.mAvatarView = (ImageView) view.findViewById(R.id.rank_item_avatar);
            holder.mIconView = (ImageView) view.findViewById(R.id.rank_item_icon);
            holder.mNameView = (TextView) view.findViewById(R.id.rank_item_name);
            holder.mDescView = (TextView) view.findViewById(R.id.rank_item_desc);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ShowerModel model = mList.get(position);
        // The avatar is loaded from the URL ApiHandler.getAvatar builds from the user id.
        PhotoLoader.getIntance().bind(ApiHandler.getAvatar(model.mUserId), holder.mAvatarView);
        // Only ranks 1 to 10 have a badge; other ranks clear the icon, so a recycled row
        // does not keep the badge of its previous rank.
        if (model.mRank <= 10 && model.mRank > 0)
            holder.mIconView.setImageResource(Resources.TOP_RES[model.mRank - 1]);
        else
            holder.mIconView.setImageDrawable(null);
        holder.mNameView.setText(model.mNickName);
        // The label is fixed text rather than a string resource. For example, a totalpoint of
        // "120" shows as 收礼：120.
        holder.mDescView.setText("收礼：" + model.mPrice);

        return view;
    }

    /**
     * Holds the four child views of one row so they are looked up only once.
     */
    public static class ViewHolder {
        ImageView mAvatarView;
        ImageView mIconView;
        TextView mNameView;
        TextView mDescView;
    }

    public static class ShowerModel {
        public String mPrice;
        public String mNickName;
        public String mUserId;
        public int mRank;
        public String mType;

        public ShowerModel(JSONObject src) {
            // The displayed amount comes from totalpoint here, whereas the sender ranking reads
            // totalcost.
            mPrice = ApiHandler.parseString(src, "totalpoint");
            mNickName = ApiHandler.parseString(src, "nickname");
            mUserId = ApiHandler.parseString(src, "userid");
            mRank = ApiHandler.parseInt(src, "rank");
            mType = ApiHandler.parseString(src, "type");
        }
    }
}
