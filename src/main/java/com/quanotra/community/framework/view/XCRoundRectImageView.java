package com.quanotra.community.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image (any drawable, any scale type) with rounded corners, e.g. for
 * avatars loaded by the image loader.
 */
public class XCRoundRectImageView extends ImageView {

    private static final float CORNER_DP = 10;

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLayerPaint = new Paint();
    private final RectF mBounds = new RectF();
    private final Path mOutside = new Path();
    private final float mRadius;

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = CORNER_DP * getResources().getDisplayMetrics().density;
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mBounds.set(0, 0, getWidth(), getHeight());
        // Draw the image into a layer, then erase everything outside the rounded rectangle.
        mOutside.reset();
        mOutside.addRoundRect(mBounds, mRadius, mRadius, Path.Direction.CW);
        mOutside.setFillType(Path.FillType.INVERSE_WINDING);
        int layer = canvas.saveLayer(mBounds, mLayerPaint);
        super.onDraw(canvas);
        canvas.drawPath(mOutside, mMaskPaint);
        canvas.restoreToCount(layer);
    }
}
