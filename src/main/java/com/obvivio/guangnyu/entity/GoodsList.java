/*
 * Mutable holder of eight values with direct getters and setters. Every field is a reference type,
 * so each reads back as null until its setter is called, and callers must handle that before
 * unboxing.
 */
package com.obvivio.guangnyu.entity;

import java.util.List;

public class GoodsList {

    private Integer fenleiid;
    private String xiaoiang;
    private Double jiage;
    private Integer page;
    private Integer limit;
    /**
     * The list is kept by reference: the setter stores the caller's list and the getter returns
     * that same list, so changes made through either are visible here.
     */
    private List<Integer> pinpai;
    private Integer cuxiaotype;
    private String keyword;


    public Integer getFenleiid() {
        return fenleiid;
    }

    public void setFenleiid(Integer fenleiid) {
        this.fenleiid = fenleiid;
    }

    public String getXiaoiang() {
        return xiaoiang;
    }

    public void setXiaoiang(String xiaoiang) {
        this.xiaoiang = xiaoiang;
    }

    public Double getJiage() {
        return jiage;
    }

    public void setJiage(Double jiage) {
        this.jiage = jiage;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public List<Integer> getPinpai() {
        return pinpai;
    }

    public void setPinpai(List<Integer> pinpai) {
        this.pinpai = pinpai;
    }

    public Integer getCuxiaotype() {
        return cuxiaotype;
    }

    public void setCuxiaotype(Integer cuxiaotype) {
        this.cuxiaotype = cuxiaotype;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
