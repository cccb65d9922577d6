/*
 * Serializable month row: the balance date as a string, boxed sent and received counts that start
 * null, and an isExpand flag.
 */
package com.dalvovan.llyz.entity;

import java.io.Serializable;

public class MonthBillEntity implements Serializable {

    private String balanceDate;
    private Integer sentCount;
    private Integer reciveCount;
    /**
     * Starts false rather than null, so unboxing getIsExpand() does not throw unless
     * setIsExpand(null) has been called.
     */
    private Boolean isExpand = false;

    public String getBalanceDate() {
        return balanceDate;
    }

    public void setBalanceDate(String balanceDate) {
        this.balanceDate = balanceDate;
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

    public Boolean getIsExpand() {
        return isExpand;
    }

    public void setIsExpand(Boolean isExpand) {
        this.isExpand = isExpand;
    }

}
