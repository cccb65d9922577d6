/*
 * Serializable order record whose nested company, courier and agentInfo objects are serialized
 * along with it. Equality rests on id alone, so a copy with a new status still equals the old one,
 * and indexOf or remove on a list finds it by id. Dates, times and the fee are stored as received,
 * without parsing or checks.
 */
package com.dalvovan.llyz.entity;

import java.io.Serializable;

/**
 * An express order: arrived for a customer (expressType "1") or sent by one ("2").
 */
public class OrderEntity implements Serializable {

    /**
     * Boxed and possibly null; the only field that equals and hashCode read.
     */
    private Integer id;
    /**
     * A number separate from id; equality ignores it.
     */
    private Integer expressId;
    private String expressNo;
    private CompanyEntity company;
    /**
     * Kept apart from company.getShortName(); the two are set independently.
     */
    private String shortName;
    private CourierEntity courier;
    private String recipientPhone;
    private String senderPhone;
    private String cupboardNo;
    /**
     * Boxed, so null until set; unboxing an unset fee throws NullPointerException.
     */
    private Double expressFee;
    /**
     * A string, so tests on it need "1".equals(expressType); == would compare references.
     */
    private String expressType;
    private Integer status;
    private String expressDate;
    private String expressTime;
    /**
     * One string, separate from agentInfo's split date and time fields.
     */
    private String statusDateTime;
    private AgentInfoEntity agentInfo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getExpressId() {
        return expressId;
    }

    public void setExpressId(Integer expressId) {
        this.expressId = expressId;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public CompanyEntity getCompany() {
        return company;
    }

    public void setCompany(CompanyEntity company) {
        this.company = company;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public CourierEntity getCourier() {
        return courier;
    }

    public void setCourier(CourierEntity courier) {
        this.courier = courier;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public void setSenderPhone(String senderPhone) {
        this.senderPhone = senderPhone;
    }

    public String getCupboardNo() {
        return cupboardNo;
    }

    public void setCupboardNo(String cupboardNo) {
        this.cupboardNo = cupboardNo;
    }

    public Double getExpressFee() {
        return expressFee;
    }

    public void setExpressFee(Double expressFee) {
        this.expressFee = expressFee;
    }

    public String getExpressType() {
        return expressType;
    }

    public void setExpressType(String expressType) {
        this.expressType = expressType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getExpressDate() {
        return expressDate;
    }

    public void setExpressDate(String expressDate) {
        this.expressDate = expressDate;
    }

    public String getExpressTime() {
        return expressTime;
    }

    public void setExpressTime(String expressTime) {
        this.expressTime = expressTime;
    }

    public String getStatusDateTime() {
        return statusDateTime;
    }

    public void setStatusDateTime(String statusDateTime) {
        this.statusDateTime = statusDateTime;
    }

    public AgentInfoEntity getAgentInfo() {
        return agentInfo;
    }

    public void setAgentInfo(AgentInfoEntity agentInfo) {
        this.agentInfo = agentInfo;
    }

    /** Two OrderEntitys are the same when their id is. */
    @Override
    public boolean equals(Object o) {
        // Example: two orders with id 12 and different statuses are equal, and an order with a
        // null id equals no other order.
        return o instanceof OrderEntity && id != null && id.equals(((OrderEntity) o).id);
    }

    @Override
    public int hashCode() {
        // Follows equals: 0 for a null id, otherwise the id's value, so id 12 hashes to 12.
        return id == null ? 0 : id.hashCode();
    }

}
