/*
 * Overlay view that animates a 20 by 20 block grid to show a short text message. showMessageLayout
 * starts a worker thread that fills a wedge-shaped background cell by cell, then a band across
 * rows 8 to 11, shows the text with a fade animation and waits three seconds. The worker then
 * clears both grids in the same order and runs onFinish. onDraw, on the UI thread, reads the two
 * grids and the showingMessage flag the worker writes, and draws band cells white in place of the
 * background colour.
 */
package uk.co.renvavex.mazecreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class MessageLayout extends SquareRelativeLayout {

    /**
     * Loaded from R.anim.fade_in_out in each constructor; every showMessageLayout call replaces
     * its listener.
     */
    Animation fadeInOutAnimation;
    /**
     * Written by the worker thread and read by onDraw on the UI thread; volatile makes each write
     * visible to the drawing thread.
     */
    private volatile boolean showingMessage = false;
    /**
     * [row][column] cells of the background wedge; null until the first message.
     */
    private boolean[][] layoutBackground;
    /**
     * Cells of the white band; where both grids are set, this one wins.
     */
    private boolean[][] messageBackground;

    private Rect r = new Rect();
    private Paint paint = new Paint();

    public MessageLayout(Context context) {
        super(context);
        // ViewGroups skip onDraw unless this is cleared.
        setWillNotDraw(false);
        fadeInOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_out);
        fadeInOutAnimation.setRepeatMode(Animation.RESTART);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        fadeInOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_out);
        fadeInOutAnimation.setRepeatMode(Animation.RESTART);
    }

    public MessageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        fadeInOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_out);
        fadeInOutAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        if(showingMessage && layoutBackground != null) {
            // Block size is the view size divided by the grid size, with no centring padding.
            int blockHeight = getHeight() / layoutBackground.length;
            int blockWidth = getWidth() / layoutBackground[layoutBackground.length - 1].length;

            for (int y = 0; y < layoutBackground.length; y++) {
                for (int x = 0; x < layoutBackground[y].length; x++) {


                    if(messageBackground[y][x]) {
                        r.left = (x * blockWidth);
                        r.right = r.left + blockWidth;
                        r.top = (y * blockHeight);
                        r.bottom = r.top + blockHeight;
                        paint.setColor(getResources().getColor(R.color.colorWhite));
                        canvas.drawRect(r, paint);

                    }

                    else if (layoutBackground[y][x]){
                        r.left = (x * blockWidth);
                        r.right = r.left + blockWidth;
                        r.top = (y * blockHeight);
                        paint.setColor(getResources().getColor(R.color.colorMessageBackground));
                        r.bottom = r.top + blockHeight;
                        canvas.drawRect(r, paint);
                    }
                }
            }
        }
        else {

            // No message: the canvas is only tinted with colorTransparent.
            canvas.drawColor(getResources().getColor(R.color.colorTransparent), PorterDuff.Mode.MULTIPLY);

        }
    }

    /**
     * Runs the whole sequence on a new thread and returns at once.
     */
    public void showMessageLayout(final Runnable onFinish, final TextView messageTv, final String message) {

        fadeInOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            // Called when the animation starts
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Called when the animation ends
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the text when the fade ends, so the message leaves with the animation.
                messageTv.setText("");
            }

            // Called when the animation repeats
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fresh all-false grids for each message.
                layoutBackground = new boolean[20][20];
                messageBackground = new boolean[20][20];
                // Set after both grids, so that onDraw never finds one of them missing.
                showingMessage = true;

                // Row r fills columns below 4 + r: 4 in row 0, 19 in row 15 and all 20 from row
                // 16, so 264 cells at 5 ms each, about 1.3 s.
                int limit = 4;
                for(int row=0 ; row<layoutBackground.length ; row++) {
                    for (int col=0 ; col<layoutBackground[row].length ; col++) {
                        if(col < limit) {
                            layoutBackground[row][col] = true;
                            // postInvalidate rather than invalidate, because this runs off the UI
                            // thread.
                            postInvalidate();
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    limit++;
                }

                int vPadding = 0;
                int limitTop = 8;
                int limitBottom = 12;
                // The band fills column by column, rows 8 to 11 top to bottom: 80 cells at 5 ms
                // each, about 0.4 s.
                for(int col=0 ; col < layoutBackground[0].length ; col++) {
                    for (int row=limitTop ; row<limitBottom ; row++) {
                        if(row - vPadding >= 0) {
                            messageBackground[row][col] = true;
                            postInvalidate();
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        vPadding--;

                    }
                    vPadding += 4;
                }

                // Starting the animation and setting the text touch views, so both are posted to
                // the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        messageTv.startAnimation(fadeInOutAnimation);
                        messageTv.setText(message);
                    }
                });

                try {
                    // The message stays up for three seconds.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                //delete squares
                for(int col=0 ; col < layoutBackground[0].length ; col++) {
                    // Removes the band cells in the same column-by-column order they appeared.
                    for (int row=limitTop ; row<limitBottom ; row++) {
                        if(messageBackground[row][col]) {
                            messageBackground[row][col] = false;
                            postInvalidate();
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Then the wedge, row by row, leaving both grids all false.
                for(int row=0 ; row<layoutBackground.length ; row++) {
                    for (int col=0 ; col<layoutBackground[row].length ; col++) {

                        if(layoutBackground[row][col]) {
                            layoutBackground[row][col] = false;
                            postInvalidate();
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }


                // Cleared only after every cell is gone, so onDraw returns to its no-message
                // branch last.
                showingMessage = false;
                postInvalidate();


                // Runs on this worker thread, not the UI thread, so any view work in onFinish must
                // be posted.
                onFinish.run();
            }
        }).start();
    }
}
