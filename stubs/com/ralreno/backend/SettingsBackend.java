package com.ralreno.backend;

import org.json.JSONObject;

/**
 * Part of the backend stand-in: the watermark settings and the skin and template packages on offer.
 */
public class SettingsBackend {

    private final BackendServer server;
    private String watermarkValue = "";
    private String watermarkExtra = "";
    private String skinVersion;
    private String skinUrl;
    private String modelVersion;
    private String modelUrl;

    SettingsBackend(BackendServer server) {
        this.server = server;
        server.register("watermark_get", r -> BackendServer.ok().put("value", watermarkValue).put("extra", watermarkExtra));
        server.register("skin_get", r -> skinUrl == null ? BackendServer.fail("no skin")
                : BackendServer.ok().put("skin_url", skinUrl).put("skin_version", skinVersion));
        server.register("model_get", r -> {
            JSONObject reply = BackendServer.ok();
            if (modelUrl != null) {
                reply.put("use_data", new JSONObject().put("model_version", modelVersion).put("model_url", modelUrl));
            }
            return reply;
        });
    }

    public synchronized void setWatermark(String value, String extra) {
        watermarkValue = value;
        watermarkExtra = extra;
    }

    /** Offers a skin package (a zip) of the given version. */
    public synchronized void publishSkin(String version, byte[] zip) {
        skinVersion = version;
        skinUrl = server.putFile("skin-" + version + ".zip", zip);
    }

    /** Offers a template package (a zip) of the given version; null withdraws the offer. */
    public synchronized void publishModel(String version, byte[] zip) {
        modelVersion = version;
        modelUrl = zip == null ? null : server.putFile("model-" + version + ".zip", zip);
    }
}
