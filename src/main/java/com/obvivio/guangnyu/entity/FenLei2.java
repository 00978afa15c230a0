package com.obvivio.guangnyu.entity;

import com.obvivio.guangnyu.utils.StringUtils;

/**
 * A second-level category.
 */
public class FenLei2 {

    private Integer catId;
    private String catName;
    private String catIcon;

    public Integer getCatId() {
        return catId;
    }

    public void setCatId(Integer catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    /**
     * The full icon URL; the server sends a path relative to the shop host.
     */
    public String getCatIcon() {
        return "http://shop.example/" + StringUtils.delZhuanYi(catIcon);
    }

    public void setCatIcon(String catIcon) {
        this.catIcon = catIcon;
    }
}
