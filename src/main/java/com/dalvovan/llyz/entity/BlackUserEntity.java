/*
 * Serializable id and mobile strings; with no equals, two objects with the same id count as
 * different entries in a list.
 */
package com.dalvovan.llyz.entity;

import java.io.Serializable;

public class BlackUserEntity implements Serializable {

    private String id;
    private String mobile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}
