package com.jalralin.baseutils.geometry;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon outline: points are added, close() builds the path, and applyInsetAndRadius moves
 * every edge inward and rounds the corners. Bounds, edges and hit tests use the inset polygon.
 */
public class PolygonPath extends ShapePath {
    private final List<PointF> points = new ArrayList<>();
    private List<PointF> outline = new ArrayList<>();

    /**
     * width and height are the size of the area the points lie in; the points are already in its
     * pixels, so the path needs nothing more from them.
     */
    public PolygonPath(float width, float height) {
    }

    public void addPoint(PointF point) {
        points.add(new PointF(point.x, point.y));
    }

    /** Builds the path through the points added so far, with sharp corners. */
    @Override
    public void close() {
        outline = new ArrayList<>(points);
        rebuild(0f);
    }

    /**
     * Moves each edge inward by inset, joining neighbouring edges where they meet, and rounds each
     * corner with radius (at most half of the shorter neighbouring edge).
     */
    public void applyInsetAndRadius(float inset, float radius) {
        outline = inset > 0f ? insetPolygon(points, inset) : new ArrayList<>(points);
        rebuild(radius);
    }

    /** True with fewer than three points, or when the inset leaves no area. */
    public boolean isDegenerate() {
        if (outline.size() < 3) {
            return true;
        }
        float area = signedArea(outline);
        return Math.abs(area) < 1e-3f || Math.signum(area) != Math.signum(signedArea(points));
    }

    public RectF getBounds() {
        RectF bounds = new RectF();
        for (int i = 0; i < outline.size(); i++) {
            PointF p = outline.get(i);
            if (i == 0) {
                bounds.set(p.x, p.y, p.x, p.y);
            } else {
                bounds.union(p.x, p.y);
            }
        }
        return bounds;
    }

    /** The edges of the polygon in point order, the last one closing back to the first point. */
    public List<TransformInfo> getSegments() {
        List<TransformInfo> segments = new ArrayList<>();
        int n = outline.size();
        for (int i = 0; i < n && n > 1; i++) {
            segments.add(new TransformInfo(outline.get(i), outline.get((i + 1) % n)));
        }
        return segments;
    }

    /** Even-odd test of the point against the polygon. */
    public boolean contains(PointF point) {
        boolean inside = false;
        int n = outline.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            PointF a = outline.get(i);
            PointF b = outline.get(j);
            if ((a.y > point.y) != (b.y > point.y)
                    && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    private void rebuild(float radius) {
        reset();
        int n = outline.size();
        if (n < 2) {
            return;
        }
        if (radius <= 0f || n < 3) {
            for (int i = 0; i < n; i++) {
                PointF p = outline.get(i);
                if (i == 0) {
                    moveTo(p.x, p.y);
                } else {
                    lineTo(p.x, p.y);
                }
            }
            super.close();
            return;
        }
        for (int i = 0; i < n; i++) {
            PointF prev = outline.get((i + n - 1) % n);
            PointF cur = outline.get(i);
            PointF next = outline.get((i + 1) % n);
            float r = Math.min(radius, Math.min(distance(prev, cur), distance(cur, next)) / 2f);
            PointF in = towards(cur, prev, r);
            PointF out = towards(cur, next, r);
            if (i == 0) {
                moveTo(in.x, in.y);
            } else {
                lineTo(in.x, in.y);
            }
            quadTo(cur.x, cur.y, out.x, out.y);
        }
        super.close();
    }

    /** Offsets every edge toward the inside and intersects neighbouring offset edges. */
    private static List<PointF> insetPolygon(List<PointF> polygon, float inset) {
        int n = polygon.size();
        List<PointF> result = new ArrayList<>();
        if (n < 3) {
            return new ArrayList<>(polygon);
        }
        // Shoelace sign: positive when the inside lies to the left of each edge's direction
        // in these coordinates.
        float side = Math.signum(signedArea(polygon));
        for (int i = 0; i < n; i++) {
            PointF a0 = polygon.get((i + n - 1) % n);
            PointF a1 = polygon.get(i);
            PointF b1 = polygon.get((i + 1) % n);
            PointF[] e1 = offsetEdge(a0, a1, inset * side);
            PointF[] e2 = offsetEdge(a1, b1, inset * side);
            PointF p = intersect(e1[0], e1[1], e2[0], e2[1]);
            result.add(p != null ? p : e2[0]);
        }
        return result;
    }

    private static PointF[] offsetEdge(PointF a, PointF b, float offset) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float len = (float) Math.hypot(dx, dy);
        if (len == 0f) {
            return new PointF[]{new PointF(a.x, a.y), new PointF(b.x, b.y)};
        }
        float nx = -dy / len * offset;
        float ny = dx / len * offset;
        return new PointF[]{new PointF(a.x + nx, a.y + ny), new PointF(b.x + nx, b.y + ny)};
    }

    /** Where the lines through p1-p2 and q1-q2 cross, or null when they are parallel. */
    private static PointF intersect(PointF p1, PointF p2, PointF q1, PointF q2) {
        float d1x = p2.x - p1.x, d1y = p2.y - p1.y;
        float d2x = q2.x - q1.x, d2y = q2.y - q1.y;
        float denom = d1x * d2y - d1y * d2x;
        if (Math.abs(denom) < 1e-6f) {
            return null;
        }
        float t = ((q1.x - p1.x) * d2y - (q1.y - p1.y) * d2x) / denom;
        return new PointF(p1.x + t * d1x, p1.y + t * d1y);
    }

    private static float signedArea(List<PointF> polygon) {
        float sum = 0f;
        int n = polygon.size();
        for (int i = 0; i < n; i++) {
            PointF a = polygon.get(i);
            PointF b = polygon.get((i + 1) % n);
            sum += a.x * b.y - b.x * a.y;
        }
        return sum / 2f;
    }

    private static float distance(PointF a, PointF b) {
        return (float) Math.hypot(b.x - a.x, b.y - a.y);
    }

    private static PointF towards(PointF from, PointF to, float distance) {
        float len = distance(from, to);
        if (len == 0f) {
            return new PointF(from.x, from.y);
        }
        return new PointF(from.x + (to.x - from.x) * distance / len, from.y + (to.y - from.y) * distance / len);
    }
}
