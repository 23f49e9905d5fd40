/*
 * Builds Android Path outlines for a numbered set of shapes, each fitted inside a square whose
 * side is the radius argument, with the origin at the top-left corner. The shape index picks one
 * case of a switch. Most cases return a single closed path, the heart returns two overlapping
 * halves, and any index outside 1 to 14 returns an empty list. Shapes with angled edges offset
 * their vertices so that a regular figure sits centred in the square.
 */
package com.jalralin.bitmap;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class ShapePathFactory {

    /**
     * The radius argument is used as the full side of the bounding square, not half of it; each
     * call creates a new list and new paths.
     */
    public static List<Path> createPaths(int radius, int shapeIndex) {
        List<Path> paths = new ArrayList<>();

        switch (shapeIndex) {
            case 1: {
                // square
                Path squarePath = new Path();
                // Corners run clockwise from the origin, so the square fills the whole box.
                squarePath.moveTo(0.0F, 0.0F);
                float side = radius;
                squarePath.lineTo(side, 0.0F);
                squarePath.lineTo(side, side);
                squarePath.lineTo(0.0F, side);
                squarePath.close();
                paths.add(squarePath);
                break;
            }
            case 2: {
                // circle
                Path circlePath = new Path();
                // Centre and radius are both half the side; for a side of 100, the circle is
                // centred at 50,50 with radius 50 and touches every edge.
                float half = radius / 2.0F;
                circlePath.addCircle(half, half, half, Path.Direction.CW);
                paths.add(circlePath);
                break;
            }
            case 3: {
                // rounded square
                Path roundRectPath = new Path();
                float side = radius;
                RectF rect = new RectF(0.0F, 0.0F, side, side);
                // Corners are rounded by a quarter of the side, for example 25 for a side of 100.
                float cornerRadius = side / 4.0F;
                roundRectPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
                paths.add(roundRectPath);
                break;
            }
            case 4: {
                // heart, built from a left and a right half
                Path heartPath1 = new Path();
                float size = radius;
                // For a side of 100, top is 5, half is 50, halfTop is 2.5 and bottom is 57.5. The
                // left half arcs over the oval from 0,5 to 52.5,57.5, starting at 150 degrees and
                // sweeping 185 degrees clockwise in screen coordinates, then runs to the tip at
                // 50,95 and closes.
                float top = size / 20.0F;
                float half = size / 2.0F;
                float halfTop = top / 2.0F;
                float bottom = 3.0F * top / 2.0F + half;
                heartPath1.arcTo(new RectF(0.0F, top, half + halfTop, bottom), 150.0F, 185.0F);
                float tipY = size - top;
                heartPath1.lineTo(half, tipY);
                heartPath1.close();

                Path heartPath2 = new Path();
                // The right oval spans x from 47.5 to 100, so the two lobes overlap by 5 in the
                // middle. Starting at 205 degrees with the same 185-degree sweep mirrors the left
                // arc, ending at 30 degrees, so both halves meet at the same tip.
                heartPath2.arcTo(new RectF(half - halfTop, top, size, bottom), 205.0F, 185.0F);
                heartPath2.lineTo(half, tipY);
                heartPath2.close();

                paths.add(heartPath1);
                paths.add(heartPath2);
                break;
            }
            case 5: {
                // rhombus
                Path rhombusPath = new Path();
                float size = radius;
                float side = size / 2.0F;
                // Vertices sit at the midpoints of the four box edges, starting on the left.
                rhombusPath.moveTo(0.0F, side);
                rhombusPath.lineTo(side, 0.0F);
                rhombusPath.lineTo(size, side);
                rhombusPath.lineTo(side, size);
                rhombusPath.close();

                paths.add(rhombusPath);
                break;
            }
            case 6: {
                // five-pointed star; angles are 18, 36, 54 and 72 degrees in radians
                Path starPath = new Path();
                double size = radius;
                // For a side of 100, starRadius is about 38.2 and topOffset about 2.45, which
                // centres the star's height of about 95.1 in the box.
                float starRadius = (float) (size / ((Math.sin(0.3141592653589793) + 1.0) * 2.0));
                float topOffset = (float) (size * (1.0 - Math.sin(1.2566370614359172)) / 2.0);
                double starRadiusD = starRadius;
                Math.sin(0.3141592653589793);
                float sideOffsetY = (float) (starRadiusD * Math.cos(0.3141592653589793));
                double sin36 = Math.sin(0.6283185307179586);
                float bottomOffsetX = (float) (starRadiusD * Math.cos(0.6283185307179586));
                float sizeF = radius;
                // inset, one eighteenth of the side (about 5.56 for 100), shifts each inner
                // corner. The upper pair moves by its 54-degree components, the lower pair by its
                // 18-degree components, and the bottom corner straight down.
                float inset = sizeF / 18.0F;
                double insetD = inset;
                float upperInsetX = (float) (insetD * Math.cos(0.9424777960769379));
                float upperInsetY = (float) (Math.sin(0.9424777960769379) * insetD);
                double cos18 = Math.cos(0.3141592653589793);
                float bottomDepth = (float) (starRadiusD * sin36);
                float lowerInsetX = (float) (insetD * cos18);
                float lowerInsetY = (float) (insetD * Math.sin(0.3141592653589793));
                float centerX = sizeF / 2.0F;
                starPath.moveTo(centerX, topOffset);
                // The five outer points land where the pentagon's corners do in the pentagon case:
                // for a side of 100, at 50,2.45; 100,38.8; 80.9,97.55; 19.1,97.55; and 0,38.8.
                float sideY = sideOffsetY + topOffset;
                float upperInnerY = sideY - upperInsetY;
                // For a side of 100, this upper-right inner corner is at about 65.1,34.3, and its
                // mirror at the end of the path is at about 34.9,34.3.
                starPath.lineTo(sizeF - starRadius + upperInsetX, upperInnerY);
                starPath.lineTo(sizeF, sideY);
                float lowerInnerY = sizeF - sideOffsetY - topOffset + lowerInsetY;
                starPath.lineTo(sizeF - bottomOffsetX + lowerInsetX, lowerInnerY);
                float bottomY = sizeF - topOffset;
                starPath.lineTo(centerX + bottomOffsetX, bottomY);
                // For a side of 100, the bottom inner corner sits at about 50,80.7.
                starPath.lineTo(centerX, sizeF - bottomDepth - topOffset + inset);
                starPath.lineTo(centerX - bottomOffsetX, bottomY);
                starPath.lineTo(bottomOffsetX - lowerInsetX, lowerInnerY);
                starPath.lineTo(0.0F, sideY);
                starPath.lineTo(starRadius - upperInsetX, upperInnerY);
                starPath.close();

                paths.add(starPath);
                break;
            }
            case 7: {
                // triangle pointing up; 60 degrees in radians
                Path upTrianglePath = new Path();
                // offset is half the gap between the side and an equilateral triangle's height.
                // For a side of 100, the height is 86.6 and the offset about 6.7, so the apex is
                // at 50,6.7 and the base at y 93.3.
                float offset = (float) (radius * (1.0 - Math.sin(1.0471975511965976)) / 2.0);
                float size = radius;
                upTrianglePath.moveTo(size / 2.0F, offset);
                float bottomY = size - offset;
                upTrianglePath.lineTo(size, bottomY);
                upTrianglePath.lineTo(0.0F, bottomY);
                upTrianglePath.close();

                paths.add(upTrianglePath);
                break;
            }
            case 8: {
                // hexagon with a vertex on top; 30 degrees in radians
                Path hexagonPath = new Path();
                float size = radius;
                float half = size / 2.0F;
                double halfD = half;
                float edgeY = (float) (Math.sin(0.5235987755982988) * halfD);
                float edgeX = (float) (halfD * Math.cos(0.5235987755982988));
                // For a side of 100, edgeX is about 43.3 and edgeY is 25, giving a regular hexagon
                // of circumradius 50: 50,0; 93.3,25; 93.3,75; 50,100; 6.7,75; 6.7,25.
                hexagonPath.moveTo(half, 0.0F);
                float right = half + edgeX;
                hexagonPath.lineTo(right, edgeY);
                hexagonPath.lineTo(right, half + edgeY);
                hexagonPath.lineTo(half, size);
                float left = half - edgeX;
                hexagonPath.lineTo(left, size - edgeY);
                hexagonPath.lineTo(left, edgeY);
                hexagonPath.close();

                paths.add(hexagonPath);
                break;
            }
            case 9: {
                // triangle pointing down; 60 degrees in radians
                Path downTrianglePath = new Path();
                // Uses the same offset as the upward triangle, with the flat edge on top at y
                // equal to offset and the point centred at the bottom.
                float offset = (float) (radius * (1.0 - Math.sin(1.0471975511965976)) / 2.0);
                downTrianglePath.moveTo(0.0F, offset);
                float size = radius;
                downTrianglePath.lineTo(size, offset);
                downTrianglePath.lineTo(size / 2.0F, size - offset);
                downTrianglePath.close();
                paths.add(downTrianglePath);
                break;
            }
            case 10: {
                // horizontal rectangle
                Path horizontalRectPath = new Path();
                float size = radius;
                // The rectangle spans the full width and the middle half of the height, from y 25
                // to 75 for a side of 100.
                float quarter = size / 4.0F;
                horizontalRectPath.moveTo(0.0F, quarter);
                horizontalRectPath.lineTo(size, quarter);
                float threeQuarter = radius * 3 / 4.0F;
                horizontalRectPath.lineTo(size, threeQuarter);
                horizontalRectPath.lineTo(0.0F, threeQuarter);
                horizontalRectPath.close();

                paths.add(horizontalRectPath);
                break;
            }
            case 11: {
                // vertical rectangle
                Path verticalRectPath = new Path();
                float size = radius;
                // The same band turned upright: the middle half of the width at full height.
                float quarter = size / 4.0F;
                verticalRectPath.moveTo(quarter, 0.0F);
                float threeQuarter = radius * 3 / 4.0F;
                verticalRectPath.lineTo(threeQuarter, 0.0F);
                verticalRectPath.lineTo(threeQuarter, size);
                verticalRectPath.lineTo(quarter, size);
                verticalRectPath.close();
                paths.add(verticalRectPath);
                break;
            }
            case 12: {
                // pentagon; angles are 18, 36, 54 and 72 degrees in radians
                Path pentagonPath = new Path();
                double size = radius;
                // pentagonRadius works out to the edge length: about 61.8 for a side of 100, since
                // the pentagon's width equals its diagonal. topOffset, about 2.45, centres a
                // height of about 95.1.
                float pentagonRadius = (float) (size / (Math.sin(0.9424777960769379) * 2.0));
                float topOffset = (float) (size * (1.0 - Math.sin(1.2566370614359172)) / 2.0);
                double pentagonRadiusD = pentagonRadius;
                float bottomInsetX = (float) (Math.sin(0.3141592653589793) * pentagonRadiusD);
                float sizeF = radius;
                pentagonPath.moveTo(sizeF / 2.0F, topOffset);
                double topOffsetD = topOffset;
                pentagonPath.lineTo(sizeF, (float) (Math.sin(0.6283185307179586) * pentagonRadiusD + topOffsetD));
                float bottomY = sizeF - topOffset;
                // bottomInsetX, about 19.1, places the bottom corners one edge length apart, while
                // the side corners sit at y about 38.8.
                pentagonPath.lineTo(sizeF - bottomInsetX, bottomY);
                pentagonPath.lineTo(bottomInsetX, bottomY);
                pentagonPath.lineTo(0.0F, (float) (topOffsetD + pentagonRadiusD * Math.sin(0.6283185307179586)));
                pentagonPath.close();

                paths.add(pentagonPath);
                break;
            }
            case 13: {
                // hexagon with a flat top; 60 degrees in radians
                Path flatHexagonPath = new Path();
                float size = radius;
                float half = size / 2.0F;
                // edgeY is half the box minus the hexagon's half height. For a side of 100, it is
                // about 6.7, giving corners 25,6.7; 75,6.7; 100,50; 75,93.3; 25,93.3; 0,50, a
                // regular hexagon of side 50.
                float edgeY = (float) (half * (1.0 - Math.sin(1.0471975511965976)));
                float quarter = half / 2.0F;
                flatHexagonPath.moveTo(quarter, edgeY);
                float right = quarter + half;
                flatHexagonPath.lineTo(right, edgeY);
                flatHexagonPath.lineTo(size, half);
                float bottomY = size - edgeY;
                flatHexagonPath.lineTo(right, bottomY);
                flatHexagonPath.lineTo(quarter, bottomY);
                flatHexagonPath.lineTo(0.0F, half);
                flatHexagonPath.close();

                paths.add(flatHexagonPath);
                break;
            }
            case 14: {
                // six-pointed star; 30 degrees in radians
                Path hexagramPath = new Path();
                // side is about 28.9 for a side of 100; left and right, about 6.7 and 93.3, match
                // the x positions of the pointy-top hexagon's corners.
                float side = (float) (radius / (Math.cos(0.5235987755982988) * 4.0));
                float size = radius;
                float half = size / 2.0F;
                float left = half - 3.0F * side / 2.0F;
                // The path alternates outer points and inner corners clockwise from the top: outer
                // 50,0, inner 64.4,25, outer 93.3,25, inner 78.9,50, and so on round to the inner
                // corner at 35.6,25.
                hexagramPath.moveTo(half, 0.0F);
                float halfSide = side / 2.0F;
                float upperRightX = half + halfSide;
                float quarter = size / 4.0F;
                hexagramPath.lineTo(upperRightX, quarter);
                float right = size - left;
                hexagramPath.lineTo(right, quarter);
                hexagramPath.lineTo(right - halfSide, half);
                float threeQuarter = radius * 3 / 4.0F;
                hexagramPath.lineTo(right, threeQuarter);
                hexagramPath.lineTo(upperRightX, threeQuarter);
                hexagramPath.lineTo(half, size);
                hexagramPath.lineTo(half - halfSide, threeQuarter);
                hexagramPath.lineTo(left, threeQuarter);
                hexagramPath.lineTo(halfSide + left, half);
                hexagramPath.lineTo(left, quarter);
                hexagramPath.lineTo(left + side, quarter);
                hexagramPath.close();

                paths.add(hexagramPath);
                break;
            }
            // Any other index, including 0 and negatives, adds nothing, so the list comes back
            // empty.
            default:
                break;
        }
        return paths;
    }
}
