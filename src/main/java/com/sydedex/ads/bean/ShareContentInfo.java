package com.sydedex.ads.bean;

/**
 * Content of a share: the path of a local file (video or picture).
 */
public class ShareContentInfo {
    /**
     * Set only by the constructor; there is no setter.
     */
    private String filePath;

    public ShareContentInfo(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
