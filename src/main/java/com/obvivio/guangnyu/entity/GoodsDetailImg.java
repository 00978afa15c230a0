/*
 * Holds one string, imgfile, behind a getter and setter with no checks.
 */
package com.obvivio.guangnyu.entity;

public class GoodsDetailImg {

    private String imgfile;

    public String getImgfile() {
        return imgfile;
    }

    public void setImgfile(String imgfile) {
        this.imgfile = imgfile;
    }
}
