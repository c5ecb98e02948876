/*
 * String constants for payment return codes and a processing status.
 */
package com.bratetix.iuandroid.star258.llpay;

/**
 * 常量
 */
public class Constant {
    public static final String RET_CODE_SUCCESS = "0000";//成功
    public static final String RET_CODE_PROCESS = "2008";
    public static final String RESULT_PAY_PROCESSING = "PROCESSING"; // 处理中
}
