/*
 * Runs on the UI thread from DelayedOpenTask and retries openWeexAppInFragment with the arguments
 * the task saved.
 */
package unnamed;

class DelayedOpenRunnable implements Runnable {
    final DelayedOpenTask task;

    DelayedOpenRunnable(DelayedOpenTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.controller.openWeexAppInFragment(task.activity, task.fragment, task.appId, task.openUrl);
    }
}
