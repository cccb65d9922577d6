/*
 * Serializable company record of four strings: id, full name, short name and code. OrderEntity
 * holds one. With no equals, two copies of one company compare by identity.
 */
package com.dalvovan.llyz.entity;

import java.io.Serializable;

public class CompanyEntity implements Serializable {

    private String id;
    private String companyName;
    /**
     * Separate from OrderEntity's own shortName field; setting one leaves the other unchanged.
     */
    private String shortName;
    private String companyCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

}
