/*
 * Stand-in for the MaterialTextView library view, which no package registry serves: a TextView whose
 * content the app sets with setContentText; its android:hint labels it while it is empty.
 */
package uk.co.onemandan.materialtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MaterialTextView extends TextView {

    public MaterialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentText(CharSequence text, BufferType type) {
        setText(text, type == null ? BufferType.NORMAL : type);
    }
}
