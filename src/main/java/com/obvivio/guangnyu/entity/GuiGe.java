package com.obvivio.guangnyu.entity;

import java.util.List;

/**
 * A spec attribute of a goods (e.g. colour) with the values to choose from.
 */
public class GuiGe {

    private Integer attrId;
    private String attrName;
    private List<String> attrvals;

    public Integer getAttrId() {
        return attrId;
    }

    public void setAttrId(Integer attrId) {
        this.attrId = attrId;
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public List<String> getAttrvals() {
        return attrvals;
    }

    public void setAttrvals(List<String> attrvals) {
        this.attrvals = attrvals;
    }
}
