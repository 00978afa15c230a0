/*
 * A plain bean for one review together with the reviewed goods' details. Each field is set and
 * read only through its own setter and getter, which store and return the value unchanged, with no
 * checks, conversion or parsing.
 */
package com.obvivio.guangnyu.entity;

/**
 * A goods review. goodsScore is "0" good, "1" neutral, "2" bad. userPhoto, goodsImg and the paths
 * in images are relative to the shop host; images and goods hold JSON array text.
 */
public class MyJudge {

    private String userName;
    private String userPhoto;
    /**
     * Kept as the server's code string, so compare it with "0".equals(...) rather than as a
     * number. Any other value, or null, passes through unchecked.
     */
    private String goodsScore;
    private String createTime;
    private String content;
    private String goodAttr;
    /**
     * Stays raw text here. A caller that shows the pictures must parse the array itself, and null
     * means the field was never set.
     */
    private String images;
    private String goodsImg;
    private String goodsName;
    /**
     * The price is text as well, so any arithmetic needs the caller to parse it and to handle null
     * or non-numeric values.
     */
    private String shopPrice;
    private String goods;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getGoodsScore() {
        return goodsScore;
    }

    public void setGoodsScore(String goodsScore) {
        this.goodsScore = goodsScore;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGoodAttr() {
        return goodAttr;
    }

    public void setGoodAttr(String goodAttr) {
        this.goodAttr = goodAttr;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(String shopPrice) {
        this.shopPrice = shopPrice;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }
}
