package com.hospital.whiteboard.drawview.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Helper class for creating scaling {@link Matrix}s.
 *
 */
public class MatrixUtils {
    /**
     * Creates a {@link Matrix} that scales {@code sourceRect} uniformly so that it covers
     * {@code destRect}.
     *
     * @param sourceRect Rectangle to be scaled.
     * @param destRect   Bounding rectangle.
     * @return Transformation matrix.
     */
    public static Matrix createFitMatrix(RectF sourceRect, RectF destRect) {
        // Example: a 100x50 source into a 200x200 destination gives max(2, 4) = 4, so the result
        // is 400x200 and overhangs the width.
        Matrix matrix = new Matrix();

        // Scale to cover
        float scale = Math.max(destRect.width() / sourceRect.width(), destRect.height() / sourceRect.height());
        matrix.setTranslate(-destRect.width() / 2.0f, -destRect.height() / 2.0f);
        matrix.postScale(scale, scale);

        return matrix;
    }
}
