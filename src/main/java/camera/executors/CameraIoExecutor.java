/*
 * Runs camera I/O work on one process-wide pool of two threads, created lazily by getInstance, so
 * tasks submitted while both threads are busy wait in the pool's queue.
 */
package camera.executors;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Used to operate I/O tasks related to Camera. */
public final class CameraIoExecutor implements Executor {
  public static volatile Executor instance;
  public final ExecutorService executor;

  public CameraIoExecutor() {
    executor =
        Executors.newFixedThreadPool(
            2,
            new ThreadFactory() {
              // Shared by every thread the factory makes, so names end in _0, _1 and onward
              // without repeats.
              public final AtomicInteger counter = new AtomicInteger(0);

              @Override
              public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName(
                    String.format(Locale.US, "CameraX-camerax_io_%d", counter.getAndIncrement()));
                return thread;
              }
            });
  }

  /**
   * The unlocked read serves later calls; the locked second check stops two first callers from
   * each building a pool.
   */
  public static Executor getInstance() {
    if (instance != null) {
      return instance;
    }
    synchronized (CameraIoExecutor.class) {
      if (instance == null) {
        instance = new CameraIoExecutor();
      }
    }
    return instance;
  }

  @Override
  public void execute(Runnable command) {
    executor.execute(command);
  }
}
