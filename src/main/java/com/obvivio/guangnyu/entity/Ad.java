package com.obvivio.guangnyu.entity;

import com.obvivio.guangnyu.utils.StringUtils;

/**
 * An ad slot: its image, its kind (-1 is an empty ad), a page link, and the goods it opens when
 * there is no link.
 */
public class Ad {

    private String adFile;
    private Integer adType;
    private String adURL;
    private Long goodsId;

    /**
     * The full image URL; the server sends a path relative to the shop host.
     */
    public String getAdFile() {
        return "http://shop.example/" + StringUtils.delZhuanYi(adFile);
    }

    public void setAdFile(String adFile) {
        this.adFile = adFile;
    }

    public Integer getAdType() {
        return adType;
    }

    public void setAdType(Integer adType) {
        this.adType = adType;
    }

    public String getAdURL() {
        return adURL;
    }

    public void setAdURL(String adURL) {
        this.adURL = adURL;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }
}
