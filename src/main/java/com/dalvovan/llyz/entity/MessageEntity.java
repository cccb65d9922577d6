/*
 * Serializable message record: a string id, its content and a boxed messageSign that stays null
 * until set, so unboxing it to int before then throws NullPointerException.
 */
package com.dalvovan.llyz.entity;

import java.io.Serializable;

public class MessageEntity implements Serializable {

    private String id;
    private String messageContent;
    private Integer messageSign;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public Integer getMessageSign() {
        return messageSign;
    }

    public void setMessageSign(Integer messageSign) {
        this.messageSign = messageSign;
    }

}
