/*
 * Holds one message group's type code, total count and unread count, and answers which kind of
 * group it is by comparing ty with fixed codes. Each is* method tests a single code, except isCj,
 * which accepts 11 to 13 and so is true whenever isKscj, isKmcj or isLjcj is.
 */
package com.dortavo.yxx.android.hd.tz.v2;

import eb.io.Serializable;

public class GroupBean implements Serializable {
    /**
     * Type code tested by every is* predicate; no range is enforced, so a code not listed below
     * makes all of them return false.
     */
    private int ty;//消息类型
    private int nums;//该分组的数量
    private int noReadNums;//未读消息数
    public int getNoReadNums() {
        return noReadNums;
    }
    public void setNoReadNums(int noReadNums) {
        this.noReadNums = noReadNums;
    }
    public int getTy() {
        return ty;
    }
    public void setTy(int ty) {
        this.ty = ty;
    }
    public int getNums() {
        return nums;
    }
    public void setNums(int nums) {
        this.nums = nums;
    }
    public boolean isJytz() {
        return getTy() == 18;
    }
    public boolean isXiaoyuanTongzhi() {
        return getTy() == 19;
    }
    public boolean isCourse() {
        return getTy() == 8;
    }
    public boolean isSys() {
        return getTy() == 0;
    }
    public boolean isNotice() {
        return getTy() == 3;
    }
    public boolean isGg() {
        return getTy() == 1;
    }
    public boolean isNews() {
        return getTy() == 2;
    }
    public boolean isCj() {
        int type = getTy();
        return type >= 11 && type <= 13;
    }
    public boolean isLjcj() {
        return getTy() == 13;
    }
    public boolean isKscj() {
        return getTy() == 11;
    }
    public boolean isKmcj() {
        return getTy() == 12;
    }
    public boolean isDajx() {
        return getTy() == 14;
    }
    public boolean isDtk() {
        return getTy() == 15;
    }
    public boolean isTsrw() {
        return getTy() == 21;
    }
    public boolean isFxrw() {
        return getTy() == 22;
    }
    /**
     * isWkzy and isWeike both test 31, and isSjzy and isShijuan both test 32, so either name gives
     * the same answer.
     */
    public boolean isWkzy(){ return getTy() == 31; }
    public boolean isSjzy(){ return getTy() == 32; }
    public boolean isQjsp() {
        return getTy() == 7;
    }
    public boolean isOA() {
        return getTy() == 41;
    }
    public boolean isZy() { return getTy() == 4; }
    public boolean isJpbg() { return getTy() == 16; }

    public boolean isWeike() {
        return getTy() == 31;
    }

    /**
     * Same test as isTsrw (21); likewise isFuxi below matches isFxrw (22).
     */
    public boolean isTishen() {
        return getTy() == 21;
    }

    public boolean isFuxi() {
        return getTy() == 22;
    }

    public boolean isShijuan() {
        return getTy() == 32;
    }

}
