/*
 * Stand-in for CameraX's androidx.camera.core.ImageProxy (androidx.camera:camera-core), which is
 * not served here: the frame an ImageAnalysis.Analyzer receives and must close.
 */
package androidx.camera.core;

import androidx.annotation.NonNull;
import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
  @Override
  void close();

  int getWidth();

  int getHeight();

  /** Plane 0 holds the luma (Y) bytes, one per pixel, rows getRowStride() apart. */
  @NonNull
  PlaneProxy[] getPlanes();

  @NonNull
  ImageInfo getImageInfo();

  interface PlaneProxy {
    @NonNull
    ByteBuffer getBuffer();

    int getRowStride();
  }
}
