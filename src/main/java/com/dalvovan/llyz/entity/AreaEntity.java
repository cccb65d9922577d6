/*
 * Serializable pair of a department id and a department name, both strings that start null; the
 * upper-case field names carry over into the getter and setter names.
 */
package com.dalvovan.llyz.entity;

import java.io.Serializable;

public class AreaEntity implements Serializable {

    private String DEPTID;
    private String DEPTNAME;

    public String getDEPTID() {
        return DEPTID;
    }

    public void setDEPTID(String DEPTID) {
        this.DEPTID = DEPTID;
    }

    public String getDEPTNAME() {
        return DEPTNAME;
    }

    public void setDEPTNAME(String DEPTNAME) {
        this.DEPTNAME = DEPTNAME;
    }

}
