/*
 * Lists gift records. GiftModel pulls each record's fields from a JSON object as strings. getView
 * combines a record with its gift definition to show the icon, a sender-to-gift line, the count
 * and total price, and the send time. mList and mContext are inherited from AbsAdapter.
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

public class GiftAdapter extends AbsAdapter<GiftAdapter.GiftModel> {

    /**
     * Every value, count and price included, stays a string as returned by ApiHandler.parseString
     * and is placed into text without numeric parsing.
     */
    public static class GiftModel {

        public String mId;
        public String mGiftId;
        public String mFromUserId; // 起始用户ID
        public String mToUserId; // 终止用户ID
        public String mGiftCount; // 礼物个数
        public String mNickName; // 送出礼物的昵称
        public String mTime;
        public String mSendTime; // 送出礼物的时间
        public String mPrice;

        public GiftModel(JSONObject src) {
            // The JSON keys differ from the field names. Count reads giftnum, price reads
            // totalprice, and mTime reads ts.
            mId = ApiHandler.parseString(src, "id");
            mGiftId = ApiHandler.parseString(src, "giftid");
            mGiftCount = ApiHandler.parseString(src, "giftnum");
            mFromUserId = ApiHandler.parseString(src, "fromuserid");
            mToUserId = ApiHandler.parseString(src, "touserid");
            mTime = ApiHandler.parseString(src, "ts");
            mSendTime = ApiHandler.parseString(src, "sendtime");
            mPrice = ApiHandler.parseString(src, "totalprice");
            mNickName = ApiHandler.parseString(src, "nickname");
        }
    }

    public static class ViewHolder {
        ImageView mIconView;
        TextView mNameView;
        TextView mDescView;
        TextView mTimeView;
    }

    public GiftAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A row is inflated only when none is recycled. The holder stored as the tag spares
        // repeated findViewById lookups on later binds.
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.gift_item, null);
            holder = new ViewHolder();
            holder.mIconView = (ImageView) v.findViewById(R.id.gift_item_gift);
            holder.mNameView = (TextView) v.findViewById(R.id.gift_item_name);
            holder.mDescView = (TextView) v.findViewById(R.id.gift_item_desc);
            holder.mTimeView = (TextView) v.findViewById(R.id.gift_item_time);
            v.setTag(holder);
        }
        holder = (ViewHolder) v.getTag();
        GiftModel g = mList.get(position);
        // The gift definition for mGiftId supplies the icon's file name, appended to the gift image
        // path, and the name. Both are dereferenced right away.
        PresentAdapter.Gift gift = Resources.getGiftById(g.mGiftId);
        PhotoLoader.getIntance().bind(ApiHandler.DOMAIN + "static_data/gift/" + gift.mResUrl, holder.mIconView);
        holder.mNameView.setText(g.mNickName + v.getContext().getString(R.string.sendto) + gift.mName);
        // The numdesc_format string receives the gift count and then the total price, in that
        // order.
        holder.mDescView.setText(String.format(v.getContext().getString(R.string.numdesc_format), g.mGiftCount,
                g.mPrice));
        holder.mTimeView.setText(g.mSendTime);
        return v;
    }
}
