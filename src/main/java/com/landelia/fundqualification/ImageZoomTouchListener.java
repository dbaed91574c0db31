package com.landelia.fundqualification;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Image touch listener for image zooming.
 */
final class ImageZoomTouchListener implements View.OnTouchListener {
    
    /**
     * Gesture state: NONE between touches, DRAG with one finger, and ZOOM once two fingers are
     * more than 10 px apart.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    
    private int mode;
    private Matrix matrix;
    /**
     * The matrix at the start of the gesture. Every move rebuilds from it, so offsets and scales
     * are relative to the gesture start and never compound.
     */
    private Matrix savedMatrix;
    private PointF startPoint;
    private PointF midPoint;
    private float currentDistance;
    private float startDistance;
    
    private ScalePhotoActivity activity;
    
    
    /**
     * Constructor.
     * @param activity activity
     */
    public ImageZoomTouchListener(ScalePhotoActivity activity) {
        this.activity = activity;
        mode = MODE_NONE;
        matrix = new Matrix();
        savedMatrix = new Matrix();
        startPoint = new PointF();
        midPoint = new PointF();
    }
    
    
    /**
     * Calculate the space between fingers.
     * @param event event fired.
     * @return spacing.
     */
    private static float pointerSpacing(MotionEvent event) {
        // Requires at least two pointers; it is called only on a second finger down and while
        // zooming.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    
    
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        
        // Touches are consumed but ignored until a bitmap is loaded.
        if (activity.bitmap != null) {
            
            ImageView imageView = (ImageView) view;
            // Masking strips the pointer index so secondary-finger down and up events match their
            // cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                
                // First touch - start dragging
                case MotionEvent.ACTION_DOWN:
                    // MATRIX scale type is needed for setImageMatrix to take effect.
                    activity.imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    // Starts from the matrix currently shown, so the image does not jump on first
                    // touch.
                    matrix.set(imageView.getImageMatrix());
                    savedMatrix.set(matrix);
                    startPoint.set(event.getX(), event.getY());
                    mode = MODE_DRAG;
                    break;
                
                // Second finger down - start zooming
                case MotionEvent.ACTION_POINTER_DOWN:
                    startDistance = pointerSpacing(event);
                    
                    // If the distance between the two fingers is more than 10,
                    // the image is enlarged or reduced
                    if (startDistance > 10) {
                        savedMatrix.set(matrix);
                        // The zoom pivots on the point midway between the two fingers.
                        midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        mode = MODE_ZOOM;
                    }
                    break;
                
                // A finger other than the last is released; falls through to stop any gesture
                case MotionEvent.ACTION_POINTER_UP:
                    mode = MODE_DRAG;
                
                // Finger is released
                case MotionEvent.ACTION_UP:
                    mode = MODE_NONE;
                    break;
                
                // Finger is moving
                case MotionEvent.ACTION_MOVE:
                    
                    if (mode == MODE_DRAG) {
                        
                        // Drag the image
                        float x = event.getX() - startPoint.x;
                        float y = event.getY() - startPoint.y;
                        matrix.set(savedMatrix);
                        matrix.postTranslate(x, y);
                    } else if (mode == MODE_ZOOM) {
                        
                        currentDistance = pointerSpacing(event);
                        // The non-zero check guards the division below.
                        if (currentDistance > 10f && startDistance != 0) {
                            
                            // Enlarge or reduce the image
                            matrix.set(savedMatrix);
                            // The scale is the ratio of distances. A start of 200 px and a current
                            // 300 px gives 1.5 around the midpoint.
                            float scale = currentDistance / startDistance;
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                    }
                    break;
                default:
                    break;
            }
            
            // Set the image to be drawn transform
            imageView.setImageMatrix(matrix);
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }
}
