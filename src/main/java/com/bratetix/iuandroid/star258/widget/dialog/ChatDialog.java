/*
 * A bottom-anchored dialog for a one-to-one chat with a single remote user. When shown, it opens a
 * Smack chat on the app's XMPP connection, fetches the user's profile over HTTP and loads the
 * newest page of stored messages on an AsyncTask. Outgoing text, voice and picture messages are
 * first inserted into the message table and appended to the list through mHandler. A worker thread
 * then sends each one (files are uploaded first and their URL is sent in an extension) and records
 * whether it succeeded. Incoming messages arrive as EventBus events while the dialog is started,
 * and pulling the header loads older pages. mMessages is shared by the adapter, the sending
 * threads and the query task, and it is changed only on the main thread.
 */
package com.bratetix.iuandroid.star258.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseDialog;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.DIR;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.chat.ConversationTable;
import com.bratetix.iuandroid.star258.db.chat.ConversationTableManager;
import com.bratetix.iuandroid.star258.db.chat.MessageTable;
import com.bratetix.iuandroid.star258.db.chat.MessageTableManager;
import com.bratetix.iuandroid.star258.entity.chat.FileXML;
import com.bratetix.iuandroid.star258.entity.chat.UserInfoXML;
import com.bratetix.iuandroid.star258.entity.event.ConversationDialogNotifyEvent;
import com.bratetix.iuandroid.star258.entity.event.FileReceiveEvent;
import com.bratetix.iuandroid.star258.entity.event.RoomCalculUnreadEvent;
import com.bratetix.iuandroid.star258.pojo.login.UserDetailResponse;
import com.bratetix.iuandroid.star258.pojo.upload.UpLoadFileResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.activity.LargePhotoActivity;
import com.bratetix.iuandroid.star258.widget.fragment.LargePhotoFragment;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;
import com.bratetix.iuandroid.star258.widget.view.VoiceRecordView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.DisplayUtil;
import lib.util.MediaPlayerUtil;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;

public class ChatDialog extends BaseDialog {
	
	private static final int TAKE_PHOTO = 0;
	private static final int CHOOSE_PHOTO = 1;
	/**
	 * 会话用户id
	 */
	private String mUserId;
	/**
	 * 会话用户名字
	 */
	private String mUserName;

	@Inject(R.id.iv_back)
	private ImageView iv_back;
	@Inject(R.id.iv_detail)
	private ImageView iv_detail;
	@Inject(R.id.tv_name)
	private TextView tv_name;

	@Inject(R.id.rv_list)
	private MyRecyclerView rv_list;
	@Inject(R.id.iv_voice)
	private ImageView iv_voice;

	@Inject(R.id.et_input)
	private EditText et_input;

	@Inject(R.id.iv_input)
	private ImageView iv_input;

	@Inject(R.id.tv_voice)
	private TextView tv_voice;

	@Inject(R.id.iv_more)
	private ImageView iv_more;

	@Inject(R.id.tv_send)
	private TextView tv_send;

	@Inject(R.id.moreLL)
	private LinearLayout moreLL;

	@Inject(R.id.iv_take)
	private ImageView iv_take;

	@Inject(R.id.iv_choose)
	private ImageView iv_choose;

	@Inject(R.id.parentLL)
	private LinearLayout parentLL;

	@Inject(R.id.recordview)
	private VoiceRecordView recordview;

	@Inject(R.id.pullView)
	private PullLayout pullView;
	
	/**
	 * Backing list of the adapter, which receives this same object in initList, so it must never
	 * be replaced afterwards. Older pages are inserted at the front and new messages are appended
	 * at the end.
	 */
	private ArrayList<MessageTable> mMessages;
	private MessageAdapter mAdapter;

