/*
 * Holds one row of the review screen: an ordered item's id, name, price, count, image and
 * attributes, plus the user's rating, text and picked images. AddJudgeActivity fills it from the
 * order detail and reads it back when submitting.
 */
package com.obvivio.guangnyu.module.main.personal.judge;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.List;

public class MemberEntityImpl implements Serializable {
    private int ProductId;
    private String CommentContent;
    /**
     * The getter returns this same list object, so code that changes the returned list changes the
     * row. AddJudgeActivity relies on this when it deletes images and when it reuses the list as
     * the picker's selection.
     */
    public List<LocalMedia> CommentImgs;
    private double   StarCount;
    /**
     * The rating as a string. It starts at "0" and is sent as "stade".
     */
    private String xingji;
    /**
     * The review text, which must be non-empty for submission to start. It is sent as "content".
     */
    private String pingjianeirong;
    private String goodname;
    private String goodspice;
    private String goodsnumber;
    private String goodsimg;
    /**
     * The numeric goods id stored as a string, sent as "goodsid".
     */
    private String goodid;
    /**
     * The goods attributes, sent as "goodsattr".
     */
    private String shuxing;

    public String getShuxing() {
        return shuxing;
    }

    public void setShuxing(String shuxing) {
        this.shuxing = shuxing;
    }
    public String getGoodname() {
        return goodname;
    }

    public void setGoodname(String goodname) {
        this.goodname = goodname;
    }

    public String getGoodid() {
        return goodid;
    }

    public void setGoodid(String goodid) {
        this.goodid = goodid;
    }

    public String getPingjianeirong() {
        return pingjianeirong;
    }

    public void setPingjianeirong(String pingjianeirong) {
        this.pingjianeirong = pingjianeirong;
    }

    public String getGoodspice() {
        return goodspice;
    }

    public void setGoodspice(String goodspice) {
        this.goodspice = goodspice;
    }

    public String getGoodsnumber() {
        return goodsnumber;
    }

    public void setGoodsnumber(String goodsnumber) {
        this.goodsnumber = goodsnumber;
    }

    public String getXingji() {
        return xingji;
    }

    public void setXingji(String xingji) {
        this.xingji = xingji;
    }

    public String getGoodsimg() {
        return goodsimg;
    }

    public void setGoodsimg(String goodsimg) {
        this.goodsimg = goodsimg;
    }

    public int getProductId() {
        return ProductId;
    }

    public void setProductId(int productId) {
        ProductId = productId;
    }

    public String getCommentContent() {
        return CommentContent;
    }

    public void setCommentContent(String commentContent) {
        CommentContent = commentContent;
    }

    public List<LocalMedia> getCommentImgs() {
        return CommentImgs;
    }

    public void setCommentImgs(List<LocalMedia> commentImgs) {
        CommentImgs = commentImgs;
    }

    public double getStarCount() {
        return StarCount;
    }

    public void setStarCount(double starCount) {
        StarCount = starCount;
    }

    public void setVstatus(String status) {
    }
}
