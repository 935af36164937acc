/*
 * Stand-in for CameraX's androidx.camera.view.PreviewView (androidx.camera:camera-view), which is
 * not served here: a plain FrameLayout that layouts can inflate. Nothing is captured, so it stays
 * empty.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Preview;

public final class PreviewView extends FrameLayout {
  private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {};

  public PreviewView(@NonNull Context context) {
    this(context, null);
  }

  public PreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @NonNull
  public Preview.SurfaceProvider getSurfaceProvider() {
    return surfaceProvider;
  }
}
