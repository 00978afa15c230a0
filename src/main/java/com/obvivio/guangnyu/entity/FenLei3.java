package com.obvivio.guangnyu.entity;

/**
 * A recommended category row of the home page: the top-level category id, its picture (a relative
 * path, or null for none) and its goods as JSON array text.
 */
public class FenLei3 {

    private Integer id;
    private String tupanfile;
    private String goods;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTupanfile() {
        return tupanfile;
    }

    public void setTupanfile(String tupanfile) {
        this.tupanfile = tupanfile;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }
}
