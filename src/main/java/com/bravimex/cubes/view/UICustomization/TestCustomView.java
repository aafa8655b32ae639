/*
 * Draws a single red open curve on each draw, as a cubic Bézier path with fixed pixel coordinates
 * that ignore view size and screen density.
 */
package com.bravimex.cubes.view.UICustomization;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public  class TestCustomView extends View {
    Path path ;


    Paint paint ;

    public TestCustomView(Context context) {
        super(context);
        init();
    }

    public TestCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TestCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        paint = new Paint();
        // Stroke style outlines the path; a fill would close the open curve and paint its inside.
        paint.setStyle(Paint.Style.STROKE);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new Path on each draw keeps segments from piling up across redraws.
        path = new Path();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);


        path.moveTo(97,57);
        // Starting at (97,57), the curve is pulled toward the control points (448,111) and
        // (71,251) and ends at (419,295).
        path.cubicTo(448,111,71,251,419,295);

        canvas.drawPath(path, paint);


    }
}
