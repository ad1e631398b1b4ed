/*
 * A text view that takes the light typeface from MyApplication through setTypeFace. That call
 * comes at the end of each constructor, so it overrides fonts set by XML attributes or styles.
 */
package ir.cydelor.jahadi.customs;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.cydelor.jahadi.MyApplication;

public class LightTextView extends TextView {
    public LightTextView(Context context) {
        super(context);
        if (!isInEditMode())
            setTypeFace();
    }

    public LightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            setTypeFace();
    }

    public LightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode())
            setTypeFace();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LightTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode())
            setTypeFace();
    }

    /**
     * The face is requested from the application each time a view is built. The cast requires the
     * running Application to be MyApplication and throws ClassCastException otherwise.
     */
    private void setTypeFace() {
        this.setTypeface(((MyApplication) this.getContext().getApplicationContext()).getLight());
    }
}
