package com.bratetix.iuandroid.star258.pojo.withdraw;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

/**
 * Answer of a withdrawal request.
 */
public class WithDrawResponse extends ResponseResult {
}
