/*
 * Runs a live broadcast screen: it opens an Android Camera, shows the preview through a
 * GLSurfaceView whose CameraSurfaceRenderer also feeds the static sVideoEncoder, and a microphone
 * thread pushes PCM buffers into that same encoder. The renderer posts MSG_SET_SURFACE_TEXTURE to
 * CameraHandler, which attaches its SurfaceTexture to mCamera on the main thread, so the camera
 * must already be open from onResume. After that, each new frame calls requestRender. Recording is
 * toggled by clickToggleRecording from a thread that sleeps 3 seconds after onCreate, and toggled
 * again in onDestroy. A chat connection opened on a background thread reports events to
 * mConnHandler, which packs them into string maps and posts them to msgHandler so the chat list
 * and heart animation change on the main thread.
 */
package com.bratetix.iuandroid.star258.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetix.Ultranet.UltraNetConnection;
import com.bratetix.iuandroid.star258.KTVActivity;
import com.bratetix.iuandroid.star258.MicroyPref;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.start258.camera.gles.Texture2dProgram;
import com.bratetix.microy.utils.ApiHandler;
import com.bratetix.model.ChatAdapter;
import com.bratetix.model.Resources;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import im.apollox.imageloader.PhotoLoader;
import im.apollox.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnLayoutChangeListener so that a large growth of the root view's bottom edge can be
 * read as the soft keyboard closing. Implements OnFrameAvailableListener so that each camera frame
 * triggers a GL redraw.
 */
