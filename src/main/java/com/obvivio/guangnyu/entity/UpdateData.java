package com.obvivio.guangnyu.entity;

/**
 * The getAppVersion reply, which is not wrapped in data: status and the newest version name.
 */
public class UpdateData {

    private int status;
    private String version;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
