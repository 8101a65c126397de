/*
 * Holds a single no-argument callback that a service calls when it is done.
 */
package unnamed;

/**
 * Callbacks of the services that run a request for a screen.
 */
public class ProcessorCallbacks {

    public interface Callback {
        void onDone();
    }
}
