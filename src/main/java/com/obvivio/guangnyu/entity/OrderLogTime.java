/*
 * Pairs an Integer logOrderStatus with a String logTime, both null until set and exposed through
 * plain getters and setters.
 */
package com.obvivio.guangnyu.entity;

public class OrderLogTime {

    private Integer logOrderStatus;
    private String logTime;


    public Integer getLogOrderStatus() {
        return logOrderStatus;
    }

    public void setLogOrderStatus(Integer logOrderStatus) {
        this.logOrderStatus = logOrderStatus;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }
}
