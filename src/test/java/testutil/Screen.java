package testutil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import host.StartProgram;

/** An activity's window drawn as the start draws it, and the colours that show within a view. */
public final class Screen {
    private final Bitmap bitmap;

    public Screen(Activity activity) {
        bitmap = StartProgram.draw(activity.getWindow().getDecorView());
    }

    /** Whether some pixel within the view's bounds has the colour, each channel within 16 of it. */
    public boolean shows(View view, int color) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int y = Math.max(at[1], 0); y < Math.min(at[1] + view.getHeight(), bitmap.getHeight()); y++) {
            for (int x = Math.max(at[0], 0); x < Math.min(at[0] + view.getWidth(), bitmap.getWidth()); x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) <= 16 && Math.abs(Color.green(p) - Color.green(color)) <= 16
                        && Math.abs(Color.blue(p) - Color.blue(color)) <= 16) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The colour drawn at x, y from the view's left and top (also outside it, as around a cell). */
    public int colourAt(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return bitmap.getPixel(at[0] + x, at[1] + y);
    }

    /** Whether the view's pixels are the same here as on the other drawing. */
    public boolean sameAs(Screen other, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return Bitmap.createBitmap(bitmap, at[0], at[1], view.getWidth(), view.getHeight())
                .sameAs(Bitmap.createBitmap(other.bitmap, at[0], at[1], view.getWidth(), view.getHeight()));
    }
}
