/*
 * Stand-in for CameraX's androidx.camera.core.CameraSelector (androidx.camera:camera-core), which
 * is not served here. The stand-in has no camera to choose; the selector only names the request.
 */
package androidx.camera.core;

public final class CameraSelector {
  public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

  private CameraSelector() {}
}
