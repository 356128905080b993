/*
 * Its constructor is empty, so creating one has no effect.
 */
package angry.developer.kinogo.data.tasks;

/**
 * The last start step of MainActivity.onCreate. It does no work.
 */
public class StartupTask {

    public StartupTask() {
    }
}
