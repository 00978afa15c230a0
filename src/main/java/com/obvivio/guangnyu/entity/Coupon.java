/*
 * Mutable data holder with one private field per value. Every setter stores its argument as given
 * and every getter returns it, with no validation or conversion, so boxed fields stay null until
 * set.
 */
package com.obvivio.guangnyu.entity;

public class Coupon {

    private Integer youhuiid;
    private String youhuiname;
    private String youhuitiaojian;
    /**
     * Start and end times are plain strings. Nothing here parses or compares them, so an end
     * earlier than the start is not rejected.
     */
    private String youhuistarttime;
    private String youhuiendtime;
    private String youhuipinlei;
    private Integer isGet;

    /**
     * This is the only primitive field and the only one with an initial value. Under JavaBean
     * naming, isSelect and setSelect describe a property called select.
     */
    private boolean isSelect = false;


    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }


    public Integer getYouhuiid() {
        return youhuiid;
    }

    public void setYouhuiid(Integer youhuiid) {
        this.youhuiid = youhuiid;
    }

    public String getYouhuiname() {
        return youhuiname;
    }

    public void setYouhuiname(String youhuiname) {
        this.youhuiname = youhuiname;
    }

    public String getYouhuitiaojian() {
        return youhuitiaojian;
    }

    public void setYouhuitiaojian(String youhuitiaojian) {
        this.youhuitiaojian = youhuitiaojian;
    }

    public String getYouhuistarttime() {
        return youhuistarttime;
    }

    public void setYouhuistarttime(String youhuistarttime) {
        this.youhuistarttime = youhuistarttime;
    }

    public String getYouhuiendtime() {
        return youhuiendtime;
    }

    public void setYouhuiendtime(String youhuiendtime) {
        this.youhuiendtime = youhuiendtime;
    }

    public String getYouhuipinlei() {
        return youhuipinlei;
    }

    public void setYouhuipinlei(String youhuipinlei) {
        this.youhuipinlei = youhuipinlei;
    }

    public Integer getIsGet() {
        return isGet;
    }

    public void setIsGet(Integer isGet) {
        this.isGet = isGet;
    }
}
