package com.ralreno.analytics;

/**
 * Stand-in for the analytics SDK's record of one contact sync: where it downloaded from and how it
 * ended.
 */
public class SyncRecord {

    private String url;
    private String fileDirs;
    private String result;
    private String message;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileDirs(String fileDirs) {
        this.fileDirs = fileDirs;
    }

    public void setResult(String result, String message) {
        this.result = result;
        this.message = message;
    }
}
