package com.jalralin.instashot.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.fragment.VideoResultFragment;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.SaveUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testutil.TestMedia;
import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The export: the save parameters built the way the editor builds them (SaveParamsBuilder,
 * SaveParamsHelper), then the result screen over the home screen runs the save.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /** Every test gets a new data folder; FileProvider's roots kept from an earlier test would miss it. */
    @Before
    public void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // As on a device, Movies is a folder of the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @Test
    public void exportAt720pOfTwoClipsWritesTheFileAndOffersItToShare() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File a = TestMedia.mp4(activity.getCacheDir(), "a.mp4", 640, 360, 2000);
        File b = TestMedia.mp4(activity.getCacheDir(), "b.mp4", 640, 360, 3000);
        String output = keepParams(activity, a, b);

        VideoResultFragment result = open(activity);
        waitFor(() -> ((ProgressBar) result.getView().findViewById(R.id.result_progress_bar)).getProgress() == 100);

        File saved = new File(output);
        assertTrue(saved.isFile());
        assertEquals(new File(SaveUtils.getMoviesSavePath(activity)), saved.getParentFile());
        VideoFileInfo info = new VideoFileInfo();
        assertEquals(VideoEditor.RESULT_OK, VideoEditor.getVideoInfo(activity, output, info));
        assertEquals(1280, info.getWidth());
        assertEquals(720, info.getHeight());
        assertEquals(5.0, info.getDuration(), 0.01);

        result.getView().findViewById(R.id.result_share_btn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().endsWith(saved.getName()));
    }

    @Test
    public void aProjectWhoseSourceWasDeletedIsRefusedWithItsMessage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File a = TestMedia.mp4(activity.getCacheDir(), "a.mp4", 640, 360, 2000);
        File b = TestMedia.mp4(activity.getCacheDir(), "b.mp4", 640, 360, 3000);
        String output = keepParams(activity, a, b);
        assertTrue(b.delete());

        VideoResultFragment result = open(activity);
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = result.getView().findViewById(R.id.result_message);
        assertEquals(activity.getString(R.string.original_video_not_found), message.getText().toString());
        assertFalse(new File(output).exists());
    }

    /** The save of a 16:9 project of the two files at 720p, kept as the editor keeps it. */
    private static String keepParams(MainActivity activity, File... files) {
        // The device has 400 MB free where the app keeps its files.
        ShadowStatFs.registerStats(AppUtils.getAppRootDir(activity), 100000, 100000, 100000);
        List<VideoClip2> clips = new ArrayList<>();
        long durationUs = 0;
        for (File file : files) {
            VideoFileInfo info = new VideoFileInfo();
            assertEquals(VideoEditor.RESULT_OK, VideoEditor.getVideoInfo(activity, file.getPath(), info));
            VideoClip2 clip = new VideoClip2();
            clip.setFileInfo(info);
            clip.initDuration();
            clips.add(clip);
            durationUs += clip.getDuration();
        }
        ImageSize size = SaveParamsHelper.a(activity, 1280, 720, 16.0 / 9.0);
        String output = SaveUtils.getVideoOutputPath(activity);
        SaveParamsBuilder builder = new SaveParamsBuilder(activity, new ClipInfoConverter().a(clips, size),
                new ArrayList<>(), durationUs, new ArrayList<>(), new ArrayList<>(), 1024);
        builder.a(output);
        builder.c(size.getWidth());
        builder.b(size.getHeight());
        builder.a(4000);
        SaveParamsHelper.a(activity, builder.a(), true);
        return output;
    }

    private static VideoResultFragment open(MainActivity activity) {
        VideoResultFragment fragment = new VideoResultFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.full_screen_layout, fragment).commitNow();
        return fragment;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
