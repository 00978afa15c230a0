package com.obvivio.guangnyu.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A row of the local cart. goodsid is the spec-combination id and goodsListId the goods id that
 * opens the detail page; userid is the owner's user id as text, "-1" for a guest. price and
 * goodsnumber are number texts, goodsshuxing the shown spec text, goodsIdAttr the
 * "attrId_value,..." spec key and goodsimg the image path relative to the shop host.
 */
@Entity
public class Goods {

    @Id(autoincrement = true)
    private Long id;
    private String goodsid;
    private String goodsListId;
    private String userid;
    private String goodsname;
    private String price;
    private String goodsnumber;
    private String goodsshuxing;
    private String goodsIdAttr;
    private String goodsimg;

    public Goods(Long id, String goodsid, String goodsListId, String userid, String goodsname,
                 String price, String goodsnumber, String goodsshuxing, String goodsIdAttr,
                 String goodsimg) {
        this.id = id;
        this.goodsid = goodsid;
        this.goodsListId = goodsListId;
        this.userid = userid;
        this.goodsname = goodsname;
        this.price = price;
        this.goodsnumber = goodsnumber;
        this.goodsshuxing = goodsshuxing;
        this.goodsIdAttr = goodsIdAttr;
        this.goodsimg = goodsimg;
    }

    public Goods() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getGoodsListId() {
        return goodsListId;
    }

    public void setGoodsListId(String goodsListId) {
        this.goodsListId = goodsListId;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGoodsnumber() {
        return goodsnumber;
    }

    public void setGoodsnumber(String goodsnumber) {
        this.goodsnumber = goodsnumber;
    }

    public String getGoodsshuxing() {
        return goodsshuxing;
    }

    public void setGoodsshuxing(String goodsshuxing) {
        this.goodsshuxing = goodsshuxing;
    }

    public String getGoodsIdAttr() {
        return goodsIdAttr;
    }

    public void setGoodsIdAttr(String goodsIdAttr) {
        this.goodsIdAttr = goodsIdAttr;
    }

    public String getGoodsimg() {
        return goodsimg;
    }

    public void setGoodsimg(String goodsimg) {
        this.goodsimg = goodsimg;
    }
}
