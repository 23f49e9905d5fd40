/*
 * Freehand drawing layer. startPath opens a DoodlePath with the current color, width and erase
 * setting, and addPoint extends the newest path. draw replays every grouped path and then the
 * loose paths, each under its own matrix. transformPaths pans and zooms by changing those per-path
 * matrices, not the recorded points. Bounds cover the whole layout area, the hit test never
 * matches and the item is active at every time.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class DoodleItem extends BaseItem {

    private int paintColor = 0xFFFF0000;
    private float paintWidth = 12;
    private boolean paintErase = false;
    private List<DoodlePath> paths;
    private List<DoodlePath> undonePaths;
    /**
     * Drawn before paths and transformed along with them; reset leaves these groups untouched.
     */
    private List<List<DoodlePath>> groupedPaths;

    public DoodleItem(Context context) {
        super(context);

        paths = new ArrayList<>();
        undonePaths = new ArrayList<>();
        groupedPaths = new ArrayList<>();
    }

    @Override
    public void reset() {
        // Stroke width, erase mode and the grouped paths keep their values; only the color goes
        // back to its initial red.
        if (paths != null) paths.clear();
        if (undonePaths != null) undonePaths.clear();

        paintColor = 0xFFFF0000;
    }

    public DoodlePath getLastPath() {
        return paths.size() > 0 ? paths.get(paths.size() - 1) : null;
    }

    /**
     * Ignored until startPath has created a path; the lock is the item itself.
     */
    public synchronized void addPoint(PointF point) {
        if(getLastPath() != null) {
            getLastPath().addPoint(point);
        }
    }

    public void startPath(float x, float y) {
        DoodlePath path = new DoodlePath(context);
        path.moveTo(x, y);
        path.setPaintColor(paintColor);
        path.setPaintWidth(paintWidth);
        path.setErase(paintErase);
        paths.add(path);
    }

    @Override
    public RectF getBounds() {
        return new RectF(0, 0, layoutWidth, layoutHeight);
    }

    /**
     * The dots fill the round ends: a DoodlePath ends at the midpoint of its last two points,
     * where the second circle is drawn. A single point is just a dot, and the shared paint is left
     * in FILL style in that case.
     */
    private void drawPath(Canvas canvas, DoodlePath path) {
        ArrayList<PointF> points = path.getPoints();
        Paint paint = path.getPaint();
        if (points.size() > 1) {
            PointF p = points.get(0);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(p.x, p.y, paint.getStrokeWidth() / 2, paint);
            p = points.get(points.size() - 1);
            PointF p2 = points.get(points.size() - 2);
            canvas.drawCircle((p.x + p2.x) / 2, (p.y + p2.y) / 2,
                    ((paint.getStrokeWidth()) / 2), paint);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        } else if (points.size() == 1) {
            PointF p = points.get(0);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(p.x, p.y, paint.getStrokeWidth() / 2, paint);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Translation is applied before the scale, so it is scaled too: with dx 10, sx 2 and center
     * (0,0), a point at x 0 ends at x 20.
     */
    public void transformPaths(float dx, float dy, float sx, float sy, float cx, float cy) {
        for (List<DoodlePath> group : groupedPaths) {
            for (DoodlePath path : group) {
                path.getMatrix().postTranslate(dx, dy);
                path.getMatrix().postScale(sx, sy, cx, cy);
            }
        }

        for (DoodlePath path : paths) {
            path.getMatrix().postTranslate(dx, dy);
            path.getMatrix().postScale(sx, sy, cx, cy);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        for (List<DoodlePath> group : groupedPaths) {
            for (DoodlePath path : group) {
                // setMatrix replaces the canvas's matrix instead of combining with it; the save
                // and restore around the loops bring the caller's matrix back.
                canvas.setMatrix(path.getMatrix());
                drawPath(canvas, path);
            }
        }

        for (DoodlePath path : paths ) {
            canvas.setMatrix(path.getMatrix());
            drawPath(canvas, path);
        }

        canvas.restore();
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return false;
    }

    @Override
    public boolean isActiveAt(long usec) {
        return true;
    }
}
