/*
 * Fills a grid of performer cards from Girl records. Each card shows a nickname, a viewer count, a
 * live badge and a cover image. get returns the same list object that set stored, so changes made
 * through it show after the next refresh.
 */
package com.bratetix.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iuandroid.star258.R;
import com.bratetix.microy.utils.ApiHandler;

import im.apollox.imageloader.PhotoLoader;

import java.util.ArrayList;
import java.util.List;

public class KTVGirlGridAdapter extends BaseAdapter {

    private List<Girl> mList;
    private Context mContext;

    public static class Girl {
        public String nickname;
        public String showercateid;
        public String roomnumber;
        public String playedtime;
        public String viewernum;
        public String showcover;
    }

    public KTVGirlGridAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<Girl>();
    }

    public void set(List<Girl> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<Girl> get() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new card is inflated on every call and convertView is ignored, so no earlier card's
        // badge visibility or image carries over.
        View v = LayoutInflater.from(mContext).inflate(R.layout.main_anchor_grid_item, null);
        Girl g = mList.get(position);
        TextView nameText = (TextView) v.findViewById(R.id.main_follow_nick_text);
        TextView audienceText = (TextView) v.findViewById(R.id.main_follow_audience_text);
		ImageView liveImg = (ImageView) v.findViewById(R.id.main_follow_live_image);
		Log.d("endtime",g.roomnumber+"/"+g.playedtime);
		// An empty playedtime shows the live badge; any other value hides it. playedtime and
		// showercateid must be non-null, since equals is called on them.
		if(g.playedtime.equals("")){
			liveImg.setVisibility(View.VISIBLE);
		}else{
			liveImg.setVisibility(View.GONE);
		}
        nameText.setText(g.nickname);
        audienceText.setText(g.viewernum);
        // Category "1000" uses the avatar for roomnumber as its cover. Every other category loads
        // showcover from the showcover static path.
        if (g.showercateid.equals("1000")) {
            PhotoLoader.getIntance().bind(ApiHandler.getAvatar(g.roomnumber), v.findViewById(R.id.main_follow_cover_img));
        } else {
            PhotoLoader.getIntance()
                    .bind(ApiHandler.DOMAIN + "static_data/showcover/" + g.showcover,
                    v.findViewById(R.id.main_follow_cover_img));
        }
        return v;
    }

}
