/*
 * Serializable feedback entry: the user's message and its creation time, plus an isReply marker,
 * the replying staff name and the reply text, all strings that start null.
 */
package com.dalvovan.llyz.entity;

import java.io.Serializable;

public class SuggestEntity implements Serializable {

    private String messageContent;
    private String createTime;
    /**
     * A string, not a boolean, so tests on it compare text with equals.
     */
    private String isReply;
    private String staffName;
    private String replyContent;

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIsReply() {
        return isReply;
    }

    public void setIsReply(String isReply) {
        this.isReply = isReply;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

}
