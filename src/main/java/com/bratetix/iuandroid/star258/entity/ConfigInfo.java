/*
 * Holds app-wide settings as a Serializable bean whose defaults are set at field initialization,
 * so a fresh instance is usable before any setter runs. Prices are kept as strings and the RMB_XNB
 * rate as a double; each getter returns its stored field unchanged and each setter overwrites it
 * without validation.
 */
package com.bratetix.iuandroid.star258.entity;

import java.io.Serializable;

public class ConfigInfo implements Serializable {

    /**
     * Defaults to 10 until setRMB_XNB overwrites it; no calculation in this class uses it.
     */
    private double RMB_XNB = 10d;
    private String BALANCE_NAME = "金币";
    private String POINT_NAME = "积分";
    private String PHONE_NUMBER = "10010";
    /**
     * Prices are stored as text, so callers must parse them, and a setter accepts null or
     * non-numeric values unchanged.
     */
    private String QUANFU_HONGBAO_PRICE = "100";
    private String FLYMSG_PRICE = "10";
    private String ANNOUNCE_PRICE = "100";


    public String getFLYMSG_PRICE() {
        return FLYMSG_PRICE;
    }

    public void setFLYMSG_PRICE(String FLYMSG_PRICE) {
        this.FLYMSG_PRICE = FLYMSG_PRICE;
    }

    public String getANNOUNCE_PRICE() {
        return ANNOUNCE_PRICE;
    }

    public void setANNOUNCE_PRICE(String ANNOUNCE_PRICE) {
        this.ANNOUNCE_PRICE = ANNOUNCE_PRICE;
    }

    public String getQUANFU_HONGBAO_PRICE() {
        return QUANFU_HONGBAO_PRICE;
    }

    public void setQUANFU_HONGBAO_PRICE(String QUANFU_HONGBAO_PRICE) {
        this.QUANFU_HONGBAO_PRICE = QUANFU_HONGBAO_PRICE;
    }

    /**
     * No initializer, so it is false until setNEED_PERSON_VERIFY is called.
     */
    private boolean NEED_PERSON_VERIFY;

    public boolean isNEED_PERSON_VERIFY() {
        return NEED_PERSON_VERIFY;
    }

    public void setNEED_PERSON_VERIFY(boolean NEED_PERSON_VERIFY) {
        this.NEED_PERSON_VERIFY = NEED_PERSON_VERIFY;
    }

    public double getRMB_XNB() {
        return RMB_XNB;
    }

    public void setRMB_XNB(double RMB_XNB) {
        this.RMB_XNB = RMB_XNB;
    }

    public String getBALANCE_NAME() {
        return BALANCE_NAME;
    }

    public void setBALANCE_NAME(String BALANCE_NAME) {
        this.BALANCE_NAME = BALANCE_NAME;
    }

    public String getPOINT_NAME() {
        return POINT_NAME;
    }

    public void setPOINT_NAME(String POINT_NAME) {
        this.POINT_NAME = POINT_NAME;
    }

    public String getPHONE_NUMBER() {
        return PHONE_NUMBER;
    }

    public void setPHONE_NUMBER(String PHONE_NUMBER) {
        this.PHONE_NUMBER = PHONE_NUMBER;
    }
}
