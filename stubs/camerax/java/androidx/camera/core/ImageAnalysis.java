/*
 * Stand-in for CameraX's androidx.camera.core.ImageAnalysis (androidx.camera:camera-core), which
 * is not served here. It keeps the analyzer and its executor; frames reach it only through
 * ProcessCameraProvider.deliverFrame, which calls deliver.
 */
package androidx.camera.core;

import androidx.annotation.NonNull;
import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
  public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

  private Executor executor;
  private Analyzer analyzer;

  ImageAnalysis() {}

  public synchronized void setAnalyzer(@NonNull Executor executor, @NonNull Analyzer analyzer) {
    this.executor = executor;
    this.analyzer = analyzer;
  }

  /**
   * Stand-in only, not CameraX API: runs the analyzer on its executor with the frame. Frames come
   * only when a caller hands one over, so none is dropped. Without an analyzer the frame is closed
   * and false is returned.
   */
  public boolean deliver(@NonNull ImageProxy frame) {
    final Executor e;
    final Analyzer a;
    synchronized (this) {
      e = executor;
      a = analyzer;
    }
    if (a == null) {
      frame.close();
      return false;
    }
    e.execute(() -> a.analyze(frame));
    return true;
  }

  public interface Analyzer {
    /** Called on the analyzer's executor; the analyzer closes the frame when done. */
    void analyze(@NonNull ImageProxy image);
  }

  public static final class Builder {
    public Builder() {}

    /** Accepted; see deliver for how frames are handed over. */
    @NonNull
    public Builder setBackpressureStrategy(int strategy) {
      return this;
    }

    @NonNull
    public ImageAnalysis build() {
      return new ImageAnalysis();
    }
  }
}
