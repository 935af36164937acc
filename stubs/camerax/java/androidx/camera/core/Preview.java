/*
 * Stand-in for CameraX's androidx.camera.core.Preview (androidx.camera:camera-core), which is not
 * served here. The stand-in captures nothing, so no preview surface is ever requested or drawn.
 */
package androidx.camera.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Preview extends UseCase {
  Preview() {}

  /** Accepted and unused: without capture there is no frame to show. */
  public void setSurfaceProvider(@Nullable SurfaceProvider provider) {}

  /** What a PreviewView offers to show the preview on. */
  public interface SurfaceProvider {}

  public static final class Builder {
    public Builder() {}

    @NonNull
    public Preview build() {
      return new Preview();
    }
  }
}
