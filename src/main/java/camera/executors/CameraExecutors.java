package camera.executors;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/** Provides various executors. */
public final class CameraExecutors {
  /** Returns a {@link Executor} that will run on the calling thread. */
  public static Executor directExecutor() {
    return DirectExecutor.getInstance();
  }

  /**
   * Returns the shared background executor.
   */
  public static Executor backgroundExecutor() {
    return BackgroundExecutor.getInstance();
  }

  /** Returns the shared {@link Executor} for camera I/O tasks. */
  public static Executor ioExecutor() {
    return CameraIoExecutor.getInstance();
  }

  /** Returns the shared {@link ScheduledExecutorService}. */
  public static ScheduledExecutorService scheduledExecutor() {
    return ScheduledExecutor.getInstance();
  }

  /** Returns a {@link ScheduledExecutorService} backed by the passed {@link Handler}. */
  public static ScheduledExecutorService handlerScheduledExecutor(Handler handler) {
    // Each call builds a new executor around the handler and does not share it.
    return new HandlerScheduledExecutor(handler);
  }

  /** Returns a {@link Executor} that wraps the passed executor. */
  public static Executor sequentialExecutor(Executor executor) {
    // Each call returns a new wrapper around the given executor.
    return new SequentialExecutor(executor);
  }
}
