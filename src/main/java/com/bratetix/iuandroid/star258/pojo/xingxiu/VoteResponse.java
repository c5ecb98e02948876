/*
 * Holds the extra fields of a vote reply on top of ResponseResult: a result message and two vote
 * counts. Each is kept as a String and read or written through plain accessors, with no parsing or
 * checks.
 */
package com.bratetix.iuandroid.star258.pojo.xingxiu;

import com.bratetix.iuandroid.star258.pojo.ResponseResult;

public class VoteResponse extends ResponseResult {
    private String info;//结果消息
    private String piaoshu2;//累计投票数量
    private String piaoshu;//投票数量

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPiaoshu2() {
        return piaoshu2;
    }

    public void setPiaoshu2(String piaoshu2) {
        this.piaoshu2 = piaoshu2;
    }

    public String getPiaoshu() {
        return piaoshu;
    }

    public void setPiaoshu(String piaoshu) {
        this.piaoshu = piaoshu;
    }
}
