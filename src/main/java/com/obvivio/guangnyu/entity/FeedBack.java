/*
 * Mutable data holder for five values, stored and returned directly by paired getters and setters.
 * The snake_case field names give accessors such as getReply_id rather than getReplyId.
 */
package com.obvivio.guangnyu.entity;

public class FeedBack {

    private Integer reply_id;
    /**
     * Both times are kept as raw strings, so their format is whatever the supplier of the values
     * used. Nothing here parses or orders them.
     */
    private String create_time;
    private String user_content;
    private String update_time;
    private String admin_content;

    public Integer getReply_id() {
        return reply_id;
    }

    public void setReply_id(Integer reply_id) {
        this.reply_id = reply_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUser_content() {
        return user_content;
    }

    public void setUser_content(String user_content) {
        this.user_content = user_content;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getAdmin_content() {
        return admin_content;
    }

    public void setAdmin_content(String admin_content) {
        this.admin_content = admin_content;
    }
}
