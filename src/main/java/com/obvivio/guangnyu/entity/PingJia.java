/*
 * Mutable holder of six values behind plain getters and setters with no validation. Five are
 * strings, and goodsScore is the only numeric one.
 */
package com.obvivio.guangnyu.entity;

public class PingJia {

    private String yonghuname;
    private String yonghuphoto;
    private String pingjianeirong;
    /**
     * Stored as a raw string; no date parsing happens here.
     */
    private String pingjiashijian;
    private String pingjiatu;
    /**
     * Boxed Integer, so it reads back as null until set, and no range is imposed on the score.
     */
    private Integer goodsScore;

    public String getYonghuname() {
        return yonghuname;
    }

    public void setYonghuname(String yonghuname) {
        this.yonghuname = yonghuname;
    }

    public String getYonghuphoto() {
        return yonghuphoto;
    }

    public void setYonghuphoto(String yonghuphoto) {
        this.yonghuphoto = yonghuphoto;
    }

    public String getPingjianeirong() {
        return pingjianeirong;
    }

    public void setPingjianeirong(String pingjianeirong) {
        this.pingjianeirong = pingjianeirong;
    }

    public String getPingjiashijian() {
        return pingjiashijian;
    }

    public void setPingjiashijian(String pingjiashijian) {
        this.pingjiashijian = pingjiashijian;
    }

    public String getPingjiatu() {
        return pingjiatu;
    }

    public void setPingjiatu(String pingjiatu) {
        this.pingjiatu = pingjiatu;
    }

    public Integer getGoodsScore() {
        return goodsScore;
    }

    public void setGoodsScore(Integer goodsScore) {
        this.goodsScore = goodsScore;
    }
}
