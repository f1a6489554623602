/* Stand-in for the Wear UI library widget (not served by any registry here); see README. */
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.wearable.R;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows its background and image inside a circle of circleRadius. */
public class CircledImageView extends ImageView {
    private final Path circle = new Path();
    private float circleRadius;

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only circle_radius is read; the library's other attributes, such as circle_color, have
        // no effect here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircledImageView);
        circleRadius = a.getDimension(R.styleable.CircledImageView_circle_radius, 0);
        a.recycle();
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        circle.rewind();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, circleRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.draw(canvas);
        canvas.restore();
    }
}
