/*
 * A text view that uses the bold typeface from MyApplication. Each constructor calls setTypeFace
 * after the superclass has applied the XML attributes, so this shared face replaces any font set
 * in the layout.
 */
package ir.cydelor.jahadi.customs;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.cydelor.jahadi.MyApplication;

public class BoldTextView extends TextView {
    public BoldTextView(Context context) {
        super(context);
        if (!isInEditMode())
            setTypeFace();
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            setTypeFace();
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode())
            setTypeFace();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BoldTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode())
            setTypeFace();
    }

    /**
     * Runs only when isInEditMode() is false, so the layout preview keeps the default font and
     * never reaches this cast.
     */
    private void setTypeFace() {
        this.setTypeface(((MyApplication) this.getContext().getApplicationContext()).getBold());
    }
}
