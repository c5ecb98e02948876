/*
 * Edits the signed-in user's profile. showInfo copies the cached UserInfo into the form, and a
 * background task groups province and city rows for the place dialog. The gender, birthday and
 * place dialogs write their picks into text views or the province and city fields. saveInfo
 * validates the form and posts it as userinfo_edit; on a 200 code it writes the values into the
 * cached UserInfo, stores it in App, posts it on EventBus and closes. The activity subscribes to
 * UserInfo events between onCreate and onDestroy, so such posts redraw the form through showInfo.
 */
package com.bratetix.iuandroid.star258.module.personal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.iuandroid.star258.application.base.App;
import com.bratetix.iuandroid.star258.application.base.BaseActivity;
import com.bratetix.iuandroid.star258.application.inject.Inject;
import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.db.city.CityTable;
import com.bratetix.iuandroid.star258.db.city.CityTableManager;
import com.bratetix.iuandroid.star258.db.city.ProvinceTable;
import com.bratetix.iuandroid.star258.db.city.ProvinceTableManager;
import com.bratetix.iuandroid.star258.entity.UserInfo;
import com.bratetix.iuandroid.star258.module.personal.verify.IdentitingActivity;
import com.bratetix.iuandroid.star258.module.personal.verify.IdentityActivity;
import com.bratetix.iuandroid.star258.pojo.personal.InfoResponse;
import com.bratetix.iuandroid.star258.util.HttpUtils;
import com.bratetix.iuandroid.star258.widget.dialog.CityChooseDialog;
import com.bratetix.iuandroid.star258.widget.dialog.DateDialog;
import com.bratetix.iuandroid.star258.widget.dialog.GenderChooseDialog;
import com.bratetix.microy.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditInfoActivity extends BaseActivity {


    @Inject(R.id.backRL)
    private RelativeLayout backRL;
    @Inject(R.id.saveRL)
    private RelativeLayout saveRL;
    @Inject(R.id.et_nick)
    private EditText et_nick;
    @Inject(R.id.et_shenggao)
    private EditText et_shenggao;
    @Inject(R.id.et_tizhong)
    private EditText et_tizhong;
    @Inject(R.id.et_qianming)
    private EditText et_qianming;
    @Inject(R.id.et_zuoping)
    private EditText et_zuoping;

    @Inject(R.id.tv_gender)
    private TextView tv_gender;
    @Inject(R.id.tv_place)
    private TextView tv_place;
    @Inject(R.id.tv_birth)
    private TextView tv_birth;
    @Inject(R.id.tv_iden)
    private TextView tv_iden;
    @Inject(R.id.yirenLL)
    private LinearLayout yirenLL;
    @Inject(R.id.idenLL)
    private LinearLayout idenLL;

    private GenderChooseDialog mGenderDialog;
    private DateDialog mDateDialog;
    private CityChooseDialog mCityChooseDialog;
    /**
     * Filled by QueryCityTask: mProvinces holds only provinces with at least one city, and mCitis
     * maps every province read to its list of cities. Both stay null until the task finishes, and
     * they remain null if it finds no provinces.
     */
    private ArrayList<ProvinceTable> mProvinces;
    private HashMap<ProvinceTable, ArrayList<CityTable>> mCitis;

    /**
     * Set in showInfo from App.getApp().getUserInfo(); saveInfo edits this object on success and
     * hands it back to App.
     */
    private UserInfo mUserInfo;
    /**
     * The current place selection sent by saveInfo. It is seeded from the user info in showInfo
     * and replaced when a city is picked in the dialog.
     */
    private String province;
    private String city;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_editinfo);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        backRL.setOnClickListener(this);
        saveRL.setOnClickListener(this);
        tv_gender.setOnClickListener(this);
        tv_place.setOnClickListener(this);
        tv_birth.setOnClickListener(this);
        idenLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backRL:
                finish();
                break;
            case R.id.saveRL:
                saveInfo();
                break;
            case R.id.tv_gender:
                showGenderChoose();
                break;
            case R.id.tv_place:
                showCityChoose();
                break;
            case R.id.tv_birth:
                showBirthChoose();
                break;
            case R.id.idenLL:
                // Verification states 0, 1 and 4 open IdentityActivity; 2, 3 and any other value
                // open IdentitingActivity.
                if (App.getApp().getUserInfo().getPerson_verify() == 1 || App.getApp().getUserInfo().getPerson_verify() == 4 || App.getApp().getUserInfo().getPerson_verify() == 0)
                    startActivity(IdentityActivity.class);
                else
                    startActivity(IdentitingActivity.class);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onUserInfoChanged receives UserInfo
        // posts only while this activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The city data loads off the main thread, while the form is filled at once from the
        // cached user info.
        new QueryCityTask().execute();
        showInfo();
    }

    /**
     * 页面上渲染用户信息
     */
    private void showInfo() {
        mUserInfo = App.getApp().getUserInfo();

        // When isYiren is false, the yirenLL block is hidden with INVISIBLE, so it still takes up
        // its layout space. saveInfo likewise requires height and weight only when isYiren is
        // true.
        if (mUserInfo.isYiren()) {
            yirenLL.setVisibility(View.VISIBLE);
        } else {
            yirenLL.setVisibility(View.INVISIBLE);
        }

        et_nick.setText(mUserInfo.getNickName());
        tv_gender.setText(mUserInfo.isMan() ? "男" : "女");
        tv_birth.setText(mUserInfo.getBirthday());

        province = mUserInfo.getProvince();
        city = mUserInfo.getCity();
        // The place line shows province-city only when both parts are present; otherwise it is
        // blank, and saveInfo refuses to submit until a place is picked.
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            tv_place.setText(province + "-" + city);
        } else {
            tv_place.setText("");
        }

        et_shenggao.setText(mUserInfo.getShenggao());
        et_tizhong.setText(mUserInfo.getTizhong());
        et_zuoping.setText(mUserInfo.getDaibiaozuo());
        et_qianming.setText(mUserInfo.getSummary());

        //实名认证 0、1-未认证 2-审核中 3-认证通过 4-未通过审核
        int person_verify = mUserInfo.getPerson_verify();
        // A value outside 0 to 4 matches no case and leaves tv_iden with its current text.
        switch (person_verify) {
            case 0:
            case 1:
                tv_iden.setText("未认证");
                break;
            case 2:
                tv_iden.setText("审核中");
                break;
            case 3:
                tv_iden.setText("认证通过");
                break;
            case 4:
                tv_iden.setText("未通过审核");
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on the main thread for each UserInfo posted on EventBus. It re-reads the App's user
     * info and redraws every field, which overwrites any unsaved edits in the form.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        showInfo();

    }

    private void saveInfo() {
        String nick = et_nick.getText().toString();
        // Checks run in order and stop at the first failure with a toast: nickname, then place,
        // then birthday, then height and weight only for users whose isYiren is true.
        if (TextUtils.isEmpty(nick)) {
            showToastShort("昵称不能为空！");
            return;
        }

        String genderint;
        // Gender is read back from the label the dialog wrote: 男 maps to 1 and any other text maps
        // to 0.
        if (tv_gender.getText().toString().equals("男")) {
            genderint = "1";
        } else {
            genderint = "0";
        }

        // Place is checked from the province and city fields, not from the text of tv_place.
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
            showToastShort("请选择所在地！");
            return;
        }

        String birth = tv_birth.getText().toString();
        if (TextUtils.isEmpty(birth)) {
            showToastShort("请选择生日！");
            return;
        }

        String shenggao = et_shenggao.getText().toString();
        if (TextUtils.isEmpty(shenggao) && mUserInfo.isYiren()) {
            showToastShort("请输入身高！");
            return;
        }
        String tizhong = et_tizhong.getText().toString();
        if (TextUtils.isEmpty(tizhong) && mUserInfo.isYiren()) {
            showToastShort("请输入体重！");
            return;
        }

        // The progress dialog is shown only after every check passes, so the early returns never
        // leave it open.
        showProgress("正在提交信息");

        String zuoping = et_zuoping.getText().toString();
        String qianming = et_qianming.getText().toString();

        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("userinfo_edit");
        // Token and user id travel as form fields here, unlike the cover upload, which puts the
        // token in the URL.
        params.add("token", mUserInfo.getToken());
        params.add("userid", mUserInfo.getUserid());

        params.add("nickname", nick);
        params.add("gender", genderint);
        params.add("province", province);
        params.add("city", city);
        params.add("birthday", birth);

        params.add("shengao", shenggao);
        params.add("tizhong", tizhong);
        params.add("dbzp", zuoping);
        params.add("gxqm", qianming);

        HttpUtils.getInstance().post(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<InfoResponse>() {
                    }.getType();
                    InfoResponse responseResult = gson.fromJson(string, type);
                    // Only code 200 updates state; any other code shows the server's info text and
                    // leaves the form open.
                    if (responseResult.getCode().equals("200")) {
                        showToastShort("修改成功");
                        // The cached user info takes the saved values (the sign from the new
                        // birthday, as userInfoTrans reads it), then listeners redraw from it.
                        mUserInfo.setNickName(nick);
                        mUserInfo.setMan("1".equals(genderint));
                        mUserInfo.setProvince(province);
                        mUserInfo.setCity(city);
                        mUserInfo.setBirthday(birth);
                        // birth is expected as year-month-day. For 1995-08-23 the split gives
                        // month 8 and day 23, and getConstellation receives 7 and 23, the month
                        // minus one.
                        String[] date = birth.split("-");
                        mUserInfo.setConstellation(Utils.getConstellation(Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2])));
                        mUserInfo.setShenggao(shenggao);
                        mUserInfo.setTizhong(tizhong);
                        mUserInfo.setDaibiaozuo(zuoping);
                        mUserInfo.setSummary(qianming);
                        App.getApp().setUserInfo(mUserInfo);
                        // Subscribers to UserInfo are notified with the updated object before the
                        // screen closes.
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                        finish();
                    } else {
                        showToastShort(responseResult.getInfo());
                    }
                } catch (Exception e) {
                    showToastShort("修改失败");
                }
                // Runs after either branch or the catch, so the dialog closes whatever the
                // outcome; onException closes it for network errors.
                dismissProgress();
            }

            @Override
            public void onException(Throwable e) {
                dismissProgress();
                showToastShort("网络异常");
            }
        });

    }

    /**
     * 查询城市数据
     */
    private class QueryCityTask extends AsyncTask<Void, Void, Void> {

        /**
         * Reads all province and city rows, then collects for each province the cities whose
         * parent_id equals its s_id. Every province gets a map entry, possibly an empty list, but
         * only provinces with at least one city join mProvinces.
         */
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<ProvinceTable> provinces = (ArrayList) ProvinceTableManager.getInstance().findAll();
            ArrayList<CityTable> citys = (ArrayList) CityTableManager.getInstance().findAll();
            if (provinces != null && provinces.size() != 0) {
                mProvinces = new ArrayList<>();
                mCitis = new HashMap<>();
                for (ProvinceTable p : provinces) {
                    boolean hasCities = false;
                    ArrayList<CityTable> temp = new ArrayList<>();
                    for (CityTable ct : citys) {
                        // A city whose comparison throws, for example one with a null parent_id,
                        // is skipped without stopping the scan.
                        try {
                            if (ct.getParent_id().equals(p.getS_id())) {
                                temp.add(ct);
                                hasCities = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                    mCitis.put(p, temp);
                    // Cities already matched are removed, so each later province scans only the
                    // cities not yet assigned.
                    citys.removeAll(temp);
                    if (hasCities) {
                        mProvinces.add(p);
                    }
                }
            }
            return null;
        }
    }

    /**
     * 显示性别选择对话框
     */
    private void showGenderChoose() {
        // Built once and reused. The picks only change the text of tv_gender, which saveInfo reads
        // back.
        if (mGenderDialog == null) {
            mGenderDialog = new GenderChooseDialog(this);
            mGenderDialog.setListener(new GenderChooseDialog.Listener() {
                @Override
                public void onSelectedBoy() {
                    tv_gender.setText("男");
                }

                @Override
                public void onSelectedGirl() {
                    tv_gender.setText("女");
                }
            });
        }
        mGenderDialog.show();
    }

    /**
     * 显示生日选择对话框
     */
    private void showBirthChoose() {
        if (mDateDialog == null) {
            mDateDialog = new DateDialog(this);
            mDateDialog.setListener(new DateDialog.Listener() {
                @Override
                public void onConfirm(String date) {
                    // The chosen date string is shown as it is. saveInfo sends it as birthday and,
                    // on success, splits it on '-' to derive the constellation.
                    tv_birth.setText(date);
                }
            });
        }
        mDateDialog.show();
    }

    /**
     * 显示城市选择对话框
     */
    private void showCityChoose() {
        if (mCityChooseDialog == null) {
            mCityChooseDialog = new CityChooseDialog(this);
            // The province list and map are handed over only when the dialog is first built, so
            // the dialog keeps whatever mProvinces and mCitis held at that first open.
            mCityChooseDialog.setCitys(mProvinces, mCitis);
            mCityChooseDialog.setListener(new CityChooseDialog.Listener() {
                @Override
                public void onSelected(ProvinceTable p, CityTable c) {
                    super.onSelected(p, c);
                    // Region names from the picked rows become the values saveInfo sends, and the
                    // place line shows them as province-city.
                    province = p.getRegion_name();
                    city = c.getRegion_name();
                    tv_place.setText(province + "-" + city);
                }
            });
        }
        mCityChooseDialog.show();
    }
}
