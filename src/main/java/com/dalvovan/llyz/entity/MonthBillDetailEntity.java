/*
 * Serializable per-company row of a month's sent and received counts. The counts are boxed
 * Integers that start null, so arithmetic on an unset count throws NullPointerException when it is
 * unboxed.
 */
package com.dalvovan.llyz.entity;

import java.io.Serializable;

public class MonthBillDetailEntity implements Serializable {

    private String companyName;
    private Integer sentCount;
    private Integer reciveCount;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Integer getSentCount() {
        return sentCount;
    }

    public void setSentCount(Integer sentCount) {
        this.sentCount = sentCount;
    }

    public Integer getReciveCount() {
        return reciveCount;
    }

    public void setReciveCount(Integer reciveCount) {
        this.reciveCount = reciveCount;
    }

}
