/*
 * Draws the scanner overlay. It dims the four areas around the camera framing rect, dots the
 * possible result points gathered since the last draw, and outlines the rect. The decode thread
 * adds points through addPossibleResultPoint, which locks the list and posts a redraw. onDraw
 * draws and clears the points under the same lock, so each point shows in one drawn frame only.
 */
package com.mirario.ecampuspay.qrscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.mirario.yau.R;

import camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描取景框：框外变暗，画出扫描框和解码时找到的可能的点
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Written by the decode thread and read on the UI thread; every access synchronizes on the
     * list itself.
     */
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.viewfinder_frame_width));
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.viewfinder_mask));
        // Four mask bands: full width above the frame, left and right of it between top and
        // bottom, and full width below, leaving only the frame undimmed.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, getHeight(), paint);
        paint.setColor(getResources().getColor(R.color.possible_result_points));
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                // Point coordinates are taken relative to the framing rect, so they are offset by
                // its top-left corner; each dot has a 6 pixel radius.
                canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6, paint);
            }
            // Cleared after drawing, so the next frame shows only points found since.
            possibleResultPoints.clear();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.viewfinder_frame));
        // Stroked last so the outline sits on top of the mask.
        canvas.drawRect(frame, paint);
    }

    public void drawViewfinder() {
        // invalidate must be called on the UI thread; off-thread callers use
        // addPossibleResultPoint, which posts instead.
        invalidate();
    }

    /**
     * 解码线程调用
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
        }
        // postInvalidate because this runs on the decode thread, where invalidate cannot be
        // called.
        postInvalidate();
    }

}
