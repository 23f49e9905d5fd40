/*
 * Draws a filled or outlined four-sided label shape on a Canvas from ten input coordinates, of
 * which the first eight are four corner points. draw() sets alpha and border style first. It
 * rebuilds the corner path and gradient shader only when coordinates, label type, text or font
 * differ from what cachedLabel and lastCoords recorded, and refreshes the shader when the colors
 * change. Last, it sets the corner rounding and paints the path. Callers set scale and density,
 * and swap in a new style and coordinates through update() between draws.
 */
package com.jalralin.adjust;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.bitmap.text.TextStyle;

import java.util.Arrays;

public class LabelDrawer {

    private float scale = 1;
    /**
     * Kept by reference and must hold exactly ten values, because coordsChanged reads indices 0 to
     * 9 and draw copies the whole array into the ten-slot lastCoords.
     */
    private float[] coords;
    private final Paint paint;
    private final Path path;
    private final RectF bounds;
    private final float[] lastCoords;
    /**
     * These stay null until the first rebuild, so hasMissingCorner forces the first drawn frame to
     * build the path and shader.
     */
    private final PointF[] corners;
    /**
     * Divisor for the type-3 corner radius; it starts at 0, so setDensity has to be called before
     * a type-3 label is drawn.
     */
    private int density;

    private TextStyle label;
    /**
     * Holds the values that the current path, shader, border style and corner effect were built
     * from, so draw can skip rebuilding when nothing changed.
     */
    private final TextStyle cachedLabel;

    public LabelDrawer(TextStyle label, float[] coords) {
        this.corners = new PointF[4];
        this.lastCoords = new float[10];
        this.bounds = new RectF();
        this.coords = coords;
        this.label = label;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cachedLabel = new TextStyle();
        this.path = new Path();
        paint.setStyle(Paint.Style.FILL);
    }

    private void fixLabelColor() {
        int[] labelColor = label.getLabelColor();
        // A LinearGradient built from a color array needs at least two colors, so a shorter array
        // is logged and replaced in the caller's TextStyle with two fully transparent colors.
        if (labelColor != null && labelColor.length < 2) {
            AppLogger.logError("TextLabel", "fixLabelColor: " + Arrays.toString(labelColor));
            int tranColor = Color.parseColor("#00000000");
            label.setLabelColor(new int[]{tranColor, tranColor});
        }
    }

    private boolean hasMissingCorner() {
        return corners[0] == null || corners[1] == null
                || corners[2] == null || corners[3] == null;
    }

    private void updateCorners() {
        float[] offsets = computeShadowOffsets(label.getLabelType());

        // Corner 0 shifts by (+padX, +padY) and corner 2 by (-padX, -padY), while corners 1 and 3
        // take the mixed signs, so padding moves opposite corners in opposite directions.
        corners[0] = new PointF(coords[0] + offsets[0], coords[1] + offsets[1]);
        corners[1] = new PointF(coords[2] + offsets[2], coords[3] + offsets[3]);
        corners[2] = new PointF(coords[4] + offsets[4], coords[5] + offsets[5]);
        corners[3] = new PointF(coords[6] + offsets[6], coords[7] + offsets[7]);

        bounds.set(corners[0].x, corners[0].y, corners[2].x, corners[2].y);
        buildPath();
    }

    private void updateShader() {
        if (label.getLabelColor() == null) {
            paint.setShader(null);
        } else {
            // If the angle is not one of the mapped values, points is null and the previous shader
            // stays on the paint.
            final float[] points = gradientPointsForAngle(label.getAngle());
            if (points != null) {
                fixLabelColor();
                paint.setShader(new LinearGradient(points[0], points[1], points[2], points[3],
                        label.getLabelColor(), null, Shader.TileMode.CLAMP));
            }
        }
    }

    private void updateCornerEffect() {
        final float labelRadius = label.getLabelRadius();
        final float radius;
        // Type 3 uses half the shape's height scaled down by density, e.g. corner y values 100 and
        // 160 with density 3 give (60 / 2) / 3 = 10; other types scale the style's radius.
        if (label.getLabelType() == 3) {
            // 固定控制点为矩形高度的一半
            radius = ((corners[3].y - corners[0].y) / 2) / density;
        } else {
            // 文字标签
            radius = scale * labelRadius;
        }

        // A new CornerPathEffect is created only when the radius moves by more than 0.001, and a
        // radius at or below 0.001 removes the rounding.
        if (Math.abs(radius - cachedLabel.getLabelRadius()) > 0.001f) {
            if (radius > 0.001f) {
                paint.setPathEffect(new CornerPathEffect(radius));
            } else {
                paint.setPathEffect(null);
            }
            cachedLabel.setLabelRadius(radius);
        }
    }

    private void buildPath() {
        path.reset();
        path.moveTo(corners[0].x, corners[0].y);
        path.lineTo(corners[1].x, corners[1].y);
        path.lineTo(corners[2].x, corners[2].y);
        path.lineTo(corners[3].x, corners[3].y);
        path.close();
    }

