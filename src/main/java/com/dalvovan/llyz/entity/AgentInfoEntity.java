/*
 * Serializable holder of a status date and a status time, kept as two separate unparsed strings
 * that start null; OrderEntity carries one in agentInfo.
 */
package com.dalvovan.llyz.entity;

import java.io.Serializable;

/**
 * The station's record of an order's last status.
 */
public class AgentInfoEntity implements Serializable {

    private String statusDate;
    private String statusTime;

    public String getStatusDate() {
        return statusDate;
    }

    public void setStatusDate(String statusDate) {
        this.statusDate = statusDate;
    }

    public String getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(String statusTime) {
        this.statusTime = statusTime;
    }

}
