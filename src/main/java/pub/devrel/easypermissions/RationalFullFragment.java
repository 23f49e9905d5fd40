/*
 * A full-screen dialog fragment without a title that shows a rationale message and one button,
 * with texts and colors read from the fragment's arguments through RationalFullConfig. onAttach
 * picks the permission callback receiver, and onDetach clears it. onViewCreated hands the
 * receiver, as it stands at that moment, to the button's click listener. onStart stretches the
 * window to fill the screen and makes its background transparent, so the inflated layout's own
 * background color covers the display.
 */
package pub.devrel.easypermissions;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class RationalFullFragment extends DialogFragment {
  protected EasyPermissions.PermissionCallbacks callbacks;

  @Override
  @SuppressLint("NewApi")
  public void onAttach(Context context) {
    super.onAttach(context);

    // A parent fragment that implements the callbacks takes precedence over the host context.
    // getParentFragment is only consulted from API 17 up.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
        && getParentFragment() != null
        && getParentFragment() instanceof EasyPermissions.PermissionCallbacks) {
      callbacks = (EasyPermissions.PermissionCallbacks) getParentFragment();
    } else if (context instanceof EasyPermissions.PermissionCallbacks) {
      callbacks = (EasyPermissions.PermissionCallbacks) context;
    }
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // The no-title feature must be requested before any content is set on the window, which is why
    // it is done here rather than after the view is inflated.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.rational_full_layout, container, false);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Clearing the field drops the reference to the host. A listener built earlier keeps its own
    // copy of the reference.
    callbacks = null;
  }

  @Override
  public void onStart() {
    super.onStart();
    final Dialog dialog = getDialog();
    if (dialog != null) {
      // The window is resized once the dialog exists; without this it keeps the default dialog
      // size.
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final TextView mMessageTextView = (TextView) view.findViewById(R.id.rational_message);
    final Button mButton = (Button) view.findViewById(R.id.rational_button);
    final RationalFullConfig options = new RationalFullConfig(getArguments());

    view.setBackgroundColor(options.backgroundColor);

    mMessageTextView.setText(options.rationaleMsg);
    mMessageTextView.setTextColor(options.messageTextColor);

    mButton.setText(options.buttonText);
    mButton.setTextColor(options.buttonTextColor);

    // The listener gets its own config, built from the same arguments as the one above.
    final RationalFullConfig config2 =
        new RationalFullConfig(getArguments());
    // If onAttach found no receiver, the listener is given null.
    mButton.setOnClickListener(new RationalFullClickListener(this, config2, callbacks));
  }

}
