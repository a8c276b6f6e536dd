// Stand-in for CustomGauge (pl.pawelkleczkowski.customgauge), which no registry serves: a 270-degree arc filled in proportion to value between start and end.
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomGauge extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int startValue = 0;
    private int endValue = 100;
    private int value = 0;

    public CustomGauge(Context context) {
        this(context, null);
    }

    /**
     * The attribute set only reaches View, so gauge attributes from XML, such as angles, stroke
     * width and colors, are ignored, unlike the library, which reads them. This stub always draws
     * a 270-degree arc from 135 degrees in fixed colors.
     */
    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
        invalidate();
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        float size = Math.min(getWidth(), getHeight()) - stroke;
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float fraction = endValue == startValue ? 0 : (value - startValue) / (float) (endValue - startValue);
        fraction = Math.max(0, Math.min(1, fraction));
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 135, 270, false, paint);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawArc(oval, 135, 270 * fraction, false, paint);
    }
}
