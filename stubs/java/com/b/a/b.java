// Stand-in for the pinch-zoom touch library (com.b.a.b): scales an ImageView's image with two fingers.
package com.b.a;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class b implements View.OnTouchListener {
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 5f;

    private final Context context;
    private ScaleGestureDetector detector;
    private ImageView target;
    private float zoom = 1f;

    public b(Context context) {
        this.context = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (!(v instanceof ImageView)) {
            return false;
        }
        target = (ImageView) v;
        if (detector == null) {
            detector = new ScaleGestureDetector(context, new ScaleListener());
        }
        detector.onTouchEvent(e);
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector d) {
            ImageView view = target;
            if (view == null || view.getDrawable() == null) {
                return false;
            }
            if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
                // Keep the picture where it is while switching to a matrix we can change.
                Matrix current = new Matrix(view.getImageMatrix());
                view.setScaleType(ImageView.ScaleType.MATRIX);
                view.setImageMatrix(current);
            }
            float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * d.getScaleFactor()));
            float factor = newZoom / zoom;
            zoom = newZoom;
            Matrix matrix = new Matrix(view.getImageMatrix());
            matrix.postScale(factor, factor,
                    d.getFocusX() - view.getPaddingLeft(), d.getFocusY() - view.getPaddingTop());
            view.setImageMatrix(matrix);
            return true;
        }
    }
}
