/*
 * Holds one message; every field is a wrapper or text type, so each may be null.
 */
package com.obvivio.guangnyu.entity;

/**
 * A personal or platform message. messStatus is "1" once read and "0" before.
 */
public class Message {

    private Integer id;
    private String msgTitle;
    private String msgContent;
    private String createTime;
    /**
     * This status is text, so test it with "1".equals(messStatus); a null status then reads as
     * unread instead of throwing.
     */
    private String messStatus;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMessStatus() {
        return messStatus;
    }

    public void setMessStatus(String messStatus) {
        this.messStatus = messStatus;
    }
}
