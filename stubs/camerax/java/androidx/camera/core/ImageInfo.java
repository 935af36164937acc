/*
 * Stand-in for CameraX's androidx.camera.core.ImageInfo (androidx.camera:camera-core), which is
 * not served here: the rotation a frame needs to be upright on the display.
 */
package androidx.camera.core;

public interface ImageInfo {
  int getRotationDegrees();
}
