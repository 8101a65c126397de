/*
 * Plain holder; both fields stay null when the offer has no template part.
 */
package com.ralreno.oncon.data;

/**
 * The template package to use: its version and where to download it.
 */
public class SkinRejectSubData {

    public String model_version;
    public String model_url;
}
