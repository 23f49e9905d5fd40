/*
 * Decodes the image at the argument path on an io thread, bounded by the screen's long side in
 * both dimensions, and sets it on the image view on the main thread. The subscription is kept so
 * onDestroyView can dispose of it. imageView is cleared there, so a result that still arrives
 * afterwards is dropped. Without a path nothing is loaded and the view stays empty.
 */
package com.jalralin.instashot.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.fragment.common.CommonFragment;
import com.jalralin.utils.AppUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Press-and-hold preview of a gallery image: the file under "Key.Video.Preview.Path", fitted to
 * the screen. The picker that opened it removes it when the finger is lifted; Back closes it too.
 */
public class ImagePressFragment extends CommonFragment {

    private ImageView imageView;
    /**
     * The pending decode; it stays null when no path was given.
     */
    private Disposable disposable;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_image_press_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.image_press_view);
        final String path = getArguments() != null ? getArguments().getString("Key.Video.Preview.Path") : null;
        if (path == null) {
            return;
        }
        // The same bound is used for width and height, so a long side of 1920 pixels limits the
        // decode to 1920 by 1920.
        final int maxSize = AppUtils.getScreenLongSide(mContext);
        disposable = Observable.fromCallable(() -> {
            Bitmap bitmap = BitmapUtils.decodeBitmap(mContext, maxSize, maxSize, path, true);
            // A failed decode becomes an error, so it goes to the error callback, which only
            // prints it, and the view stays blank.
            if (bitmap == null) {
                throw new IllegalStateException("cannot decode " + path);
            }
            return bitmap;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    // The view may already be gone when the decode finishes.
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    public boolean interceptBackPressed() {
        // Returning true tells the caller the Back press is consumed.
        removeFragment(ImagePressFragment.class);
        return true;
    }

    @Override
    public void onDestroyView() {
        // Stops a decode still running so it does not deliver into a destroyed view.
        if (disposable != null) {
            disposable.dispose();
        }
        imageView = null;
        super.onDestroyView();
    }
}
