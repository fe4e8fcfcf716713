/*
 * RelativeLayout that always measures itself as a square and lays its children out inside that
 * square. The constructors just pass through to RelativeLayout, so the view can be built in code
 * or inflated from XML.
 */
package uk.co.renvavex.mazecreator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // With both sides unbounded it uses the default_size dimension, and with one side
        // unbounded it takes the larger size. With both sides bounded it takes the smaller one so
        // the square fits; 1080 by 1920 gives 1080.
        int size;
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            size = getContext().getResources().getDimensionPixelSize(R.dimen.default_size);
        } else if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            size = (width > height) ? width : height;
        } else {
            size = (width > height) ? height : width;
        }

        // The children are measured and placed within the square, not the bounds given.
        int squareSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);

        setMeasuredDimension(size, size);
    }
}
