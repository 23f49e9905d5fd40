// Stands in for the button listener of the modified EasyPermissions that RationalFullFragment was
// written against (the served easypermissions 3.0.0 has no full-screen rationale): the button asks
// for the permissions through the fragment's host (its parent fragment, else its activity) and
// closes the rationale. With no host left, the callbacks hear that the permissions were denied.
package pub.devrel.easypermissions;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import pub.devrel.easypermissions.helper.PermissionHelper;

import java.util.Arrays;

class RationalFullClickListener implements View.OnClickListener {
    private final RationalFullFragment fragment;
    private final RationalFullConfig config;
    private final EasyPermissions.PermissionCallbacks callbacks;

    RationalFullClickListener(RationalFullFragment fragment, RationalFullConfig config,
                              EasyPermissions.PermissionCallbacks callbacks) {
        this.fragment = fragment;
        this.config = config;
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View v) {
        Fragment parent = fragment.getParentFragment();
        FragmentActivity activity = fragment.getActivity();
        if (parent != null) {
            PermissionHelper.newInstance(parent).directRequestPermissions(config.requestCode, config.permissions);
        } else if (activity != null) {
            PermissionHelper.newInstance(activity).directRequestPermissions(config.requestCode, config.permissions);
        } else if (callbacks != null) {
            callbacks.onPermissionsDenied(config.requestCode, Arrays.asList(config.permissions));
        }
        fragment.dismissAllowingStateLoss();
    }
}
