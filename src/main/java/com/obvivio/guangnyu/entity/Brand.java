package com.obvivio.guangnyu.entity;

/**
 * A brand in the goods list filter. select is local only and starts false.
 */
public class Brand {

    private Integer id;
    private String pinpainame;

    private boolean isSelect = false;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPinpainame() {
        return pinpainame;
    }

    public void setPinpainame(String pinpainame) {
        this.pinpainame = pinpainame;
    }
}
