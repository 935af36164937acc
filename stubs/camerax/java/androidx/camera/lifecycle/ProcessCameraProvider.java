/*
 * Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider
 * (androidx.camera:camera-lifecycle), which is not served here. The camera is a device and this
 * stand-in captures nothing: it keeps the use cases bound to a lifecycle, until unbindAll or the
 * lifecycle's ON_DESTROY, and deliverFrame hands a picture to every bound ImageAnalysis as a
 * luma (Y) frame, so a scan can be driven from a picture of a code.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.ListenableFuture;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
  private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

  /** Each bound use case with the lifecycle it is bound to. */
  private final Map<UseCase, LifecycleOwner> bound = new LinkedHashMap<>();

  private ProcessCameraProvider() {}

  /** One provider per process; the returned future is already complete. */
  @NonNull
  public static ListenableFuture<ProcessCameraProvider> getInstance(@NonNull Context context) {
    return new DoneFuture<>(INSTANCE);
  }

  /** Call on the main thread, as CameraX requires. */
  public void bindToLifecycle(@NonNull LifecycleOwner owner, @NonNull CameraSelector selector,
      @NonNull UseCase... useCases) {
    synchronized (bound) {
      for (UseCase useCase : useCases) {
        bound.put(useCase, owner);
      }
    }
    // A destroyed lifecycle releases its use cases, so no frame reaches a finished screen.
    LifecycleEventObserver release = (source, event) -> {
      if (event == Lifecycle.Event.ON_DESTROY) {
        synchronized (bound) {
          bound.values().removeIf(o -> o == source);
        }
      }
    };
    owner.getLifecycle().addObserver(release);
  }

  public void unbindAll() {
    synchronized (bound) {
      bound.clear();
    }
  }

  /**
   * Stand-in only, not CameraX API: the one way frames come in. The picture's pixels become a
   * frame of luma bytes (rotation 0), and each bound ImageAnalysis with an analyzer gets a frame
   * over those bytes on the analyzer's executor. Returns how many analyzers were handed one.
   */
  public static int deliverFrame(@NonNull Bitmap picture) {
    int width = picture.getWidth();
    int height = picture.getHeight();
    int[] argb = new int[width * height];
    picture.getPixels(argb, 0, width, 0, 0, width, height);
    byte[] luma = new byte[argb.length];
    for (int i = 0; i < argb.length; i++) {
      int c = argb[i];
      luma[i] = (byte) ((299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff))
          / 1000);
    }
    List<UseCase> useCases;
    synchronized (INSTANCE.bound) {
      useCases = new ArrayList<>(INSTANCE.bound.keySet());
    }
    int handed = 0;
    for (UseCase useCase : useCases) {
      if (useCase instanceof ImageAnalysis
          && ((ImageAnalysis) useCase).deliver(new LumaFrame(luma, width, height))) {
        handed++;
      }
    }
    return handed;
  }

  /** A frame with one plane of luma bytes, rows width apart; closing it releases nothing. */
  private static final class LumaFrame implements ImageProxy {
    private final int width;
    private final int height;
    private final PlaneProxy[] planes;

    LumaFrame(byte[] luma, int width, int height) {
      this.width = width;
      this.height = height;
      ByteBuffer buffer = ByteBuffer.wrap(luma).asReadOnlyBuffer();
      this.planes = new PlaneProxy[] {
        new PlaneProxy() {
          @NonNull
          @Override
          public ByteBuffer getBuffer() {
            return buffer;
          }

          @Override
          public int getRowStride() {
            return width;
          }
        }
      };
    }

    @Override
    public void close() {}

    @Override
    public int getWidth() {
      return width;
    }

    @Override
    public int getHeight() {
      return height;
    }

    @NonNull
    @Override
    public PlaneProxy[] getPlanes() {
      return planes;
    }

    @NonNull
    @Override
    public ImageInfo getImageInfo() {
      return () -> 0;
    }
  }

  /** A future completed with its value at creation; listeners run at once on their executor. */
  private static final class DoneFuture<V> implements ListenableFuture<V> {
    private final V value;

    DoneFuture(V value) {
      this.value = value;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
      executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
      return false;
    }

    @Override
    public boolean isCancelled() {
      return false;
    }

    @Override
    public boolean isDone() {
      return true;
    }

    @Override
    public V get() {
      return value;
    }

    @Override
    public V get(long timeout, TimeUnit unit) {
      return value;
    }
  }
}
