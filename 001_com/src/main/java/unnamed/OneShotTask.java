/*
 * Task type that TouchState.schedule returns; it adds nothing to RunnableTask.
 */
package unnamed;

final class OneShotTask extends RunnableTask {
    public OneShotTask(Runnable action) {
        super(action);
    }
}
