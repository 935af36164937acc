// Stand-in for androidx.databinding:viewbinding, which no registry here serves: the interface that
// every binding class in com.selnera.voucherapp.databinding implements.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
  /** The root view of the bound layout. */
  @NonNull
  View getRoot();
}
