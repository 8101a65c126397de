/*
 * Callback that receives whether the watermark fetch worked, and the settings.
 */
package unnamed;

public interface WatermarkSettingsListener {

    void onResult(boolean success, WatermarkSettings settings);
}
