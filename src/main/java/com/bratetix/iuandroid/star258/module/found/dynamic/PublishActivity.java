/*
 * Lets the user compose a post from text, at least one photo and an optional category tag, then
 * uploads it. Photos live in mPhotos, a list of DataItem shown in a three-column grid, where one
 * non-photo entry is the add tile. Camera and picker results feed that list, and checkPhotoNum
 * adds or drops the tile by count. afterOnCreate builds the grid and fetches the tags, whose first
 * entry becomes the default choice. publish validates the input and sends a multipart POST. When
 * PublishVideoActivity.isPublished accepts the response, it posts a NotifyDynamicEntity with the
 * add tag on the default EventBus and closes.
 */
package com.bratetix.iuandroid.star258.module.found.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.adapter.BaseAdapter;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.DIR;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.entity.event.NotifyDynamicEntity;
import com.bratetix.iuandroid.star258.pojo.home.HomeTagsResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.util.ImageUtil;
import com.bratetix.iuandroid.star258.widget.activity.MultiImagePickActivity;
import com.bratetix.iuandroid.star258.widget.dialog.ConfirmDialog;
import com.bratetix.iuandroid.star258.widget.dialog.DynamicTagChooseDialog;
import com.bratetix.iuandroid.star258.widget.dialog.PhotoChooseDialog;
import com.bratetix.iuandroid.star258.widget.dialog.TipDialog;
import com.bratetix.iuandroid.star258.widget.view.MyRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.inject.LibRecInject;
import lib.util.DateUtil;
import lib.util.SysUtil;

import org.greenrobot.eventbus.EventBus;

