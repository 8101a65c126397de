/*
 * Holds one listener that is handed the finished response of a request.
 */
package unnamed;

/**
 * Callbacks of the requests run on a worker thread.
 */
public class RequestCallbacks {

    public interface FinishListener {
        void finish(ApiResponse response);
    }
}