@SuppressWarnings("deprecation")
public class CameraStreamingActivity extends Activity implements View.OnLayoutChangeListener, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "CameraStreamingActivity";

    /**
     * Main-thread handler that the renderer uses to hand over its SurfaceTexture, and that the
     * camera-switch button uses to reattach it.
     */
    private CameraHandler mCameraHandler;

    /**
     * Flipped only in clickToggleRecording. The audio thread's loop also reads it to decide when
     * to stop reading the microphone.
     */
    private boolean mRecordingEnabled;      //开始录制标志，true为正在录制
    /**
     * Set by openCamera from the preview size the camera parameters actually hold, then passed to
     * the renderer on the GL thread in onResume.
     */
    private int mCameraPreviewWidth, mCameraPreviewHeight;

    private GLSurfaceView mGLView;
    private CameraSurfaceRenderer mRenderer;

    private View mButtonView;
    private EditText mInputTextView;
    private Button mTorchBtn;
    private Button mBeautyBtn;
    private ListView mListView;
    private Button mSendBtn;
    private Button mShowChatBtn;

    private Button mCameraSwitchBtn;
    private View mInputView;
    private View mRootView;

    /**
     * Flipped on a worker thread by the torch button. It decides whether the next press turns the
     * flash on or off.
     */
    private boolean mIsTorchOn = false;
    /**
     * Read on the GL thread inside the queued runnable to pick the renderer filter mode and
     * encoder program.
     */
    private boolean mIsBeautyOn; //美颜标记， false为关闭

    /**
     * Null whenever no camera is held. openCamera throws if it is not null, so every reopen must
     * follow releaseCamera.
     */
    private Camera mCamera;
    private TextView mSatusTextView;
    private Context mContext;
    private PeriscopeLayout periscopeLayout;
    /**
     * Reassigned later in onCreate when the startshow request is built, so it ends up holding the
     * second client.
     */
    protected AsyncHttpClient mClient;


    /**
     * Camera preview thread and audio encoding thread share the same TextureMovieEncoder
     * object.
     */
    private static TextureMovieEncoder sVideoEncoder = new TextureMovieEncoder();

    /**
     * The thread that reads mMic. stopRecordingAudio joins it and then clears it.
     */
    private Thread audioRecordingThread = null;
    /**
     * Volatile because it also acts as the audio thread's stop signal: the loop exits once this no
     * longer refers to the recorder the thread captured.
     */
    private volatile AudioRecord mMic = null;
    private int framePeriod;
    /**
     * One shared array sized to the recorder's minimum buffer. Every read overwrites it before it
     * is handed to the encoder.
     */
    private byte[] audioBuffer;
    private int minBUfferSize;
    /**
     * 0 selects the front-facing camera and 1 the back-facing one, matching the facing checks in
     * openCamera.
     */
    private int cameraPosition = 0;

    private String mToken;
    private String mRoomnumber;
    private String mSelfId;
    private String mSelfName;
    private UltraNetConnection mConn;
    private ChatAdapter mAdapter;
    /**
     * Kept after the first attach so that a camera switch can point the new camera at the same
     * texture without waiting for the renderer.
     */
    private SurfaceTexture mSt;
    private Map<Integer, Integer> mSupportVideoQualities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so both branches run before any
        // content is set. API 11 and later get an overlay action bar, older versions no title.
        if (Build.VERSION.SDK_INT >= 11) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        mClient = new AsyncHttpClient();
        // The gift list is fetched only while Resources is uninitialized. mGiftListHandler fills
        // it, and gift messages later look up names there.
        if (!Resources.isInited()) {
            RequestParams params = new RequestParams();
            params.put("action", "all_gifts");
            mClient.get(ApiHandler.DOMAIN + "mobile/apis/index.php?u=100011&", params, mGiftListHandler);
        }
        // The room number from the intent builds the chat address, the stream path and every
        // room-scoped server call below.
        mRoomnumber = getIntent().getStringExtra("usernumber");

        mToken = MicroyPref.getToken(this);
        mSelfId = MicroyPref.getUserId(this);
        mSelfName = MicroyPref.getUserName(this);

        // super.onCreate runs after the window feature request and before setContentView, which
        // the feature request requires.
        super.onCreate(savedInstanceState);
        mContext = this;
        // Keeps the display awake for the whole broadcast.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_streaming);

        periscopeLayout = (PeriscopeLayout) findViewById(R.id.periscope);

        findViewById(R.id.live_room_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        mInputView = findViewById(R.id.layout_input_view);
        mRootView = findViewById(R.id.content);
        // Lets onLayoutChange see the root view's height change when the soft keyboard hides.
        mRootView.addOnLayoutChangeListener(this);

        // Created before the renderer because the renderer is constructed with it. The recording
        // flag is then seeded from the static encoder, which outlives this activity, so a toggle
        // flips from the encoder's real state.
        mCameraHandler = new CameraHandler(this);
        //初始值取编码器当前的录制状态
        mRecordingEnabled = sVideoEncoder.isRecording();

        mGLView = (GLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);
        // CameraSurfaceRenderer draws with OpenGL ES 2.0, so the EGL context is requested at that
        // version before setRenderer.
        mGLView.setEGLContextClientVersion(2);
        // The output path is MEDIA + "live/" + room + "stream" with no separator. Room "1234"
        // gives ".../live/1234stream".
        mRenderer = new CameraSurfaceRenderer(mCameraHandler, sVideoEncoder, null, ApiHandler.MEDIA + "live/" + mRoomnumber + "stream");
        // With render-on-demand mode set next, a frame is drawn only when onFrameAvailable calls
        // requestRender.
        mGLView.setRenderer(mRenderer);
        //设置Render显示模式RENDERMODE_WHEN_DIRTY 按需刷新
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mButtonView = findViewById(R.id.camera_button_holder);
        mInputTextView = (EditText) findViewById(R.id.live_room_input);
        mSatusTextView = (TextView) findViewById(R.id.streamingStatus);
        mTorchBtn = (Button) findViewById(R.id.btn_flash);
        mBeautyBtn = (Button) findViewById(R.id.btn_beautify);
        mShowChatBtn = (Button) findViewById(R.id.btn_showcomment);
        mCameraSwitchBtn = (Button) findViewById(R.id.btn_switchcamera);

        // Tapping the background hides the keyboard and swaps the input bar back for the button
        // row.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) CameraStreamingActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mInputView.setVisibility(View.GONE);
                mButtonView.setVisibility(View.VISIBLE);
            }
        });

        // The field is made focusable and focused before showSoftInput, because the input method
        // only opens for a view that holds focus.
        mShowChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputView.setVisibility(View.VISIBLE);
                mButtonView.setVisibility(View.GONE);
                mInputTextView.setFocusable(true);
                mInputTextView.setFocusableInTouchMode(true);
                mInputTextView.requestFocus();

                InputMethodManager inputManager = (InputMethodManager) mInputTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mInputTextView, 0);
            }
        });

        mTorchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flip and the camera parameter change run on a new worker thread. The
                // button state is then pushed back to the UI thread through setTorchEnabled,
                // because views may only be touched there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsTorchOn) {
                            mIsTorchOn = true;
                            turnLightOn();
                        } else {
                            mIsTorchOn = false;
                            turnLightOff();
                        }
                        setTorchEnabled(mIsTorchOn);
                    }
                }).start();
            }
        });

        mBeautyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips on the UI thread. The queued runnable reads it later on the GL
                // thread, where the renderer and encoder can change shader programs with the GL
                // context current.
                mIsBeautyOn = !mIsBeautyOn;
                mBeautyBtn.setPressed(mIsBeautyOn);
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Mode 1 pairs with the TEXTURE_EXT_BW program and mode 0 with
                        // TEXTURE_EXT, so the preview and the encoded stream use the same filter.
                        if (mIsBeautyOn) {
                            mRenderer.changeFilterMode(1);
                            sVideoEncoder.changeProgram(Texture2dProgram.ProgramType.TEXTURE_EXT_BW);
                        } else {
                            mRenderer.changeFilterMode(0);
                            sVideoEncoder.changeProgram(Texture2dProgram.ProgramType.TEXTURE_EXT);
                        }
                    }
                });
            }
        });

        mCameraSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old camera must be released first, because openCamera throws while mCamera
                // is still set.
                releaseCamera();
                if (cameraPosition == 0) {
                    cameraPosition = 1;
                } else {
                    cameraPosition = 0;
                }
                openCamera(1280, 720, cameraPosition);
                // The torch button is shown only for the back camera (position 1), the same rule
                // openCamera applies.
                if (cameraPosition == 0) {
                    mTorchBtn.setVisibility(View.GONE);
                } else {
                    mTorchBtn.setVisibility(View.VISIBLE);
                }
                // MSG_SWITCHCAMERA makes CameraHandler point the new camera at the saved mSt and
                // start its preview, since the renderer's texture outlives the camera.
                mCameraHandler.sendMessage(mCameraHandler.obtainMessage(CameraHandler.MSG_SWITCHCAMERA));
            }
        });
        mConn = new UltraNetConnection();

        // The connection is set up off the main thread. The callback object is registered before
        // connect so that events arriving during the connect have a target.
        new Thread() {
            @Override
            public void run() {
                mConn.client(mConnHandler);
                mConn.connect(ApiHandler.CHAT_ADDR + mRoomnumber, mSelfName,
                        mToken, mRoomnumber, mSelfId);
            }
        }.start();

        mAdapter = new ChatAdapter(mContext);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
                // An id of -1 is ignored. Any other id is used directly as the adapter position to
                // fetch the tapped message.
                if (id != -1) {
                    int realPosition = (int) id;
                    ChatAdapter.MsgEntity msg = (ChatAdapter.MsgEntity) mAdapter.getItem(realPosition);
                    // The tapped sender is stored in optUserid and optNickname, which the popup's
                    // moderation buttons read later.
                    optUserid = msg.userid;
                    optNickname = msg.nickname;
                    showUserInfo();
                }
            }
        });

        // start recording after a short delay
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread sleeps 3 seconds and then toggles recording. Because the flag was
                // seeded from the encoder, an idle encoder gets turned on here.
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                clickToggleRecording();
            }
        }).start();
        // Asks the server to start the show with the user's token. mNullHandler discards the
        // reply.
        mClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "startshow");
        params.put("token", MicroyPref.getToken(this));
        mClient.get(ApiHandler.DOMAIN + "mobile/apis/index.php?u=100011&", params, mNullHandler);

        mUserinfoView = this.getLayoutInflater().inflate(R.layout.chat_user_menu_camera, null);
        // One popup is built here and reused by every showUserInfo call. The constructor's last
        // argument makes it focusable.
        userinfoWindow = new PopupWindow(mUserinfoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        userinfoWindow.setTouchable(true);
        userinfoWindow.setFocusable(true);
        userinfoWindow.setOutsideTouchable(true);
        // A transparent background drawable is set together with outside touch so that a tap
        // outside the popup dismisses it.
        ColorDrawable dw = new ColorDrawable(0);
        userinfoWindow.setBackgroundDrawable(dw);
        userinfoWindow.setAnimationStyle(R.style.popwin_pop_anim_style);
        userinfoWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity, undoing the 0.7 dim that showUserInfo applies.
                WindowManager.LayoutParams lp = CameraStreamingActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                CameraStreamingActivity.this.getWindow().setAttributes(lp);
            }
        });
        // Each moderation button sends its command with the room number and the selected
        // optUserid, then closes the popup.
        mUserinfoView.findViewById(R.id.shut_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConn.call("switchChat", null, mRoomnumber, optUserid);
                userinfoWindow.dismiss();
            }
        });
        mUserinfoView.findViewById(R.id.kick_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConn.call("kickOut", null, mRoomnumber, optUserid);
                userinfoWindow.dismiss();
            }
        });
        mUserinfoView.findViewById(R.id.block_ip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConn.call("blockIP", null, mRoomnumber, optUserid);
                userinfoWindow.dismiss();
            }
        });
    }

    /**
     * Returns arr[index], or "" when the index is out of range or the element is null. For
     * example, "12".split("-") gives ["12"], so part(that, 1) is "".
     */
    private static String part(String[] arr, int index) {
        return index >= 0 && index < arr.length && arr[index] != null ? arr[index] : "";
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so all of
     * those yield the fallback. "abc" with fallback 0 gives 0.
     */
    private static int parseIntOr(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private View mUserinfoView = null;
    private PopupWindow userinfoWindow = null;
    private String optNickname;
    private int optUserid;

    /**
     * The avatar, name and width are refreshed on every call, but dimming and showing happen only
     * when the popup is not already visible. The y offset is measured from the bottom: half of
     * Utils.getHeight() minus half of 240dp plus 20dp. With a height of 1920 and 3px per dp, that
     * is 960 - 360 + 60 = 660.
     */
    public void showUserInfo() {
        PhotoLoader.getIntance().bind(ApiHandler.getAvatar(String.valueOf(optUserid)), mUserinfoView.findViewById(R.id.user_head_portrait));

        TextView nickname = (TextView) mUserinfoView.findViewById(R.id.name);
        nickname.setText(optNickname);
        userinfoWindow.setWidth(Utils.dp2px(242));
        if (!userinfoWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            userinfoWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, Utils.getHeight() / 2 - Utils.dp2px(240) / 2 + Utils.dp2px(20));
        }
    }

    private void sendMessage() {
        // The keyboard is hidden and the button row restored before validation, so an empty
        // message still closes the input bar.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
        mInputView.setVisibility(View.GONE);
        mButtonView.setVisibility(View.VISIBLE);
        String content = mInputTextView.getText().toString().trim();
        // Text is trimmed first, so whitespace-only input counts as empty, shows a toast and sends
        // nothing.
        if (TextUtils.isEmpty(content)) {
            showToast("消息内容不能为空！");
        } else {
            KTVActivity.ChatUser user = new KTVActivity.ChatUser("所有人", "0");
            mInputTextView.setText(null);
            // The input is cleared before sending. A public message goes out to the ChatUser built
            // just above.
            sendMessage(content, user.mUserId, user.mUserName, false);
        }
    }

    /**
     * Public messages address "id-name" unless the name equals the allpeople string, which becomes
     * "ALL". toId "7" with toName "Bob" gives "7-Bob". Private messages send the raw id to
     * sendPrivateMessage.
     */
    private void sendMessage(String content, String toId, String toName, boolean isPrivate) {
        if (!isPrivate) {

            String msgTo = toId + "-" + toName;

            if (toName.equals(getString(R.string.allpeople))) {
                msgTo = "ALL";
            }
            mConn.call("sendMessage", null, msgTo, content);
        } else {
            mConn.call("sendPrivateMessage", null, toId, content);
        }
    }

    private void turnLightOn() {
        // Needs an open mCamera. FLASH_MODE_TORCH keeps the flash lit continuously rather than
        // firing once.
        Camera.Parameters parameter = mCamera.getParameters();
        parameter.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(parameter);
    }

    private void turnLightOff() {
        Camera.Parameters parameter = mCamera.getParameters();
        parameter.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF); //Turn off
        mCamera.setParameters(parameter);
    }

    public final void showToast(int res) {
        showToast(getString(res));
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // The recording flag flips; if recording is active, this stops audio capture and tells the
        // renderer to stop encoding.
        clickToggleRecording();
        Log.d(TAG, "onDestroy");
        // Any exception from the renderer stop, connection close or audio stop is swallowed, so
        // invalidateHandler and super.onDestroy still run.
        try {
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRenderer.stopOutside();
                }
            });
            mConn.close();
            stopRecordingAudio();
        } catch (Exception e) {

        }
        // Clears the weak reference so that camera messages still queued after destruction are
        // dropped in handleMessage.
        mCameraHandler.invalidateHandler();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // The camera is released before the GL view pauses. notifyPausing is queued on the GL
        // thread so the renderer cleans up with its own context.
        releaseCamera();
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Tell the renderer that it's about to be paused so it can clean up.
                mRenderer.notifyPausing();
            }
        });
        mGLView.onPause();
        Log.d(TAG, "onPause complete");
    }


    /**
     * Converts the Surface rotation constants into degrees. Any other value falls through to 0.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    private void releaseCamera() {
        // Does nothing when no camera is held, so repeated calls from onPause and the switch
        // button are harmless. Clearing the field lets openCamera run again.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            Log.d(TAG, "releaseCamera -- done");
        }
    }

    private void startRecordingAudio() {
        // A recorder is built only when mMic is null, which is the case at first start and after
        // every stopRecordingAudio. The format is 44100 Hz stereo 16-bit PCM with the platform's
        // minimum buffer size.
        if (mMic == null) {
            /* Audio */
            int sampleAudioRateInHz = 44100;
            minBUfferSize = AudioRecord.getMinBufferSize(sampleAudioRateInHz, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

            /* Audio data */
            audioBuffer = new byte[minBUfferSize];
            mMic = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleAudioRateInHz, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBUfferSize);
        }

        mMic.startRecording();
        // The thread captures this recorder in a local. Its loop ends when recording is disabled
        // or when stopRecordingAudio replaces mMic, so a stale thread never reads from a newer
        // recorder.
        final AudioRecord mic = mMic;
        audioRecordingThread = new Thread(new Runnable() {
            public void run() {
                Log.d("CCC", "mRecordingEnabled=" + mRecordingEnabled);
                while (mRecordingEnabled && mMic == mic) {
                    // read blocks until samples arrive, which paces the loop to the microphone.
                    // The same array then goes to the encoder on every pass.
                    mic.read(audioBuffer, 0, audioBuffer.length);
                    sVideoEncoder.handleUpdateAudioBuffer(audioBuffer);
                }
            }
        }, "AudioRecorder Thread");
        audioRecordingThread.start();
    }

    private void stopRecordingAudio() {
        Log.d("CCC", "stopRecordingAudio=" + mRecordingEnabled);
        if (mMic != null) {
            // mMic is nulled first so the reader loop's condition fails, then the thread is
            // joined. Only after that is the recorder stopped and released, so nothing reads from
            // a released AudioRecord.
            AudioRecord mic = mMic;
            mMic = null;
            if (audioRecordingThread != null) {
                try {
                    audioRecordingThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that join cleared, then continues with the
                    // teardown anyway.
                    Thread.currentThread().interrupt();
                }
            }
            mic.stop();
            mic.release();
            audioRecordingThread = null;
        }
    }

    /**
     * Toggles recording: notifies the renderer and starts or stops audio capture.
     */
    public void clickToggleRecording() {
        // The flag flips on the caller's thread, which may be the delayed start thread. The queued
        // runnable reads the flag again when it runs on the GL thread.
        mRecordingEnabled = !mRecordingEnabled;
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // notify the renderer that we want to change the encoder's state
                mRenderer.changeRecordingState(mRecordingEnabled);
            }
        });
        if (mRecordingEnabled) {
            startRecordingAudio();
        } else {
            stopRecordingAudio();
        }
    }

    /**
     * Connects the SurfaceTexture to the Camera preview output, and starts the preview.
     * <p>
     * 连接纹理对象到相机预览输出，以及Camera 图片输出
     */
    private void handleSetSurfaceTexture(SurfaceTexture st) {
        // The listener is registered before the preview starts so the first frame already triggers
        // a redraw. The texture is stored for later camera switches.
        st.setOnFrameAvailableListener(this);
        try {
            mCamera.setPreviewTexture(st);
        } catch (IOException ioe) {
            // Attaching the preview can throw IOException. It is rethrown unchecked, which ends
            // the main-thread message handling.
            throw new RuntimeException(ioe);
        }
        mCamera.startPreview();
        mSt = st;
    }

    /**
     * Reattaches the texture saved by handleSetSurfaceTexture, so it needs that message to have
     * been handled first and a newly opened mCamera.
     */
    private void handleSetSurfaceTextureExist() {
        try {
            mCamera.setPreviewTexture(mSt);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
        mCamera.startPreview();
    }

    @Override   // SurfaceTexture.OnFrameAvailableListener; could be called on arbitrary thread
    public void onFrameAvailable(SurfaceTexture st) {
        // In render-on-demand mode this is the only trigger for drawing camera frames.
        // requestRender may be called from any thread.
        mGLView.requestRender();
    }

    /**
     * Opens a camera, and attempts to establish preview mode at the specified width and height.
     * <p>
     * 开启camera
     * 设置预览大小
     */
    private void openCamera(int desiredWidth, int desiredHeight, int frontOrBack) {
        // Refuses to open a second camera; callers release first.
        if (mCamera != null) {
            throw new RuntimeException("camera already initialized");
        }
        if (frontOrBack == 0) {
            mTorchBtn.setVisibility(View.GONE);
        } else {
            mTorchBtn.setVisibility(View.VISIBLE);
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Find the camera facing the requested side: 0 is front, 1 is back.
        int numCameras = Camera.getNumberOfCameras();
        // The loop opens the first camera whose facing matches the requested side. The display
        // rotation is folded into the preview orientation.
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            int degrees = getDisplayRotation(this);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontOrBack == 0) {
                // Front cameras are mirrored, so the sum is negated. Sensor orientation 270 at
                // rotation 0 gives 270, then (360 - 270) % 360 = 90.
                int result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
                mCamera = Camera.open(i);
                mCamera.setDisplayOrientation(result);
                break;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && frontOrBack == 1) {
                // Back cameras subtract the rotation. Orientation 90 at display rotation 90 gives
                // (90 - 90 + 360) % 360 = 0.
                int result = (info.orientation - degrees + 360) % 360;
                mCamera = Camera.open(i);
                mCamera.setDisplayOrientation(result);
                break;
            }
        }
        // When no camera matches the requested side, Camera.open() opens the first back-facing
        // camera.
        if (mCamera == null) {
            Log.d(TAG, "No front-facing camera found; opening default");
            mCamera = Camera.open();    // opens first back-facing camera
        }
        if (mCamera == null) {
            throw new RuntimeException("Unable to open camera");
        }
        Camera.Parameters parms = mCamera.getParameters();
        // Asks CameraUtils to pick a preview size for the requested 1280x720 on these parameters
        // before they are applied.
        CameraUtils.choosePreviewSize(parms, desiredWidth, desiredHeight);
        // Give the camera a hint that we're recording video.  This can have a big
        // impact on frame rate.
        parms.setRecordingHint(true);
        // leave the frame rate set to default
        int[] fpsRange = new int[2];
        parms.getPreviewFpsRange(fpsRange);
        int fps = fpsRange[0];
        if (fpsRange[0] > 30) {
            fps = fpsRange[1];
        }
        // Parameters are applied first, and the preview size is then read back from them, so the
        // stored width and height are what the camera was set to rather than the request.
        mCamera.setParameters(parms);
        Camera.Size mCameraPreviewSize = parms.getPreviewSize();
        mCameraPreviewWidth = mCameraPreviewSize.width;
        mCameraPreviewHeight = mCameraPreviewSize.height;
    }

    //处理handler消息
    final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, since the handler is created during activity construction.
            // msg.obj is always the string map built by mConnHandler, and what selects the event
            // kind.
            @SuppressWarnings("unchecked")
            HashMap<String, String> data = (HashMap<String, String>) msg.obj;
            switch (msg.what) {
                // Code 12 comes from kickbackResult and only adds a floating heart; its data is
                // not read.
                case 12:
                    periscopeLayout.addHeart();
                    break;
                // The sender id falls back to 0 when it is not numeric. nameLength records how
                // many leading characters of mMessage are the sender's name.
                case 0:
                    // 普通消息
                    String fromid = data.get("fromid");
                    String fromname = data.get("fromname");
                    String toname = data.get("toname");
                    String toid = data.get("toid");
                    String content = data.get("content");
                    ChatAdapter.MsgEntity msg1 = new ChatAdapter.MsgEntity();
                    msg1.mAvatar = "";
                    msg1.userid = parseIntOr(fromid, 0);
                    msg1.nickname = fromname;
                    msg1.dw = R.drawable.chat_commnet_bg1;
                    msg1.mMessage = fromname + " " + content;
                    msg1.mMsgType = 1;
                    msg1.nameLength = fromname.length();
                    mAdapter.add(msg1);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getBottom());
                    break;
                // A private message is laid out like a public one but carries no recipient.
                case 1:
                    // 私聊消息
                    String fromid2 = data.get("fromid");
                    String fromname2 = data.get("fromname");
                    String content2 = data.get("content");
                    ChatAdapter.MsgEntity msg2 = new ChatAdapter.MsgEntity();
                    msg2.userid = parseIntOr(fromid2, 0);
                    msg2.nickname = fromname2;
                    msg2.mAvatar = "";
                    msg2.mMessage = fromname2 + " " + content2;
                    msg2.mMsgType = 1;
                    msg2.nameLength = fromname2.length();
                    msg2.dw = R.drawable.chat_commnet_bg1;
                    mAdapter.add(msg2);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getBottom());
                    break;
                // Only carstatus "show" is handled. Any other status returns early, which skips
                // super.handleMessage.
                case 2:
                    // Welcome to room
                    String state = data.get("carstatus");
                    if (state.equals("show")) {
                        String name = data.get("name");
                        // A 19-character name beginning with "Guest_" is rewritten to the guest
                        // label plus its last 5 characters, and such names get no chat entry.
                        // Every other name gets an entry ending in the enter text.
                        if (name.length() == 19) {
                            if (name.substring(0, 6).equals("Guest_")) {
                                name = getString(R.string.guest)
                                        + name.substring(name.length() - 5,
                                        name.length());
                            }
                        } else {
                            ChatAdapter.MsgEntity msg_enter = new ChatAdapter.MsgEntity();
                            msg_enter.userid = parseIntOr(data.get("userid"), 0);
                            msg_enter.nickname = name;
                            msg_enter.mAvatar = "";
                            msg_enter.mMessage = name + " 进入";
                            msg_enter.mMsgType = 1;
                            msg_enter.nameLength = name.length();
                            msg_enter.dw = R.drawable.comment_chat_gift0_bg;
                            mAdapter.add(msg_enter);
                            mAdapter.notifyDataSetChanged();
                            mListView.setSelection(mListView.getBottom());
                        }
                        String carname = data.get("carname");
                        String carinfo = "";
                        String carid;
                        String userid = data.get("userid");
                        String usernumber = data.get("usernumber");
                        String gender = data.get("gender");
                        String birth = data.get("birth");
                        String richlevel = data.get("richlevel");
                        if (!carname.equals("")) {
                            carid = data.get("carid");
                            carinfo = getString(R.string.bycar) + carname;
                        }
                        String welcomeStr = String.format(
                                getString(R.string.welcome_format), userid,
                                name, carinfo);
                        String scriptCall = String.format(
                                "addPeople('%s','%s','%s','%s','%s','%s')",
                                usernumber, userid, name, gender, birth,
                                richlevel);
                        if (mSelfId.equals(userid)) {
                            RequestParams params = new RequestParams();
                            params.put("action", "getuserlist");
                            params.put("roomnumber", mRoomnumber);
                        }
                    } else {
                        return;
                    }
                    break;
                case 4:
                    String r = data.get("r");
                    break;
                // User ids arrive as "id-name" and only the part before the first dash is kept:
                // "15-Tom" gives "15". Non-numeric gift ids and counts fall back to 0.
                case 5:
                    // Send gift
                    int giftid = parseIntOr(data.get("giftid"), 0);
                    int giftnum = parseIntOr(data.get("giftnum"), 0);
                    String toUserid = part(data.get("toUserid").split("-"), 0);
                    String toUsername = data.get("toUsername");
                    String fromUserid = part(data.get("fromUserid").split("-"), 0);
                    String fromUsername = data.get("fromUsername");
                    // The gift name comes from the gift table that mGiftListHandler loaded in
                    // onCreate.
                    String giftname = Resources.getGiftById(String.valueOf(giftid)).mName;
                    String giftimg = data.get("giftimg");
                    String giftflash = data.get("giftflash");
                    String giftcate = data.get("giftcate");
                    if (!giftflash.equals("tietiao")) {
                        String giftStr = String.format(
                                getString(R.string.gift_format), fromUserid,
                                fromUsername, toUserid, toUsername, giftnum,
                                ApiHandler.DOMAIN, giftimg);
                    }
                    if (giftid == 4) {
                        RequestParams params3 = new RequestParams();
                        params3.put("action", "get_room_info");
                        params3.put("roomnumber", mRoomnumber);
                        params3.put("token", mToken);
                        params3.put("rand", String
                                .valueOf((int) (Math.random() * 10992 + 8)));
                    } else if (giftflash.equals("")
                            || giftflash.equals("tietiao")) {
                        if (giftnum == 50 || giftnum == 99 || giftnum == 100
                                || giftnum == 300 || giftnum == 520
                                || giftnum == 999 || giftnum == 1314) {
                        }
                    } else {
                    }

                    if (mSelfId.equals(fromUserid)) {
                        RequestParams p = new RequestParams();
                        p.put("action", "getuserinfo");
                        p.put("userid", mSelfId);
                        p.put("token", mToken);
                    }
                    // The chat line joins the sender, the count and the gift name, with nameLength
                    // marking the sender part.
                    ChatAdapter.MsgEntity msg_gift = new ChatAdapter.MsgEntity();
                    msg_gift.userid = parseIntOr(fromUserid, 0);
                    msg_gift.nickname = fromUsername;
                    msg_gift.mAvatar = "";
                    msg_gift.mMessage = fromUsername + " 送" + giftnum + "个 "
                            + giftname;
                    msg_gift.mMsgType = 1;
                    msg_gift.nameLength = fromUsername.length();
                    msg_gift.dw = R.drawable.comment_chat_gift4_bg;
                    mAdapter.add(msg_gift);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getBottom());
                    break;
                // A server alert has no sender, so userid and nameLength are both 0.
                case 6:
                    // 提示信息
                    String content3 = data.get("content");
                    ChatAdapter.MsgEntity msg_alert = new ChatAdapter.MsgEntity();
                    msg_alert.userid = 0;
                    msg_alert.mAvatar = "";
                    msg_alert.mMessage = content3;
                    msg_alert.mMsgType = 1;
                    msg_alert.nameLength = 0;
                    msg_alert.dw = R.drawable.comment_chat_gift1_bg;
                    mAdapter.add(msg_alert);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getBottom());
                    break;
                case 8:
                    JSONObject jsonObject2 = new JSONObject();
                    try {
                        jsonObject2.put("text", Utils.unescape(data.get("msg")));
                        jsonObject2.put("R", 200);
                        jsonObject2.put("G", 200);
                        jsonObject2.put("B", 200);
                        jsonObject2.put("posY",
                                (int) (800 + Math.random() * 300));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 11:
                    String fromUserid1 = part(data.get("fromUserid").split("-"), 0);
                    String fromUsername1 = data.get("fromUsername");
                    String mDGGStr = String.format(
                            getString(R.string.song_format), fromUserid1,
                            fromUsername1);
                    break;
                default:
                    break;
            }
            // Every case except a non-show welcome reaches this call.
            super.handleMessage(msg);
        }
    };

    /**
     * Reopens the camera and resumes the preview.
     */
    @Override
    protected void onResume() {
        // The camera opens here, before the GL view resumes. handleSetSurfaceTexture runs later on
        // the main thread when the renderer posts its texture, and by then mCamera is set.
        Log.d(TAG, "onResume -- acquiring camera");
        super.onResume();
        openCamera(1280, 720, cameraPosition); // updates mCameraPreviewWidth/Height

        //Update the AspectFrameLayout
        AspectFrameLayout layout = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
        layout.setAspectRatio(0);

        mGLView.onResume();
        // The preview size is queued to the GL thread so the renderer reads it on its own thread
        // after the camera has chosen it.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.setCameraPreviewSize(mCameraPreviewWidth, mCameraPreviewHeight);
            }
        });
        Log.d(TAG, "onResume complete: " + this);
    }

    /**
     * Handles camera messages: attaching a new SurfaceTexture, or reattaching the
     * existing one after switching cameras.
     */
    static class CameraHandler extends Handler {
        /**
         * Message codes: 0 carries a new SurfaceTexture in obj, 1 reattaches the saved one after a
         * camera switch.
         */
        public static final int MSG_SET_SURFACE_TEXTURE = 0;
        public static final int MSG_SWITCHCAMERA = 1;

        // Weak reference to the Activity; only access this from the UI thread.
        private WeakReference<CameraStreamingActivity> mWeakActivity;

        public CameraHandler(CameraStreamingActivity activity) {
            // A weak reference so that pending messages do not keep a destroyed activity alive.
            mWeakActivity = new WeakReference<CameraStreamingActivity>(activity);
        }

        /**
         * Drop the reference to the activity.  Useful as a paranoid measure to ensure that
         * attempts to access a stale Activity through a handler are caught.
         */
        public void invalidateHandler() {
            mWeakActivity.clear();
        }

        @Override  // runs on UI thread
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Log.d(TAG, "CameraHandler [" + this + "]: what=" + what);

            // A cleared or collected reference drops the message. Unknown codes throw.
            CameraStreamingActivity activity = mWeakActivity.get();
            if (activity == null) {
                Log.w(TAG, "CameraHandler.handleMessage: activity is null");
                return;
            }

            switch (what) {
                case MSG_SET_SURFACE_TEXTURE:
                    activity.handleSetSurfaceTexture((SurfaceTexture) inputMessage.obj);
                    break;
                case MSG_SWITCHCAMERA:
                    activity.handleSetSurfaceTextureExist();
                    break;
                default:
                    throw new RuntimeException("unknown msg " + what);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Log.i(TAG, "view!!!!:" + oldBottom + "," + bottom);
        // A bottom edge that grows by more than 100 px is read as the keyboard closing. Going from
        // 1200 to 1920 gives 720, so the buttons return.
        if (bottom - oldBottom > 100) {
            //软键盘收起
            mButtonView.setVisibility(View.VISIBLE);
            mInputView.setVisibility(View.GONE);
        }
    }

    private void setTorchEnabled(final boolean enabled) {
        // Called from the torch worker thread, so the button update is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTorchBtn.setPressed(enabled);
            }
        });
    }

    private AsyncHttpResponseHandler mNullHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String result) {
        }
    };

    private AsyncHttpResponseHandler mGiftListHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String result) {
            try {
                // Fills the shared gift table that gift messages read. A JSON error is only
                // printed.
                Resources.InitGift(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handed to the chat connection in onCreate. Each callback turns its arguments into a HashMap
     * and posts it to msgHandler with a what code. kickOut and blockIP instead toast and finish
     * directly.
     */
    private Object mConnHandler = new Object() {

        public void kickbackResult(String cmd) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("name", cmd);
            // Code 12 only triggers a heart animation, so the map content is not used there.
            msgHandler.obtainMessage(12, data).sendToTarget();
        };

        public void welcome(String name, String result) {
            // result is parsed as JSON with userinfo and car objects. Gender and birth are fixed
            // to "1" and "0", and the car's state becomes carstatus, which msgHandler checks for
            // "show".
            JSONObject response = ApiHandler.parse(result);
            JSONObject info = ApiHandler.parseJson(response, "userinfo");
            JSONObject car = ApiHandler.parseJson(response, "car");
            String wUserid = ApiHandler.parseString(info, "userid");
            String wUsernumber = ApiHandler.parseString(info, "usernumber");
            int wRichlevel = ApiHandler.parseInt(info, "richlevel");
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("name", name);
            data.put("usernumber", wUsernumber);
            data.put("userid", wUserid);
            data.put("richlevel", String.valueOf(wRichlevel));
            data.put("gender", "1");
            data.put("birth", "0");
            data.put("carid", ApiHandler.parseString(car, "giftid"));
            data.put("carname", ApiHandler.parseString(car, "giftname"));
            data.put("carimg", ApiHandler.parseString(car, "giftimage"));
            data.put("carstatus", ApiHandler.parseString(car, "state"));

            msgHandler.obtainMessage(2, data).sendToTarget();

        };

        public void bye(String userid, String usernumber) {
            // Posts the leaving user's id and number with code 3.
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("userid", userid);
            data.put("usernumber", usernumber);
            msgHandler.obtainMessage(3, data).sendToTarget();
        };

        public void sendGiftFail(String r) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("r", r);
            msgHandler.obtainMessage(4, data).sendToTarget();
        };

        // The regex ",\\|" splits on a comma followed by a pipe: "a,|b" gives ["a", "b"]. HBF maps
        // to who and hbid with code 9, HBQ to who and money with code 10, and other commands are
        // ignored.
        public void userInfoUpdate(String cmd, String info) {
            if (cmd.equals("HBF")) {
                String[] tmp = info.split(",\\|");
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("who", part(tmp, 0));
                data.put("hbid", part(tmp, 1));
                msgHandler.obtainMessage(9, data).sendToTarget();
            } else if (cmd.equals("HBQ")) {
                String[] tmp = info.split(",\\|");
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("who", part(tmp, 0));
                data.put("money", part(tmp, 1));
                msgHandler.obtainMessage(10, data).sendToTarget();
            }

        };

        public void sendGiftResult(String r) {
            // The first field's first 3 characters are the command and the rest is a count. A
            // first field shorter than 3 characters drops the message. "SGG1,|img,|5" gives
            // command SGG and count "1".
            String[] arr = r.split(",\\|");
            String head = part(arr, 0);
            if (head.length() < 3) {
                return;
            }
            String command = head.substring(0, 3);
            String count = head.substring(3);
            // SFM, SAN and FLY all forward field 1 as scrolling text with code 8.
            if (command.equals("SFM")) {
                String msg = part(arr, 1);
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("msg", msg);
                msgHandler.obtainMessage(8, data).sendToTarget();
            } else if (command.equals("SAN")) {
                String msg = part(arr, 1);
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("msg", msg);
                msgHandler.obtainMessage(8, data).sendToTarget();
            } else if (command.equals("SKK")) {

            } else if (command.equals("DGG")) {
                // DGG takes sender id and name from fields 5 and 6 and posts code 11.
                String fromUserid = part(arr, 5);
                String fromUsername = part(arr, 6);
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("fromUserid", fromUserid);
                data.put("fromUsername", fromUsername);
                msgHandler.obtainMessage(11, data).sendToTarget();
            } else if (command.equals("END")) {

            } else if (command.equals("FLY")) {
                HashMap<String, String> data = new HashMap<String, String>();
                String msg = part(arr, 1);
                data.put("msg", msg);
                msgHandler.obtainMessage(8, data).sendToTarget();
            } else if (command.equals("SGG")) {
                // 礼物赠送
                String giftnum = part(arr, 2);
                String giftimg = part(arr, 1);

                String giftid = part(arr, 8);
                String toUserid = part(arr, 3);
                String toUsername = part(arr, 4);
                String fromUserid = part(arr, 5);
                String fromUsername = part(arr, 6);
                String giftcate = part(arr, 10);
                String giftflash = part(arr, 9);
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("giftid", String.valueOf(giftid));
                data.put("giftnum", String.valueOf(giftnum));
                data.put("toUserid", toUserid);
                data.put("toUsername", toUsername);
                data.put("fromUserid", fromUserid);
                data.put("fromUsername", fromUsername);
                data.put("giftimg", giftimg);
                data.put("giftcate", giftcate);
                data.put("giftflash", giftflash);
                msgHandler.obtainMessage(5, data).sendToTarget();
            }
        };

        public void switchChat() {

        };

        public void announce(String r) {
            // Uses the same header rule as sendGiftResult, then shows field 2 and field 1 joined
            // by a colon: "ANN,|hello,|Tom" gives "Tom:hello".
            String[] arr = r.split(",\\|");
            String head = part(arr, 0);
            if (head.length() < 3) {
                return;
            }
            String command = head.substring(0, 3);
            String count = head.substring(3);
            String msg = part(arr, 2) + ":" + part(arr, 1);
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("msg", msg);
            msgHandler.obtainMessage(8, data).sendToTarget();
        };

        public void infoAlert(String alertContent) {
            // Code 6 makes msgHandler add a sender-less alert line.
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("content", alertContent);
            msgHandler.obtainMessage(6, data).sendToTarget();
        };

        public void getMessage(String from, String to, String content) {
            // The short form forwards with no font object.
            getMessage(from, to, content, null);
        };

        public void getMessage(String from, String to, String content,
                               Object fontObj) {
            HashMap<String, String> data = new HashMap<String, String>();
            // Addresses are "id-name" and only the first two dash parts are kept, so "15-Tom-X"
            // gives name "Tom". "ALL" maps to id "0" and the allpeople label.
            String[] fromArr = from.split("-");
            String[] toArr = to.split("-");
            data.put("fromid", part(fromArr, 0));
            data.put("fromname", part(fromArr, 1));
            if (to.equals("ALL")) {
                data.put("toid", "0");
                data.put("toname", getString(R.string.allpeople));
            } else {
                data.put("toid", part(toArr, 0));
                data.put("toname", part(toArr, 1));
            }
            data.put("content", content);
            msgHandler.obtainMessage(0, data).sendToTarget();
        };

        public void getPrivateMessage(String from, String content) {
            getPrivateMessage(from, content, null);
        }

        ;

        public void getPrivateMessage(String from, String content,
                                      Object fontObj) {
            // Only the sender is parsed, with the same "id-name" rule, and the map is posted with
            // code 1.
            String[] fromArr = from.split("-");
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("fromid", part(fromArr, 0));
            data.put("fromname", part(fromArr, 1));
            data.put("content", content);
            msgHandler.obtainMessage(1, data).sendToTarget();
        }

        ;

        public void kickOut() {
            // Being kicked or blocked shows a toast and closes the activity, which runs
            // onDestroy's teardown.
            showToast("您已经被踢出房间");
            finish();
        };

        public void blockIP() {
            showToast("您已经被踢出房间");
            finish();
        };

    };
}
