/*
 * Checks that SquareRelativeLayout, when given a width and a taller allowed height, makes itself a
 * square of that width and lays its children out inside that square.
 */
package uk.co.renvavex.mazecreator;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SquareRelativeLayoutTest {

    @Test
    public void childrenFitTheSquareInATallArea() {
        SquareRelativeLayout layout = new SquareRelativeLayout(RuntimeEnvironment.getApplication());
        View filling = new View(layout.getContext());
        layout.addView(filling, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        View bottom = new View(layout.getContext());
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(10, 10);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(bottom, bottomParams);

        // Width exactly 300, height at most 500.
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        assertEquals(300, layout.getHeight());
        assertEquals(300, filling.getHeight());
        // The bottom-aligned child ends at 300, not 500.
        assertEquals(300, bottom.getBottom());
    }
}
