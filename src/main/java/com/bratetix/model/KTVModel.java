/*
 * A venue record built from a server JSON object, which can be passed between Android components
 * as a Parcelable. The JSON constructor reads the text fields, the coordinates and the distance.
 * writeToParcel and the private Parcel constructor copy the same twelve fields in the same order.
 */
package com.bratetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratetix.microy.utils.ApiHandler;

import org.json.JSONObject;

public class KTVModel implements Parcelable {

    /*
     * id 门店id city 城市 area 商圈 name 门店名 address 门店地址 cover 门店封面地址 tel 联系电话 activity
     * 活动描述
     */

    public String mId;
    public String mCity;
    public String mArea;
    public String mName; // 门店名称
    public String mAddress; // 门店地址
    public String mCoverUrl; // 商家图片
    public String mTel;
    public String mCoupon; // 优惠活动
    
    public String mDescription; // 优惠描述

    public float mLat;  // 纬度 
    public float mLng; // 经度
    public double mDistance; // 距离
    
    
    public KTVModel(JSONObject content){
    	mId=ApiHandler.parseString(content, "id");
    	mCity=ApiHandler.parseString(content, "city");
    	mArea=ApiHandler.parseString(content, "area");
    	mName=ApiHandler.parseString(content, "name");
    	mAddress=ApiHandler.parseString(content, "address");
    	mCoverUrl=ApiHandler.parseString(content, "cover");
    	mTel=ApiHandler.parseString(content, "tel");
    	mCoupon=ApiHandler.parseString(content, "activity");
    	mDescription=ApiHandler.parseString(content, "description");
    	// Coordinates arrive as text and are converted with Float.valueOf. Text that is not a
    	// number throws NumberFormatException and fails the whole constructor. The key lat fills
    	// mLat and lon fills mLng.
    	mLat=Float.valueOf(ApiHandler.parseString(content, "lat"));
    	mLng=Float.valueOf(ApiHandler.parseString(content, "lon"));
    	mDistance=ApiHandler.parseDouble(content, "distance");
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters here. The Parcel constructor reads fields back in exactly this sequence,
        // so adding or moving a field means changing both places together.
        dest.writeString(mId);
        dest.writeString(mCity);
        dest.writeString(mArea);
        dest.writeString(mName);
        dest.writeString(mAddress);
        dest.writeString(mCoverUrl);
        dest.writeString(mTel);
        dest.writeString(mCoupon);
        dest.writeString(mDescription);
        dest.writeFloat(mLat);
        dest.writeFloat(mLng);
        dest.writeDouble(mDistance);
    }

    /**
     * Android finds the static field named CREATOR to rebuild KTVModel instances and arrays from a
     * Parcel.
     */
    public static final Creator<KTVModel> CREATOR = new Creator<KTVModel>() {
        @Override
        public KTVModel createFromParcel(Parcel source) {
            return new KTVModel(source);
        }

        @Override
        public KTVModel[] newArray(int size) {
            return new KTVModel[size];
        }
    };

    private KTVModel(Parcel in) {
        mId = in.readString();
        mCity = in.readString();
        mArea = in.readString();
        mName = in.readString();
        mAddress = in.readString();
        mCoverUrl = in.readString();
        mTel = in.readString();
        mCoupon = in.readString();
        mDescription = in.readString();
        mLat = in.readFloat();
        mLng = in.readFloat();
        mDistance = in.readDouble();
    }
}
