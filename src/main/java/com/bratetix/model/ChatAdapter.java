/*
 * Backs a chat list with a rolling buffer of messages, each drawn with one of two layouts chosen
 * by its type. MSG_TO messages use the incoming layout and the avatar for the other id; every
 * other type uses the outgoing layout and the self avatar. setIds supplies both ids before rows
 * are drawn. Message text becomes spans: [faceN] tokens are replaced by drawable images, and an
 * optional leading name is colored yellow.
 */
package com.bratetix.model;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatAdapter extends BaseAdapter {

	private List<MsgEntity> mList;
	private Context mContext;

	private String mSelfId;
	private String mToId;
	private Pattern mFacePattern;

	/**
	 * getItemViewType returns mMsgType directly, so every message type must be 0 or 1 to stay
	 * below this count.
	 */
	public static final int MSG_TYPE_COUNT = 2;
	public static final int MSG_TO = 0;
	public static final int MSG_SELF = 1;

	public static class MsgEntity {
		public int mMsgType;
		public String mMessage;
		public String mAvatar;
		public String nickname;
		public int userid;
		public int nameLength;
		public int dw;
	}

	public ChatAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<ChatAdapter.MsgEntity>();
		mFacePattern = Pattern.compile("\\[face\\d+\\]");
	}

	public void setIds(String selfId, String toId) {
		mSelfId = selfId;
		mToId = toId;
	}

	/**
	 * The oldest entry is dropped only once the list holds more than 20, so it settles at 21
	 * entries. At size 21 one is removed and one is added. The list view shows new messages only
	 * after the adapter is notified.
	 */
	public void add(MsgEntity msg) {
		if (mList.size() > 20) {
			mList.remove(0);
		}
		mList.add(msg);
	}

	@Override
	public int getItemViewType(int position) {
		MsgEntity msm = mList.get(position);
		return msm.mMsgType;
	}

	@Override
	public int getViewTypeCount() {
		return MSG_TYPE_COUNT;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		MsgEntity msg = mList.get(position);
		ViewHolder holder;
		// A recycled view always arrives with the matching layout, because getItemViewType
		// separates the two types. So only a null convertView needs inflating.
		if (v == null) {
			holder = new ViewHolder();
			if (msg.mMsgType == MSG_TO) {
				v = LayoutInflater.from(mContext).inflate(R.layout.chat_to, null);
				holder.mAvatarView = (ImageView) v.findViewById(R.id.chat_to_avatar);
				holder.mMsgView = (TextView) v.findViewById(R.id.chat_to_message);
			} else {
				v = LayoutInflater.from(mContext).inflate(R.layout.chat_from, null);
				holder.mAvatarView = (ImageView) v.findViewById(R.id.chat_from_avatar);
				holder.mMsgView = (TextView) v.findViewById(R.id.chat_from_message);
			}
			v.setTag(holder);
		}
		holder = (ViewHolder) v.getTag();
		String avatarUrl = ApiHandler.getAvatar((msg.mMsgType == MSG_TO ? mToId : mSelfId));
		PhotoLoader.getIntance().bind(avatarUrl, holder.mAvatarView);
		holder.mMsgView.setText(msgFormat(msg.mMessage));
		// A nonzero nameLength marks the first nameLength characters as the sender name. With
		// nameLength 4 and a 10-character message, characters 0–4 are yellow and 4–10 white.
		if (msg.nameLength != 0) {
			SpannableStringBuilder builder = new SpannableStringBuilder(msgFormat(msg.mMessage));
			ForegroundColorSpan yellowSpan = new ForegroundColorSpan(Color.YELLOW);
			ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
			builder.setSpan(yellowSpan, 0, msg.nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(whiteSpan, msg.nameLength, msg.mMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.mMsgView.setText(builder);
		} else {
			holder.mMsgView.setText(msgFormat(msg.mMessage));
		}
		holder.mMsgView.setBackgroundResource(msg.dw);
		holder.mAvatarView.setVisibility(View.GONE);
		return v;
	}

	private SpannableString msgFormat(String message) {
		SpannableString ss = new SpannableString(message);
		Matcher m = mFacePattern.matcher(message);
		// Each token, for example [face12], has its brackets stripped and is looked up as the
		// drawable named face12. The image span covers exactly the token's characters.
		while (m.find()) {
			String faceName = m.group();
			int resId = mContext.getResources().getIdentifier(
					faceName.substring(1, faceName.length() - 1), "drawable", mContext.getPackageName());
			ImageSpan icon = new ImageSpan(mContext, resId);
			ss.setSpan(icon, m.start(), m.end(), 0);
		}
		return ss;
	}

	public static class ViewHolder {
		ImageView mAvatarView;
		TextView mMsgView;
	}
}
