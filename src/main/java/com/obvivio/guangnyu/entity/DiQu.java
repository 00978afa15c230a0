package com.obvivio.guangnyu.entity;

/**
 * A region (province, city or district) in the address picker.
 */
public class DiQu {

    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