    private void updateAlpha() {
        final int alpha;
        // Type 1 is drawn at half opacity with integer division, e.g. 255 becomes 127.
        if (label.getLabelType() == 1) {
            alpha = label.getLabelOpacity() / 2;
        } else {
            alpha = label.getLabelOpacity();
        }

        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
        }
    }

    public void setDensity(int density) {
        this.density = density;
    }

    /**
     * Picks the gradient's start and end points among the corners in 45-degree steps, e.g. 0 runs
     * from corner 3 to corner 2 and 315 from corner 0 to corner 2; any other value, including 360
     * or negative angles, returns null.
     */
    private float[] gradientPointsForAngle(int angle) {
        if (angle == 0) {
            return new float[]{corners[3].x, corners[3].y, corners[2].x, corners[2].y};
        } else if (angle == 45) {
            return new float[]{corners[3].x, corners[3].y, corners[1].x, corners[1].y};
        } else if (angle == 90) {
            return new float[]{corners[2].x, corners[2].y, corners[1].x, corners[1].y};
        } else if (angle == 135) {
            return new float[]{corners[2].x, corners[2].y, corners[0].x, corners[0].y};
        } else if (angle == 180) {
            return new float[]{corners[1].x, corners[1].y, corners[0].x, corners[0].y};
        } else if (angle == 225) {
            return new float[]{corners[1].x, corners[1].y, corners[3].x, corners[3].y};
        } else if (angle == 270) {
            return new float[]{corners[0].x, corners[0].y, corners[3].x, corners[3].y};
        } else if (angle == 315) {
            return new float[]{corners[0].x, corners[0].y, corners[2].x, corners[2].y};
        } else {
            return null;
        }
    }

    public void setScale(float s) {
        scale = s;
    }

    /**
     * Only swaps references; draw works out what to rebuild by comparing against cachedLabel and
     * lastCoords.
     */
    public void update(TextStyle label, float[] coords) {
        this.label = label;
        this.coords = coords;
    }

    // True when the current coordinates match the cached ones
    private boolean coordsChanged() {
        return Math.abs(coords[0] - lastCoords[0]) <= 0.001f
                && Math.abs(coords[1] - lastCoords[1]) <= 0.001f
                && Math.abs(coords[2] - lastCoords[2]) <= 0.001f
                && Math.abs(coords[3] - lastCoords[3]) <= 0.001f
                && Math.abs(coords[4] - lastCoords[4]) <= 0.001f
                && Math.abs(coords[5] - lastCoords[5]) <= 0.001f
                && Math.abs(coords[6] - lastCoords[6]) <= 0.001f
                && Math.abs(coords[7] - lastCoords[7]) <= 0.001f
                && Math.abs(coords[8] - lastCoords[8]) <= 0.001f
                && Math.abs(coords[9] - lastCoords[9]) <= 0.001f;
    }

    /**
     * Example: padding [10, 4] at scale 2 gives padX 20 and padY 8, so types -1 to 3 move corner 0
     * by (20, 8) and corner 2 by (-20, -8).
     */
    private float[] computeShadowOffsets(int labelType) {
        float padX = label.getLabelPadding()[0] * scale;
        float padY = label.getLabelPadding()[1] * scale;
        float strokeWidth = label.getLabelBorder() * scale;

        switch (labelType) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
                return new float[]{
                        padX, padY,
                        -padX, padY,
                        -padX, -padY,
                        padX, -padY
                };

            // Types 4 and 5 double the horizontal offset on corners 0 and 2 only, e.g. padX 20
            // moves corner 0 by 40 and corner 2 by -40.
            case 4:
            case 5:
                return new float[]{
                        padX * 2, padY,
                        -padX, padY,
                        -padX * 2, -padY,
                        padX, -padY
                };

            // Adds half the scaled border, e.g. padX 20 with border 3 at scale 2 gives 20 + 6 / 2
            // = 23.
            case 6:
            case 7:
                return new float[]{
                        padX + strokeWidth / 2, padY + strokeWidth / 2,
                        -padX - strokeWidth / 2, padY + strokeWidth / 2,
                        -padX - strokeWidth / 2, -padY - strokeWidth / 2,
                        padX + strokeWidth / 2, -padY - strokeWidth / 2
                };

            // Unknown types keep the input coordinates unchanged.
            default:
                return new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        }
    }

    public void draw(Canvas canvas) {
        // 不显示标签,直接返回
        if (label.getLabelType() == -1) {
            return;
        }

        // A hidden label returns before this line, so none of the caches are touched while the
        // label is hidden.
        updateAlpha();

        // The stroke width uses the unscaled border value, and the style switches back to FILL
        // only after the border drops to 0.001 or below.
        if (Math.abs(label.getLabelBorder() - cachedLabel.getLabelBorder()) > 0.001f) {
            if (label.getLabelBorder() > 0.001f) {
                paint.setStrokeWidth(label.getLabelBorder());
                paint.setStyle(Paint.Style.STROKE);
            } else {
                paint.setStyle(Paint.Style.FILL);
            }
            cachedLabel.setLabelBorder(label.getLabelBorder());
        }

        // Rebuild conditions cover missing corners, coordinates, label type, text and font; a
        // change in scale, padding or border alone reaches the corners only on the next rebuild.
        if (hasMissingCorner()
                || !coordsChanged()
                || label.getLabelType() != cachedLabel.getLabelType()
                || !TextUtils.equals(cachedLabel.getText(), label.getText())
                || !TextUtils.equals(cachedLabel.getFontName(), label.getFontName())) {

            updateCorners();
            updateShader();

            cachedLabel.setText(label.getText());
            cachedLabel.setFontName(label.getFontName());
            cachedLabel.setLabelType(label.getLabelType());
            cachedLabel.setLabelColor(label.getLabelColor());
            // This copies coords.length values, so an array longer than ten would overflow
            // lastCoords.
            System.arraycopy(coords, 0, lastCoords, 0, coords.length);
        }

        // Colors are compared by content, so a new array holding the same colors does not rebuild
        // the shader.
        if (!Arrays.equals(cachedLabel.getLabelColor(), label.getLabelColor())) {
            updateShader();
            cachedLabel.setLabelColor(label.getLabelColor());
        }

        // This runs after any rebuild, because the type-3 radius reads the freshly computed
        // corners.
        updateCornerEffect();
        canvas.drawPath(path, paint);
    }
}
