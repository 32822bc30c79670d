/*
 * Spotlight shape that draws a rounded rectangle of the given size, centred on the target point
 * and scaled by the factor Spotlight passes in.
 */
package bo.oei.lenguas.lenguas.helpers.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class RoundedRectDrawer implements com.takusemba.spotlight.shape.Shape {

    private final int height;
    private final int width;

    public RoundedRectDrawer(int width, int height){
        super();
        this.height= height;
        this.width= width;

    }

    @Override
    public void draw(Canvas canvas, PointF centerPoint, float downScaleWidth, Paint paint) {
        // The same factor scales both width and height. For example, width 200, factor 0.5 and
        // centre x 300 give left 250 and right 350.
        float left = centerPoint.x - ((width * downScaleWidth) / 2);
        float top = centerPoint.y - ((height * downScaleWidth) / 2);
        float right = centerPoint.x + ((width * downScaleWidth) / 2);
        float bottom = centerPoint.y + ((height * downScaleWidth) / 2);
        RectF rect = new RectF(left, top, right, bottom);

        // The corner radius stays 10 whatever the scale.
        canvas.drawRoundRect(rect, 10, 10, paint);
    }

    @Override
    public int getHeight() {
        return height;
    }


}
