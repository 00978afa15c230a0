/*
 * A bean of one delivery address; its numbers are Integer wrappers, so any of them may be null as
 * well as hold a value.
 */
package com.obvivio.guangnyu.entity;

/**
 * A delivery address. name is the region and address the detail within it; id is the region id
 * and isDefault is 1 for the default address.
 */
public class Address {

    private Integer addressId;
    /**
     * This id belongs to the region, so it is separate from addressId.
     */
    private Integer id;
    private String name;
    private String address;
    private String userName;
    private String userPhone;
    /**
     * Because this is an Integer, test it with equals(1) or with a null check first; unboxing a
     * null here throws.
     */
    private Integer isDefault;

    public Integer getAddressId() {
        return addressId;
    }

    public void setAddressId(Integer addressId) {
        this.addressId = addressId;
    }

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }
}
