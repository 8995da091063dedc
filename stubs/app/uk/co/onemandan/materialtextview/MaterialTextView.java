/*
 * Stand-in for the MaterialTextView library view, which no package registry serves: a TextView whose
 * content the app sets with setContentText; its android:hint labels it, small above the content once
 * there is content.
 */
package uk.co.onemandan.materialtextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MaterialTextView extends TextView {
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextSize(getTextSize() * 0.75f);
        labelPaint.setColor(getCurrentHintTextColor());
        setPadding(getPaddingLeft(), getPaddingTop() + (int) labelPaint.getFontSpacing(), getPaddingRight(), getPaddingBottom());
    }

    public void setContentText(CharSequence text, BufferType type) {
        setText(text, type == null ? BufferType.NORMAL : type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getHint() != null && getText().length() > 0) {
            canvas.drawText(getHint().toString(), getPaddingLeft(), getPaddingTop() - labelPaint.descent(), labelPaint);
        }
    }
}
