/*
 * Holds typed references to the seven child views of the dialog_user_form layout, which has a
 * ScrollView as its root. The inflate methods build the layout and pass its root to bind. bind
 * resolves each child by ID in a fixed order, throws naming the first one it cannot find, and
 * otherwise passes all seven to the private constructor. Fields are final, so a binding always
 * points at the views it was created with.
 */
package com.selnera.voucherapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.voucherapp.R;

public final class DialogUserFormBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etRealName;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final Spinner spActive;

  @NonNull
  public final Spinner spRole;

  @NonNull
  public final TextView tvActiveLabel;

  /**
   * Reached only from bind after every lookup succeeded, so all seven arguments are non-null.
   */
  private DialogUserFormBinding(@NonNull ScrollView rootView, @NonNull EditText etPassword,
      @NonNull EditText etPhone, @NonNull EditText etRealName, @NonNull EditText etUsername,
      @NonNull Spinner spActive, @NonNull Spinner spRole, @NonNull TextView tvActiveLabel) {
    this.rootView = rootView;
    this.etPassword = etPassword;
    this.etPhone = etPhone;
    this.etRealName = etRealName;
    this.etUsername = etUsername;
    this.spActive = spActive;
    this.spRole = spRole;
    this.tvActiveLabel = tvActiveLabel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root detached and ignores its layout width and height
    // attributes until the caller puts it in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that inflation never attaches on its own; the check below does that only on
    // request.
    View root = inflater.inflate(R.layout.dialog_user_form, parent, false);
    // A null parent combined with attachToParent set to true makes addView throw
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserFormBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.etPassword;
      // findChildViewById searches below the root, so a view with one of these IDs that is the
      // root itself would not be found.
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etPhone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.etRealName;
      EditText etRealName = ViewBindings.findChildViewById(rootView, id);
      if (etRealName == null) {
        break missingId;
      }

      id = R.id.etUsername;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.spActive;
      Spinner spActive = ViewBindings.findChildViewById(rootView, id);
      if (spActive == null) {
        break missingId;
      }

      id = R.id.spRole;
      Spinner spRole = ViewBindings.findChildViewById(rootView, id);
      if (spRole == null) {
        break missingId;
      }

      id = R.id.tvActiveLabel;
      TextView tvActiveLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveLabel == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a ScrollView.
      return new DialogUserFormBinding((ScrollView) rootView, etPassword, etPhone, etRealName,
          etUsername, spActive, spRole, tvActiveLabel);
    }
    // getResourceName gives a readable form such as com.selnera.voucherapp:id/spRole for whichever
    // ID the loop stopped at.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
