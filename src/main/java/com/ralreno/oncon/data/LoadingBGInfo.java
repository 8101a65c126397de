/*
 * Plain holder; takeTime is a string and is not parsed here.
 */
package com.ralreno.oncon.data;

/**
 * A background picture for the start screen: where to download it, the page a tap on it opens
 * and how long it shows.
 */
public class LoadingBGInfo {
    public String url;
    public String jumpUrl;
    public String takeTime;
}
