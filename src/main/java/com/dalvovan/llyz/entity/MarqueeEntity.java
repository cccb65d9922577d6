/*
 * Serializable notice with an int id, a title and a content string; unlike the boxed ids
 * elsewhere, id is a primitive and reads 0 until set.
 */
package com.dalvovan.llyz.entity;

import java.io.Serializable;

public class MarqueeEntity implements Serializable {

    private int id;
    private String noticeTitle;
    private String noticeContent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

}
