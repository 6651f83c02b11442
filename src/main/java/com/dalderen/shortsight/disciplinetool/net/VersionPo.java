package com.dalderen.shortsight.disciplinetool.net;

/**
 * The version answer: version code, version name and download url.
 */
public class VersionPo extends BasePo {
    private int code;
    private String name;
    private String url;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
