/*
 * Stand-in for CameraX's androidx.camera.core.UseCase (androidx.camera:camera-core), which is not
 * served here: the common type of Preview and ImageAnalysis that ProcessCameraProvider binds.
 */
package androidx.camera.core;

public abstract class UseCase {
  UseCase() {}
}
