/*
 * Serializable update record of five strings: a version, a separate versionNo, an isMust marker,
 * the release text and a download URL.
 */
package com.dalvovan.llyz.entity;

import java.io.Serializable;

public class VersionEntity implements Serializable {

    private String version;
    /**
     * A string, not a boolean, so checks on it compare text with equals.
     */
    private String isMust;
    /**
     * Held apart from version. As strings "10" sorts before "9", so ordering version numbers needs
     * a numeric parse.
     */
    private String versionNo;
    private String launchContent;
    private String downloadUrl;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIsMust() {
        return isMust;
    }

    public void setIsMust(String isMust) {
        this.isMust = isMust;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getLaunchContent() {
        return launchContent;
    }

    public void setLaunchContent(String launchContent) {
        this.launchContent = launchContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

}
