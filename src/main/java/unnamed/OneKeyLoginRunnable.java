/*
 * Starts a one-key login on the task's owner with the task's session and loading flag, passing
 * 30000, an empty string and false as the remaining arguments.
 */
package unnamed;

class OneKeyLoginRunnable  implements  Runnable {

    final BindWaitTask task;

    OneKeyLoginRunnable(BindWaitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.doLogin(task.account, task.showLoading, 30000, "", false, AccountController.LoginType.OneKey);

    }
}
