/*
 * Serializable courier record whose equality rests on id alone, so it can be found in lists and
 * hash sets by id. The other fields are plain values that are stored without checks.
 */
package com.dalvovan.llyz.entity;

import java.io.Serializable;

public class CourierEntity implements Serializable {

    /**
     * Boxed, so it may be null; it is the only field that equals and hashCode read.
     */
    private Integer id;
    private String courierName;
    private Integer sex;
    private String mobile;
    private String courierCode;
    private String shortName;
    private String logo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCourierName() {
        return courierName;
    }

    public void setCourierName(String courierName) {
        this.courierName = courierName;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCourierCode() {
        return courierCode;
    }

    public void setCourierCode(String courierCode) {
        this.courierCode = courierCode;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /** Two CourierEntitys are the same when their id is. */
    @Override
    public boolean equals(Object o) {
        // Uses Integer.equals, so ids 7 and 7 match even as different Integer objects. Name,
        // mobile and the other fields are ignored.
        return o instanceof CourierEntity && id != null && id.equals(((CourierEntity) o).id);
    }

    @Override
    public int hashCode() {
        // Integer.hashCode is the value itself, so id 7 hashes to 7 and a null id to 0, in line
        // with equals.
        return id == null ? 0 : id.hashCode();
    }

}
