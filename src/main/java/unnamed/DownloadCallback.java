/*
 * Two callbacks that report a download's total size and its progress, each with the url.
 */
package unnamed;

/**
 * Told how a download goes: the total size, then progress (type 0 bytes added, 1 bytes so far,
 * 2 failed).
 */
public interface DownloadCallback {

    void onTotalSize(String url, int size);

    void onProgress(String url, int progress, int type);
}
