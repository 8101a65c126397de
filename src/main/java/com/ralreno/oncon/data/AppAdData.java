/*
 * Plain holder; every field starts as an empty string, not null.
 */
package com.ralreno.oncon.data;

/** An advert shown above the app list. */
public class AppAdData {
    public String ad_id = "", title = "", image_url = "", link_url = "";
}