	/**
	 * Conversation row for this remote user and the current self id. QueryMessageTask and
	 * onGetMessage reload it, and updateConversation creates and inserts one when it is still
	 * null.
	 */
	private ConversationTable mConversation;
	private ChatManager mChatManager;
	/**
	 * Set only by mChatManagerListener for a locally created chat. If it is still null, the send
	 * calls throw inside their try blocks and the message is stored as failed.
	 */
	private Chat mChat;

	/**
	 * Both stay empty until queryUser succeeds. mAvatarUpdate is the avatar update time sent in
	 * every UserInfoXML extension, and mRemoteAvatar is the full avatar URL built from the user's
	 * id and that time.
	 */
	private String mAvatarUpdate = "";
	private String mRemoteAvatar = "";

	public ChatDialog(Context context) {
		super(context);
	}
	public ChatDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
	protected ChatDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_chat);
	}

	@Override
	protected void initViews() {
		initWindow(1f, 0f, Gravity.BOTTOM);
		setCanceledOnTouchOutside(false);
		iv_detail.setVisibility(View.INVISIBLE);
		iv_more.setVisibility(View.GONE);
		// The dialog always starts in keyboard mode.
		inputMode();

	}

	/**
	 * inputMode and voiceMode swap the text field and voice icon for the hold-to-record label and
	 * keyboard icon. INVISIBLE rather than GONE keeps each hidden view's space, so the input bar
	 * keeps its size.
	 */
	private void inputMode() {
		iv_voice.setVisibility(View.VISIBLE);
		iv_input.setVisibility(View.INVISIBLE);

		et_input.setVisibility(View.VISIBLE);
		tv_voice.setVisibility(View.INVISIBLE);
	}

	private void voiceMode() {
		iv_voice.setVisibility(View.INVISIBLE);
		iv_input.setVisibility(View.VISIBLE);

		et_input.setVisibility(View.INVISIBLE);
		tv_voice.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onSetListener() {
		iv_back.setOnClickListener(this);
		iv_detail.setOnClickListener(this);
		iv_voice.setOnClickListener(this);
		iv_input.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		iv_take.setOnClickListener(this);
		iv_choose.setOnClickListener(this);
		iv_more.setOnClickListener(this);

		// Loads the page older than the first shown message by using its id as startId. Nothing is
		// loaded when the list is empty. headFinish runs at once without waiting for the task.
		pullView.setPullListener(new PullLayout.PullListener() {

			@Override
			public void onHeading(PullLayout pullToRefreshLayout) {
				if (mMessages != null && mMessages.size() != 0) {
					MessageTable messageTable = mMessages.get(0);
					startId = messageTable.getId();
					new QueryMessageTask().execute();
				}
				pullView.headFinish();
			}

		});
		recordview.setListener(new VoiceRecordView.Listener() {

			@Override
			public void onStart() {
				tv_voice.setText("松开发送");
			}

			@Override
			public void onFinish(String filepath, long interval) {
				tv_voice.setText("按住录音");
				// Interval is in milliseconds. For example, a 320 ms recording only shows a toast,
				// while 2400 ms is sent and later shows as 2" in its bubble.
				if (interval < 500) {
					showToastShort("录音时间太短");
				} else {
					sendVoice(filepath, interval);
				}
			}

			@Override
			public void onException() {
				tv_voice.setText("按住录音");
			}
		});
		// Pressing starts a recording into DIR.CHAT, named with the current millisecond time, and
		// lifting stops it, which ends in onFinish above. Returning true consumes the touch, so
		// ACTION_UP reaches this view after ACTION_DOWN.
		tv_voice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					recordview.start(DIR.CHAT + DateUtil.getCurrentMS() + ".mp3");
					break;
				case MotionEvent.ACTION_UP:
					recordview.stop();
					break;

				default:
					break;
				}
				return true;
			}
		});
		// Both events are posted on every close, after this dialog has already reset the
		// conversation's unread count in the database.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				EventBus.getDefault().post(new ConversationDialogNotifyEvent());
				EventBus.getDefault().post(new RoomCalculUnreadEvent());
			}
		});
		// The order matters: createChat runs first so that mChat can be set before any send.
		// startId = -1 marks a full reload, which makes onPostExecute clear the list and scroll to
		// the end.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				createChat();
				queryUser();
				startId = -1;
				new QueryMessageTask().execute();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			dismiss();
			break;
		case R.id.tv_send:
			sendText();
			break;
		case R.id.iv_voice:
			voiceMode();
			break;
		case R.id.iv_input:
			inputMode();
			break;
		case R.id.iv_more:
			// Toggles the extra-actions row between shown and gone.
			if (moreLL.getVisibility() == View.VISIBLE) {
				moreLL.setVisibility(View.GONE);
			} else {
				moreLL.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState) {
		
		// Sets the panel to three quarters of the screen height minus the status bar. For example,
		// a 1920 px screen with a 60 px status bar gives (1920 - 60) * 0.75 = 1395 px.
		parentLL.getLayoutParams().height = (int) ((DisplayUtil.getDisplayMetrics(getActivity()).heightPixels - DisplayUtil.getStatusBarHeight(getActivity())) * 0.75);
		
		pullView.setNeedFooter(false);
		pullView.setNeedHeader(false);
		pullView.setNeedAutoFooter(false);
		// mUserName may already hold a value set through seteUser before the views were created.
		tv_name.setText(mUserName);
		initList();
	}
	
	/**
	 * Acts only when the id differs from the current one, and userid must not be null. The title
	 * is updated and input mode reset only once the views exist. The message list is not reloaded
	 * here; that happens when the dialog is next shown.
	 */
	public void seteUser(String userid,String username) {
		if (!userid.equals(mUserId)) {
			mUserId = userid;
			mUserName = username;
			if (tv_name != null) {
				tv_name.setText(mUserName);
				initViews();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Incoming-message events are received only between onStart and onStop.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		// Removes the listener and closes the chat on stop, so the next onShow creates a fresh
		// chat through createChat.
		EventBus.getDefault().unregister(this);
		if (mChatManager != null) {
			mChatManager.removeChatListener(mChatManagerListener);
		}
		if (mChat != null) {
			mChat.close();
		}
		super.onStop();
	}

	/**
	 * Runs an asynchronous GET for the remote user's profile. Only an api_code of "200" stores the
	 * nickname, the avatar time and the avatar URL. A parse error or any other code leaves the
	 * previous values unchanged. The refresh lets afterBindViewHolder write the new name and
	 * avatar back into stored messages; the title view is not updated here.
	 */
	private void queryUser() {
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.action("getuserinfo");
		params.add("token", App.getApp().getUserInfo().getToken());
		params.add("userid", mUserId);
		HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
			public void onException(Throwable e) {
				super.onException(e);
			}
			public void onHttpSuccess(String string) {
				super.onHttpSuccess(string);
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<UserDetailResponse>() {
					}.getType();
					UserDetailResponse responseResult = gson.fromJson(string, type);
					if (responseResult.getApi_code().equals("200")) {
						mUserName = responseResult.getNickname();
						mAvatarUpdate = responseResult.getUpdate_avatar_time();
						String avatar = responseResult.getId();
						String updateTime = responseResult.getUpdate_avatar_time();
						mRemoteAvatar = NetConfig.getAvatar(avatar, updateTime);
						mAdapter.notifyDataSetChangedHandler();
					}
				} catch (Exception e) {
				}
			}
		});

	}

	private void initList() {
		mMessages = new ArrayList<MessageTable>();
		mAdapter = new MessageAdapter(getActivity(), mMessages);
		rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
		rv_list.setAdapter(mAdapter);
	}
	/**
	 * Does nothing when there is no XMPP connection, which leaves mChat null. The JID is the user
	 * id joined to NetConfig.CHAT_SERVER, and the created chat reaches mChat through
	 * mChatManagerListener.
	 */
	private void createChat() {
		XMPPConnection connection = App.getApp().getXmppConnection();
		if (connection != null) {
			mChatManager = ChatManager.getInstanceFor(connection);
			mChatManager.addChatListener(mChatManagerListener);
			mChatManager.createChat(mUserId + "@" + NetConfig.CHAT_SERVER);
		}
	}
	/**
	 * Whitespace-only text counts as non-empty for TextUtils.isEmpty, so it is sent. Database and
	 * network work run on a new thread. The 500 ms scroll delay gives the posted list append time
	 * to land first.
	 */
	private void sendText() {
		final String text = et_input.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendText(text);
				}
			}).start();
			et_input.setText("");// 设置编辑框为空
			scrollToLastDelay();// 列表滚动到末尾
		}
	}

	/**
	 * What=0 is handled by mHandler, which scrolls to the last item.
	 */
	private void scrollToLastDelay() {
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * The message is inserted with success set to true so that no resend marker flashes while it
	 * is sending. The list append is posted to the main thread, then the blocking send runs. Its
	 * result overwrites the success flag, and the conversation row takes this message as its
	 * latest. Type 0 means text.
	 */
	private void sendText(String text) {
		final MessageTable messageTable = new MessageTable();
		messageTable.setRemotename(mUserName);
		messageTable.setRemoteid(mUserId);
		messageTable.setType(0);
		messageTable.setRemoteavatar(mRemoteAvatar);// 设置聊天用户的头像String
		messageTable.setTime(DateUtil.getCurrentMS());
		messageTable.setSelfid(App.getApp().getUserInfo().getUserid());
		messageTable.setSelfname(App.getApp().getUserInfo().getNickName());
		messageTable.setSelfavatar(NetConfig.getAvatar(App.getApp().getUserInfo()));
		messageTable.setIssend(true);
		messageTable.setIsread(true);
		messageTable.setText(text);
		messageTable.setSuccess(true);
		MessageTableManager.getInstance().insertWithId(messageTable);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mMessages.add(messageTable);
				mAdapter.notifyDataSetChanged();
			}
		});
		boolean success = sendText(messageTable);// 设置是否发送成功
		messageTable.setSuccess(success);
		MessageTableManager.getInstance().update(messageTable);
		mAdapter.notifyDataSetChangedHandler();
		updateConversation(messageTable, null);
	}
	/**
	 * Returns true only when sendMessage returns without an exception. The body carries the text,
	 * and a UserInfoXML extension carries the avatar update time and the sender name. The resend
	 * path calls this method too.
	 */
	private boolean sendText(MessageTable messageTable) {
		boolean success = false;
		org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
		// 设置消息的主体内容，就是输入框的内容
		message.addBody("", messageTable.getText());
		UserInfoXML userinfoextension = new UserInfoXML();
		userinfoextension.setAvatar(mAvatarUpdate);
		userinfoextension.setName(messageTable.getSelfname());
		// 为消息增加扩展，表明这条消息的扩展是表明了是哪个用户发送的
		message.addExtension(userinfoextension);
		try {
			mChat.sendMessage(message);
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Creates and inserts a conversation row when none is loaded, then copies the latest message's
	 * fields into it and zeroes the unread count. Text messages pass null, which clears the row's
	 * file field.
	 */
	private void updateConversation(MessageTable messageTable, String filepath) {
		if (mConversation == null) {
			mConversation = new ConversationTable();
			ConversationTableManager.getInstance().insertWithId(mConversation);
		}
		mConversation.setUnreadcount(0);
		mConversation.setRemoteavatar(messageTable.getRemoteavatar());
		mConversation.setRemoteid(messageTable.getRemoteid());
		mConversation.setRemotename(messageTable.getRemotename());
		mConversation.setSelfid(messageTable.getSelfid());
		mConversation.setTime(messageTable.getTime());
		mConversation.setType(messageTable.getType());
		mConversation.setFile(filepath);
		mConversation.setText(messageTable.getText());
		ConversationTableManager.getInstance().update(mConversation);
	}

	/**
	 * Voice is file type 2 and keeps its recording length. Pictures below use type 1 with an
	 * interval of 0.
	 */
	private void sendVoice(final String filepath, final long interval) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendFile(2, filepath, interval);
			}
		}).start();
		scrollToLastDelay();
	}

	private void sendPic(final String filepath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendFile(1, filepath, 0);
			}
		}).start();
		scrollToLastDelay();
	}
	/**
	 * @param type 文件类型：1图片 2语音
	 * @param filepath 文件地址
	 * @param interval 播放时长，只在语音文件里使用
	 */
	private void sendFile(int type, String filepath, long interval) {
		final MessageTable messageTable = new MessageTable();
		messageTable.setRemotename(mUserName);
		messageTable.setRemoteid(mUserId);
		messageTable.setType(type);
		messageTable.setRemoteavatar(mRemoteAvatar);// 设置聊天用户的头像String
		messageTable.setTime(DateUtil.getCurrentMS());
		messageTable.setSelfid(App.getApp().getUserInfo().getUserid());
		messageTable.setSelfname(App.getApp().getUserInfo().getNickName());
		messageTable.setSelfavatar(NetConfig.getAvatar(App.getApp().getUserInfo()));
		messageTable.setIssend(true);
		messageTable.setIsread(true);
		messageTable.setFile(filepath);
		messageTable.setInterval(interval);
		messageTable.setSuccess(true);
		// The stored file is the local path, not the uploaded URL, so playback and preview read
		// the local file.
		MessageTableManager.getInstance().insertWithId(messageTable);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mMessages.add(messageTable);
				mAdapter.notifyDataSetChanged();
			}
		});
		boolean success = sendFile(messageTable);// 设置是否发送成功
		messageTable.setSuccess(success);
		MessageTableManager.getInstance().update(messageTable);
		mAdapter.notifyDataSetChangedHandler();
		updateConversation(messageTable, filepath);
	}
	/**
	 * @param messageTable
	 * @return 是否成功
	 */
	private boolean sendFile(MessageTable messageTable) {
		// The file is uploaded first. If the upload yields null, no XMPP message is sent and false
		// is returned. The message has no body: a FileXML extension carries the type, the interval
		// and the URL returned by the upload.
		boolean success = false;
		UpLoadFileResponse response = upLoadFile(messageTable.getFile());
		if (response != null) {
			org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
			UserInfoXML userinfoextension = new UserInfoXML();
			userinfoextension.setAvatar(mAvatarUpdate);
			userinfoextension.setName(messageTable.getSelfname());
			// 为消息增加扩展，表明这条消息的扩展是表明了是哪个用户发送的
			message.addExtension(userinfoextension);

			FileXML fileextension = new FileXML();
			fileextension.setType(messageTable.getType());
			fileextension.setTime(messageTable.getInterval());
			fileextension.setFilename(response.getUrl());
			message.addExtension(fileextension);
			try {
				mChat.sendMessage(message);
				success = true;
			} catch (Exception e) {
			}
		}
		return success;
	}
	/**
	 * A blocking POST, since executePost returns the Response directly, so it must run off the
	 * main thread. It returns the parsed response only for api_code "200", and null when there is
	 * no response, the JSON fails to parse or the code is anything else.
	 */
	private UpLoadFileResponse upLoadFile(String filepath) {
		HttpUtils.RequestParam params = new HttpUtils.RequestParam();
		params.action("message_upload");
		params.add("token", App.getApp().getUserInfo().getToken());
		params.add("file", new File(filepath));
		Response response = HttpUtils.getInstance().executePost(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
		});
		if (response == null) {
			return null;
		}
		try {
			Gson gson = new Gson();
			UpLoadFileResponse uploadResponse = gson.fromJson(response.body().string(), UpLoadFileResponse.class);
			if (uploadResponse.getApi_code().equals("200")) {
				return uploadResponse;
			}
		} catch (Exception e) {
		}
		return null;

	}

	/**
	 * Position 0 always shows a time. Otherwise the gap is truncated to whole minutes and must
	 * exceed 15. For example, 990000 ms gives 16 minutes and the time is shown, while 959000 ms
	 * gives 15 and it is hidden.
	 */
	private boolean needShowTime(int postion) {
		if (postion == 0) {
			return true;
		}
		long last = mMessages.get(postion - 1).getTime();
		long self = mMessages.get(postion).getTime();
		long interval = Math.abs((self - last) / 1000 / 60);
		if (interval > 15) {
			return true;
		}
		return false;
	}

	/**
	 * Resends the stored row itself, so its id and time stay the same. Type 1 falls through to
	 * type 2, and both upload the file again. Any other type does nothing, and the conversation
	 * row is not touched on resend.
	 */
	private void resendMessage(final MessageTable message) {
		// 根据消息不同的类型对消息重新发送
		switch (message.getType()) {
		case 0:
			// 如果是文本消息，则重新发送该消息
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean success = sendText(message);
					message.setSuccess(success);
					MessageTableManager.getInstance().update(message);
					mAdapter.notifyDataSetChangedHandler();
				}
			}).start();

			break;
		case 1:
			// 如果是图片消息，则重新发送图片
		case 2:
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 如果是声音消息，则重新发送声音
					boolean success = sendFile(message);
					message.setSuccess(success);
					MessageTableManager.getInstance().update(message);
					mAdapter.notifyDataSetChangedHandler();
				}
			}).start();
			break;
		}
	}
	// 监听会话的创建，保存本地创建的会话
	private ChatManagerListener mChatManagerListener = new ChatManagerListener() {
		@Override
		public void chatCreated(Chat chat, final boolean createdLocally) {
			if (createdLocally) {
				mChat = chat;
			}
		}
	};
	
	/**
	 * Page size for each query. A startId of -1 means the newest page and a full reload; otherwise
	 * it is the id of the first shown message, which bounds the older page.
	 */
	private int pageNum = 15;
	private long startId = -1;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				rv_list.scrollToPositionWithOffset(mMessages.size() - 1, 0);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Zeroes the conversation's unread count and loads one page off the main thread, then merges
	 * the page into mMessages in onPostExecute on the main thread.
	 */
	private class QueryMessageTask extends AsyncTask<Void, Void, ArrayList<MessageTable>> {
		@Override
		protected ArrayList<MessageTable> doInBackground(Void... params) {
			mConversation = ConversationTableManager.getInstance().findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid());
			if (mConversation != null) {
				mConversation.setUnreadcount(0);
				ConversationTableManager.getInstance().update(mConversation);
			}
			ArrayList<MessageTable> messageTables = (ArrayList<MessageTable>) MessageTableManager.getInstance().findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid(), pageNum, startId);
			return messageTables;
		}

		@Override
		protected void onPostExecute(ArrayList<MessageTable> messageTables) {
			// A full reload clears the list and jumps to the end. An older page is prepended
			// without scrolling, so the user's position is not moved to the bottom.
			if (startId == -1) {
				mMessages.clear();
			}
			if (messageTables != null && messageTables.size() != 0) {
				mMessages.addAll(0, messageTables);
			}
			mAdapter.notifyDataSetChanged();
			if (startId == -1) {
				if (messageTables != null && messageTables.size() != 0) {
					rv_list.scrollToPositionWithOffset(mMessages.size() - 1, 0);
				}
			}
		}
	}

	// 一个Item的布局
	private class MessageHolder extends RecyclerView.ViewHolder{
		@LibRecInject(R.id.iv_avatar)
		private ImageView iv_avatar;
		@LibRecInject(R.id.tv_time)
		private TextView tv_time;
		@LibRecInject(R.id.iv_voice)
		private ImageView iv_voice;
		@LibRecInject(R.id.tv_interval)
		private TextView tv_interval;
		@LibRecInject(R.id.tv_text)
		private TextView tv_text;
		@LibRecInject(R.id.iv_pic)
		private ImageView iv_pic;
		@LibRecInject(R.id.v_resend)
		private View v_resend;
		@LibRecInject(R.id.iv_anim)
		private ImageView iv_anim;

		public MessageHolder(View itemView) {
			super(itemView);
		}

	}

	// item类型和设置界面的类型保持一致
	private class MessageAdapter extends BaseAdapter<MessageHolder, MessageTable> {
		private AnimationDrawable animationDrawable;
		public MessageAdapter(Context context, ArrayList<MessageTable> datas) {
			super(context, datas);
		}

		/**
		 * Received messages map to even view types and sent ones to odd: text 0/1, voice 2/3,
		 * picture 4/5. Any other message type gets 0, the left text layout. These numbers must
		 * match the cases in createItemView.
		 */
		@Override
		public int getItemViewType(int position) {
			int viewtype = 0;
			MessageTable messageTable = getItem(position);
			if (messageTable.issend()) {
				switch (messageTable.getType()) {
				case 0:// 文本消息
					viewtype = 1;
					break;
				case 1:// 图片消息
					viewtype = 5;
					break;
				case 2:// 语音消息
					viewtype = 3;
					break;

				default:
					break;
				}
			} else {
				switch (messageTable.getType()) {
				case 0:// 文本消息
					viewtype = 0;
					break;
				case 1:// 图片消息
					viewtype = 4;
					break;
				case 2:// 语音消息
					viewtype = 2;
					break;
				default:
					break;
				}
			}
			return viewtype;
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			View view = null;
			switch (viewType) {
			case 0:
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_text, parent, false);
				break;
			case 1:
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_text, parent, false);
				break;
			case 2:
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_voice, parent, false);
				break;
			case 3:
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_voice, parent, false);
				break;
			case 4:
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_pic, parent, false);
				break;
			case 5:// 右侧图片
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_pic, parent, false);
				break;
			}
			return view;
		}

		@Override
		protected MessageHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
			return new MessageHolder(itemView);
		}

		@Override
		protected void afterBindViewHolder(final MessageHolder holder, final int position) {
			final MessageTable message = getItem(position);
			
			// Each bind writes the latest nickname from queryUser back into the stored row
			// whenever it differs.
			if (!TextUtils.isEmpty(mUserName) && !message.getRemotename().equals(mUserName)) {
				message.setRemotename(mUserName);
				MessageTableManager.getInstance().update(message);
			}
			
			if (message.issend()) {
				ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, NetConfig.getAvatar(App.getApp().getUserInfo()));
			} else {
				// Falls back to an avatar URL built from the message's remote id with an empty
				// time until queryUser supplies mRemoteAvatar. A differing value is then saved
				// into the row.
				ImageUtil.showUrl(getContext(), holder.iv_avatar, 100, 100, TextUtils.isEmpty(mRemoteAvatar) ? NetConfig.getAvatar(message.getRemoteid(), "") : mRemoteAvatar);
				if (!TextUtils.isEmpty(mRemoteAvatar) && !mRemoteAvatar.equals(message.getRemoteavatar())) {
					message.setRemoteavatar(mRemoteAvatar);
					MessageTableManager.getInstance().update(message);
				}
			}

			switch (message.getType()) {
			case 0:
				holder.tv_text.setText(message.getText());
				break;
			case 1:
				ImageUtil.showFileCacheResult(getContext(), holder.iv_pic, message.getFile());
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), LargePhotoActivity.class);
						LargePhotoFragment.Imag imag = new LargePhotoFragment.Imag();
						imag.setLarge(message.getFile());
						intent.putExtra("photo", imag);
						getContext().startActivity(intent);
					}
				});
				break;
			case 2:
				// Milliseconds are truncated to whole seconds, so 2400 becomes 2".
				int interval = (int) (message.getInterval() / 1000);
				holder.tv_interval.setText(interval + "\"");
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only one playback animation is tracked for the whole adapter. Any
						// running one is stopped and reset to its first frame before this item's
						// drawable takes its place.
						if (animationDrawable != null) {
							animationDrawable.stop();
							animationDrawable.selectDrawable(0);
							holder.iv_anim.setVisibility(View.GONE);
							holder.iv_voice.setVisibility(View.VISIBLE);
						}
						animationDrawable = (AnimationDrawable) holder.iv_anim.getDrawable();
						// The shared player gets a new listener on each click, so its callbacks
						// drive the most recently clicked item.
						MediaPlayerUtil.getInstance().setListener(new MediaPlayerUtil.Listener() {
							@Override
							public void onStart() {
								if (holder.iv_anim != null) {
									holder.iv_anim.setVisibility(View.VISIBLE);
								}
								if (holder.iv_voice != null) {
									holder.iv_voice.setVisibility(View.GONE);
								}
								if (animationDrawable != null) {
									animationDrawable.start();
								}
							}
							@Override
							public void onFinish() {
								if (animationDrawable != null) {
									animationDrawable.stop();
									animationDrawable.selectDrawable(0);
									animationDrawable = null;
								}
								if (holder.iv_anim != null) {
									holder.iv_anim.setVisibility(View.GONE);
								}
								if (holder.iv_voice != null) {
									holder.iv_voice.setVisibility(View.VISIBLE);
								}
							}
							@Override
							public void onException() {
								if (animationDrawable != null) {
									animationDrawable.stop();
									animationDrawable.selectDrawable(0);
									animationDrawable = null;
								}
								if (holder.iv_anim != null) {
									holder.iv_anim.setVisibility(View.GONE);
								}
								if (holder.iv_voice != null) {
									holder.iv_voice.setVisibility(View.VISIBLE);
								}
							}
						});
						MediaPlayerUtil.getInstance().play(message.getFile());
					}
				});
				break;
			}

			// The resend marker is shown only for messages whose send failed.
			if (message.isSuccess()) {
				holder.v_resend.setVisibility(View.INVISIBLE);
			} else {
				holder.v_resend.setVisibility(View.VISIBLE);
			}
			holder.v_resend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resendMessage(message);
				}
			});

			// The time label stays INVISIBLE rather than GONE, so bubbles keep the same spacing
			// either way.
			if (needShowTime(position)) {
				holder.tv_time.setText(DateUtil.getFixedTime(message.getTime(), "MM-dd HH:mm"));
				holder.tv_time.setVisibility(View.VISIBLE);
			} else {
				holder.tv_time.setVisibility(View.INVISIBLE);
			}

		}

	}
	/**
	 * This runs on a background thread. The database is changed here, and the list change and the
	 * adapter refresh go through the handler.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onGetMessage(final MessageTable messageTable) {
		// Only messages from the current remote user are taken. Each one is marked read and the
		// unread count is zeroed, because it is shown right away.
		if (messageTable.getRemoteid().equals(mUserId)) {
			messageTable.setIsread(true);
			MessageTableManager.getInstance().update(messageTable);
			mConversation = ConversationTableManager.getInstance().findByRemoteAndSelf(mUserId, App.getApp().getUserInfo().getUserid());
			if (mConversation != null) {
				mConversation.setUnreadcount(0);
				ConversationTableManager.getInstance().update(mConversation);
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mMessages.add(messageTable);
					mAdapter.notifyDataSetChanged();
				}
			});
			scrollToLastDelay();
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFileReceived(FileReceiveEvent event) {
		// Rebinds every item; the event's contents are not read.
		mAdapter.notifyDataSetChanged();
	}
}
