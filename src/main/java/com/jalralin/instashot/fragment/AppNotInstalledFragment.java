package com.jalralin.instashot.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Says that the app a file was to be shared to is not installed, and offers its store page.
 */
public class AppNotInstalledFragment extends DialogFragment {
    private static final String KEY_APP_NAME = "Key.App.Name";
    private static final String KEY_PACKAGE_NAME = "Key.Package.Name";

    /**
     * The file (uri, of the given type) stays unshared; the user can share it again once the app
     * is installed.
     */
    public static void showInstallPrompt(AppCompatActivity activity, Uri uri, String type, String appName, String packageName) {
        // A null or finishing activity gets no dialog and no error.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppNotInstalledFragment fragment = new AppNotInstalledFragment();
        Bundle args = new Bundle();
        args.putString(KEY_APP_NAME, appName);
        args.putString(KEY_PACKAGE_NAME, packageName);
        fragment.setArguments(args);
        // Tagged by class name, so the fragment manager can find it under that name.
        fragment.show(activity.getSupportFragmentManager(), AppNotInstalledFragment.class.getName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String packageName = args.getString(KEY_PACKAGE_NAME);
        return new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.app_not_installed_title, args.getString(KEY_APP_NAME)))
                .setPositiveButton(R.string.app_not_installed_install, (dialog, which) -> openStorePage(packageName))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void openStorePage(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
