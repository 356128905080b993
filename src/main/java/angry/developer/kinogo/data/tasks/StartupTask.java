package angry.developer.kinogo.data.tasks;

/**
 * The last start step of MainActivity.onCreate. No caller uses a member of it, and neither the
 * callers nor the name tell what work it did, so it does none.
 */
public class StartupTask {

    public StartupTask() {
    }
}
