package com.obvivio.guangnyu.entity;

import com.obvivio.guangnyu.utils.StringUtils;

/**
 * Goods as the server sends them, in lists, carts and orders. goodsId is the product id in lists
 * and the spec-combination id in carts and orders; "-1" marks goods that are gone. num and
 * attrString are local only, set when an order is being placed. Goods sort by goodsId.
 */
public class Goods implements Comparable<Goods> {

    private Long goodsId;
    private String goodsName;
    private String goodsImg;
    private String shopPrice;
    private String goodsPrice;
    private Integer people;
    private Integer saleCount;
    private Integer goodsNum;
    private Integer goodsNums;
    private String goodsAttr;
    private String goodsAttrs;

    private Integer num;
    private String attrString;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * The full image URL; the server sends a path relative to the shop host.
     */
    public String getGoodsImg() {
        return "http://shop.example/" + StringUtils.delZhuanYi(goodsImg);
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    /**
     * The image value as stored. After a round trip through JSON text it already is the full URL,
     * because the text was written from getGoodsImg.
     */
    public String getGoodsImgWithOutBase() {
        return goodsImg;
    }

    public String getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(String shopPrice) {
        this.shopPrice = shopPrice;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public Integer getPeople() {
        return people;
    }

    public void setPeople(Integer people) {
        this.people = people;
    }

    public Integer getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(Integer saleCount) {
        this.saleCount = saleCount;
    }

    public Integer getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(Integer goodsNum) {
        this.goodsNum = goodsNum;
    }

    public Integer getGoodsNums() {
        return goodsNums;
    }

    public void setGoodsNums(Integer goodsNums) {
        this.goodsNums = goodsNums;
    }

    public String getGoodsAttr() {
        return goodsAttr;
    }

    public void setGoodsAttr(String goodsAttr) {
        this.goodsAttr = goodsAttr;
    }

    public String getGoodsAttrs() {
        return goodsAttrs;
    }

    public void setGoodsAttrs(String goodsAttrs) {
        this.goodsAttrs = goodsAttrs;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getAttrString() {
        return attrString;
    }

    public void setAttrString(String attrString) {
        this.attrString = attrString;
    }

    @Override
    public int compareTo(Goods o) {
        return goodsId.compareTo(o.goodsId);
    }
}
