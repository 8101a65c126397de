/*
 * A static slot that CameraIMActivity fills just before returning RESULT_OK, for its caller to
 * read.
 */
package com.ralreno.camera;

import java.util.List;

/** What the capture screen recorded: a picture, or a video's "Thumbnail/x.jpg" beside its "Video/x.mp4". */
public class CaptureResult {

    public static List<String> paths;
}
