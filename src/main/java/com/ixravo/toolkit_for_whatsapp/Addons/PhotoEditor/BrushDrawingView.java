/*
 * Records finger strokes as two parallel lists of paths and paints, where index i of one matches
 * index i of the other, and onDraw replays them with the stroke in progress drawn last. A stroke
 * starts on finger down with a Paint built from the current colour, opacity, size and eraser flag,
 * and grows on each move. On lift it is stored, the redo stacks are emptied, and strokeListener is
 * told. undo and redo move the last entry between the lists and the stacks; clear empties all
 * four.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The brush layer: strokes drawn with the finger, kept so they can be undone and redone. Eraser
 * strokes clear this layer only, never the picture below. While drawing is off, touches go to the
 * views below.
 */
class BrushDrawingView extends View {

    interface OnStrokeListener {
        void onStrokeDone(BrushDrawingView view);
    }

    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    /**
     * Undone strokes, with the most recent on top. This stack stays in step with undonePaints so
     * that a redo pairs each path with its own paint.
     */
    private final Deque<Path> undonePaths = new ArrayDeque<>();
    private final Deque<Paint> undonePaints = new ArrayDeque<>();
    private Path currentPath;
    private Paint currentPaint;
    private boolean drawingMode, eraserMode;
    /**
     * These are read only when a stroke starts, so a change applies from the next stroke. opacity
     * runs from 0 to 255.
     */
    int brushColor = Color.BLACK, opacity = 255;
    float brushSize = 25;
    OnStrokeListener strokeListener;

    BrushDrawingView(Context context) {
        super(context);
    }

    void setDrawingMode(boolean drawing, boolean eraser) {
        drawingMode = drawing;
        eraserMode = eraser;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer makes CLEAR eraser strokes punch holes only in these strokes.
        // Without it they would also wipe whatever was drawn under this view on the same canvas.
        int save = canvas.saveLayer(null, null);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
        if (currentPath != null) {
            canvas.drawPath(currentPath, currentPaint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingMode) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                // The paint is fixed at touch down, so setter calls during a stroke do not alter
                // that stroke.
                currentPaint = newPaint();
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                currentPath.lineTo(x, y);
                paths.add(currentPath);
                paints.add(currentPaint);
                currentPath = null;
                undonePaths.clear();
                undonePaints.clear();
                if (strokeListener != null) {
                    strokeListener.onStrokeDone(this);
                }
                break;
        }
        // Returning true on ACTION_DOWN claims the gesture, so the moves and the lift that follow
        // arrive here.
        invalidate();
        return true;
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(brushSize);
        if (eraserMode) {
            // CLEAR ignores colour and alpha and zeroes every pixel the stroke covers in the
            // layer, which is why no colour is set.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(brushColor);
            paint.setAlpha(opacity);
        }
        return paint;
    }

    void undo() {
        // On an empty history this does nothing and does not redraw.
        if (!paths.isEmpty()) {
            undonePaths.push(paths.remove(paths.size() - 1));
            undonePaints.push(paints.remove(paints.size() - 1));
            invalidate();
        }
    }

    void redo() {
        if (!undonePaths.isEmpty()) {
            paths.add(undonePaths.pop());
            paints.add(undonePaints.pop());
            invalidate();
        }
    }

    void clear() {
        paths.clear();
        paints.clear();
        undonePaths.clear();
        undonePaints.clear();
        invalidate();
    }
}
