package camera.executors;

import java.util.concurrent.Executor;

/**
 * An executor that blocks the submitter until the work is complete.
 */
public final class DirectExecutor implements Executor {
  /**
   * Volatile so the double-checked locking in getInstance publishes a fully built instance.
   */
  public static volatile DirectExecutor instance;

  public static Executor getInstance() {
    if (instance != null) {
      return instance;
    }
    synchronized (DirectExecutor.class) {
      if (instance == null) {
        instance = new DirectExecutor();
      }
    }
    return instance;
  }

  /**
   * Executes the given command synchronously on the current thread.
   */
  @Override
  public void execute(Runnable r) {
    // Runs on the caller's thread, so any exception thrown by r reaches the caller of execute.
    r.run();
  }
}
