package com.obvivio.guangnyu.entity;

/**
 * The reply envelope {"status", "msg", "data"}. T only names what data holds; every member comes
 * from BaseData.
 */
public class Data<T> extends BaseData {
}
