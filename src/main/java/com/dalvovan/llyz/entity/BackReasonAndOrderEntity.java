/*
 * Carries an order, a chosen reason and a free-text remark as one Serializable object, so all
 * three can travel as a single extra, for example through BaseActivity.intent2Activity. Setters
 * store the given references as they are. Serializing works because OrderEntity and
 * BackReasonEntity are Serializable too.
 */
package com.dalvovan.llyz.entity;

import java.io.Serializable;

public class BackReasonAndOrderEntity implements Serializable {

    private OrderEntity orderEntity;
    private BackReasonEntity backReasonEntity;
    private String remark;

    public OrderEntity getOrderEntity() {
        return orderEntity;
    }

    public void setOrderEntity(OrderEntity orderEntity) {
        this.orderEntity = orderEntity;
    }

    public BackReasonEntity getBackReasonEntity() {
        return backReasonEntity;
    }

    public void setBackReasonEntity(BackReasonEntity backReasonEntity) {
        this.backReasonEntity = backReasonEntity;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
