/*
 * Serializable pair of a boxed status number and its description; Constants.searchStatusEntities
 * keeps a list of these, empty until filled.
 */
package com.dalvovan.llyz.entity;

import java.io.Serializable;

public class SearchStatusEntity implements Serializable {

    private Integer statusValue;
    private String statusDesc;

    public Integer getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(Integer statusValue) {
        this.statusValue = statusValue;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

}
