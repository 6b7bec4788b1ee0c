/*
 * Holds one stored push message as NotificationService writes and reads it. id is the table's row
 * key, and the other fields map to the msg_id, title, content and update_time columns.
 */
package com.example.zotaifinance.db;

/**
 * One push message kept on the device: its title and text and when it arrived.
 */
public class XGNotification {
    /**
     * Boxed so that it can be null. NotificationService.queryAll sets it when it builds the object
     * from a row, and save leaves it unchanged.
     */
    private Integer id;
    /**
     * The message's id as given when it is saved; the table does not make it unique.
     */
    private long msgId;
    private String title;
    private String content;
    /** "yyyy-MM-dd HH:mm:ss". */
    private String updateTime;

    public XGNotification() {
    }

    public XGNotification(long msgId, String title, String content, String updateTime) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.updateTime = updateTime;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