public class PublishActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.rv_photo)
    private MyRecyclerView rv_photo;
    @Inject(R.id.et_text)
    private EditText et_text;
    @Inject(R.id.tv_tag)
    private TextView tv_tag;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    /**
     * Photo entries in grid order plus at most one add tile. The tile is only ever appended, and
     * camera photos are inserted before it, so when present it is the last element.
     */
    private ArrayList<DataItem> mPhotos;
    private Adapter mAdapter;
    private ConfirmDialog mDeletePhotoDialog;
    private PhotoChooseDialog mPhotoChooseDialog;
    /**
     * Grid position of the photo tapped most recently, read when the delete dialog is confirmed.
     */
    private int mDeletePosition;
    /**
     * Path of the file the camera writes to. It is set in takePhoto and read in onActivityResult
     * for the camera request.
     */
    private String mTakePhoto;
    /**
     * Filled by getTags and left empty when the request fails or returns no data.
     */
    private ArrayList<HomeTagsResponse.Data> mTags;
    /**
     * Category sent as cateid. It defaults to the first fetched tag and changes through the tag
     * dialog.
     */
    private HomeTagsResponse.Data mSelectedTag;
    private DynamicTagChooseDialog mTagDialog;
    private TipDialog mTip;

    /**
     * Hides the tag button. getTags sends message 0 on every failure path, so the view change runs
     * on the thread that created this handler, the one constructing the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_tag.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_publishdynamic);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                publish();
                break;
            case R.id.tv_tag:
                showTagChoose();
                break;
        }
    }

    @Override
    protected void onSetListener() {
        tv_tag.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initPhotoList();
        getTags();
    }

    public String text;
    ArrayList<String> selectedPic;
    /**
     * Checks the input, then uploads the text, each photo as img0, img1 and so on, and cateid when
     * a tag is chosen, showing progress while it sends.
     */
    private void publish() {
        hideSoftInput();
        text = et_text.getText().toString();
        if (TextUtils.isEmpty(text)) {
            showToastShort("请输入动态内容");
            return;
        }

        // A size below 2 means the list holds only the add tile, so no photo has been chosen. With
        // nine photos the tile is gone and the size is 9.
        if (mPhotos.size() < 2) {
            showToastShort("选择一张照片吧");
            return;
        }

        // Stored in a field; the paths exclude the add tile and keep grid order.
        selectedPic = getSelectedPic();

        showProgress("正在上传");
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        text = et_text.getText().toString();
        params.add("content", text);
        // Example: two photos become the parts img0 and img1, in grid order.
        for (int i = 0; i < selectedPic.size(); i++) {
            params.add("img" + i, new File(selectedPic.get(i)));
        }
        if (mSelectedTag != null) {
            params.add("cateid", mSelectedTag.getId());
        }
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/post?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                dismissProgress();
                showToastShort("上传失败");
            }

            @Override
            public void onHttpSuccess(String string) {
                // PublishVideoActivity.isPublished judges the response text. A false result is
                // shown as an upload failure and the screen stays open.
                if (!PublishVideoActivity.isPublished(string)) {
                    dismissProgress();
                    showToastShort("上传失败");
                    return;
                }
                // No item is attached; only the add tag tells listeners that a new post exists.
                NotifyDynamicEntity entity = new NotifyDynamicEntity();
                entity.setTag(NotifyDynamicEntity.getTagAdd());
                EventBus.getDefault().post(entity);
                dismissProgress();
                finish();
            }

            @Override
            public void onRequestProgress(long progress, long total, boolean done) {
                // Percent as a float, cut to five characters for display. Example: 2 of 3 gives a
                // string starting 66.666, shown as 66.66.
                float per = (progress / (float) total) * 100;
                String pers = String.valueOf(per);
                if (pers.length() > 5) {
                    pers = pers.substring(0, 5);
                }
                showProgress("正在上传图片 " + pers + "%");
            }
        });
    }

    /**
     * Collects the paths of photo entries in list order, skipping the add tile.
     */
    private ArrayList<String> getSelectedPic() {
        ArrayList<String> selected = new ArrayList<>();
        for (DataItem item : mPhotos) {
            if (item.isPhoto()) {
                selected.add(item.getPath());
            }
        }
        return selected;
    }

    /**
     * Starts with only the add tile, so the grid first shows a single plus cell in a vertical
     * three-column layout.
     */
    private void initPhotoList() {
        mPhotos = new ArrayList<>();
        mPhotos.add(new DataItem());//默认size为1
        mAdapter = new Adapter(this, mPhotos);
        rv_photo.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        rv_photo.setAdapter(mAdapter);
    }

    /**
     * The dialog is created once. Its confirm removes the entry at mDeletePosition as it stands at
     * confirm time, and checkPhotoNum then restores the tile if needed. Example: nine photos and
     * no tile; deleting one leaves eight, the tile is appended and the size is 9.
     */
    private void showAlertDialog() {
        if (mDeletePhotoDialog == null) {
            mDeletePhotoDialog = new ConfirmDialog(this);
            mDeletePhotoDialog.setTitle("删除图片");
            mDeletePhotoDialog.setTip("确认删除图片吗？");
            mDeletePhotoDialog.setConfirm("确定");
            mDeletePhotoDialog.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    mPhotos.remove(mDeletePosition);
                    checkPhotoNum();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
        mDeletePhotoDialog.show();
    }

    /**
     * Created once. The camera choice starts the camera at once only when checkCameraPermission
     * returns true; otherwise onCameraPermission starts it when called with a true result.
     */
    private void showPhotoChooseDialog() {
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(this);
            mPhotoChooseDialog.setListener(new PhotoChooseDialog.Listener() {
                @Override
                public void onSelectedCamera() {
                    if (checkCameraPermission(REQUEST_CAMERA)) {
                        takePhoto();
                    }
                }

                @Override
                public void onSelectedDCIM() {
                    choosePic();
                }
            });
        }
        mPhotoChooseDialog.show();
    }

    /**
     * Request codes matched in onActivityResult. REQUEST_CAMERA is also passed as the permission
     * request code.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_DCIM = 1;

    @Override
    public void onCameraPermission(int result_code, boolean result) {
        if (result) {
            takePhoto();
        }
    }

    /**
     * The file name is the current millisecond time under DIR.TEMP. The path is kept in mTakePhoto
     * because the camera branch of onActivityResult reads it from there.
     */
    private void takePhoto() {
        mTakePhoto = DIR.TEMP + DateUtil.getCurrentMS() + ".jpg";
        SysUtil.startCamera(this, new File(mTakePhoto), REQUEST_CAMERA);
    }

    /**
     * Opens the picker with a limit of 9 and the photo paths already chosen. The picker returns
     * the full new selection, and onActivityResult replaces the list with it.
     */
    private void choosePic() {
        Intent intent = new Intent(this, MultiImagePickActivity.class);
        intent.putExtra("count", 9);
        ArrayList<String> selected = new ArrayList<>();
        for (DataItem item : mPhotos) {
            if (item.isPhoto()) {
                selected.add(item.getPath());
            }
        }
        intent.putExtra("photo", selected);//传入已经选中的图片
        startActivityForResult(intent, REQUEST_DCIM);
    }

    /**
     * Binds DataItem entries to item_upphoto cells; the list it shows is mPhotos itself.
     */
    private class Adapter extends BaseAdapter<Holder, DataItem> {

        public Adapter(Context context, ArrayList<DataItem> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_upphoto, parent, false);
            return view;
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        /**
         * Photos load from file at 150 by 150, and the add tile shows the plus drawable. Tapping a
         * photo asks to delete it; tapping the tile opens the source choice.
         */
        @Override
        protected void afterBindViewHolder(Holder holder, int position) {
            if (getItem(position).isPhoto()) {
                ImageUtil.showFile(getContext(), holder.iv_image, 150, 150, getItem(position).getPath());//加载本地图片
            } else {
                holder.iv_image.setImageResource(R.drawable.add_upphoto);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position bound here. Every change to mPhotos is followed by
                    // notifyDataSetChanged, which rebinds the cells with current positions.
                    DataItem item = mPhotos.get(position);
                    if (item.isPhoto()) {
                        mDeletePosition = position;
                        showAlertDialog();
                    } else {
                        showPhotoChooseDialog();//添加图片
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the list unchanged.
        if (resultCode == RESULT_OK) {
            DataItem dataItem = new DataItem();
            switch (requestCode) {
                case REQUEST_CAMERA:
                    dataItem.setPath(mTakePhoto);
                    // Inserted just before the last element, the add tile, which is present
                    // because the camera is opened from it. Example: seven photos plus the tile
                    // (size 8) become eight plus the tile (size 9), and checkPhotoNum then drops
                    // the tile, leaving eight photos.
                    mPhotos.add(mPhotos.size() - 1, dataItem);
                    checkPhotoNum();
                    break;
                case REQUEST_DCIM:
                    ArrayList<String> selected = data.getStringArrayListExtra("photo");//获取选定图片的路径
                    // The picker returns the whole selection, so the list is rebuilt from it. An
                    // empty or missing selection leaves only the add tile once checkPhotoNum runs.
                    mPhotos.clear();
                    if (selected != null && selected.size() != 0) {
                        for (String path : selected) {
                            mPhotos.add(new DataItem(path));
                        }
                    }
                    checkPhotoNum();//重新按数量决定是否加上添加图标
                    break;
            }
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.iv_image)
        public ImageView iv_image;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Grid entry in which isPhoto false marks the add tile. setPath always sets isPhoto to true,
     * so the path constructor yields a photo.
     */
    private class DataItem implements Serializable {
        private boolean isPhoto;
        private String path;

        public DataItem() {
            isPhoto = false;
        }

        public DataItem(String path) {
            setPath(path);
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.isPhoto = true;
            this.path = path;
        }

        public boolean isPhoto() {
            return isPhoto;
        }

        public void setPhoto(boolean photo) {
            isPhoto = photo;
        }
    }

    /**
     * Keeps the add tile only while the list, counting the tile, holds fewer than nine entries,
     * then refreshes the grid. Example: eight photos give size 8, so the tile is added (size 9);
     * nine photos give size 9, so no tile is added.
     */
    private void checkPhotoNum() {
        if (mPhotos.size() < 9) {
            checkAddIcon(true);
        } else {
            checkAddIcon(false);
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Finds the first non-photo entry. It appends a tile when one is wanted and missing, and
     * removes the last element when a tile exists but is unwanted, which relies on the tile being
     * last.
     */
    private void checkAddIcon(boolean add) {
        DataItem addIcon = null;
        for (DataItem item : mPhotos) {
            if (!item.isPhoto()) {
                addIcon = item;
                break;
            }
        }
        if (add) {//需要加号图标
            if (addIcon == null) {
                mPhotos.add(new DataItem());
            }
        }
        if (!add) {//不需要加号图标
            if (addIcon != null) {
                int size = mPhotos.size();
                mPhotos.remove(size - 1);
            }

        }
    }

    private void getTags() {
        // A new list is assigned before the request, so showTagChoose sees an empty list until a
        // successful response fills it.
        mTags = new ArrayList<>();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/post/cate?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<HomeTagsResponse>() {
                    }.getType();
                    HomeTagsResponse responseResult = gson.fromJson(string, type);
                    // Only api_code "200" with non-empty data counts as success. Every other case
                    // hides the tag button, including a parse error caught below.
                    if (responseResult.getApi_code().equals("200")) {
                        mTags.clear();
                        if (responseResult.getData() == null || responseResult.getData().size() == 0) {
                            mHandler.sendEmptyMessage(0);
                            return;
                        }
                        mTags.addAll(responseResult.getData());
                        // The first tag is pre-marked and chosen, so publish sends a cateid even
                        // if the chooser is never opened.
                        mTags.get(0).setIsselected(true);
                        mSelectedTag = mTags.get(0);
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * The dialog is built once with mTags. Later picks only replace mSelectedTag, which publish
     * reads at send time.
     */
    private void showTagChoose() {
        if (mTags == null || mTags.size() == 0) {
            showToastShort("没有可选的标签");
            return;
        }
        if (mTagDialog == null) {
            mTagDialog = new DynamicTagChooseDialog(this);
            mTagDialog.setData(mTags);
            mTagDialog.setListener(new DynamicTagChooseDialog.Listener() {
                @Override
                public void onSelected(HomeTagsResponse.Data selected) {
                    mSelectedTag = selected;
                }

                @Override
                public void onDismiss() {
                }
            });
        }
        mTagDialog.show();
    }

    private void showTip() {
        if (mTip == null) {
            mTip = new TipDialog(this);
            mTip.setTitle("温馨提示");
            mTip.setConfirm("知道了");
        }
        mTip.setTip("您已选择了" + mSelectedTag.getName());
        mTip.show();
    }
}
