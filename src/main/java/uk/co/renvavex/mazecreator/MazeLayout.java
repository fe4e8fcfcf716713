/*
 * Custom view that draws a maze grid and moves a player marker across it. setMaze copies a grid
 * and puts the marker in the middle row of column 0; moveCurrentPosition then steps it one cell
 * per call, marks visited cells as USER_PATH and reports each step, or the arrival at END, to the
 * MazeListener. onDraw scales every cell to a block centred in the view, can hide cells beyond
 * blindDistance of the marker, and draws the trail in plain white when showPath is false.
 */
package uk.co.renvavex.mazecreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;

public class MazeLayout extends SquareRelativeLayout {

    /**
     * Paint and rectangle reused for every block drawn.
     */
    private Paint paint = new Paint();
    private Rect r = new Rect();
    /**
     * The view's own copy of the grid, [row][column]; null until setMaze and after clearMaze.
     */
    private BlockType[][] maze;
    private boolean showPath = true;
    private boolean blind = false;
    /**
     * Radius of the visible square when blind; 1 shows the 3x3 block around the marker.
     */
    private int blindDistance = 1;
    private boolean paused = false;
    private MazeListener listener;

    /**
     * Marker cell as x = column, y = row.
     */
    private Point currentPosition;

    public MazeLayout(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
    }

    public MazeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MazeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }


    public void clearMaze(){
        maze = null;
        invalidate();
    }

    /**
     * Each row is cloned, so USER_PATH marks made here never reach the caller's array; the marker
     * starts where the generator places BEGINNING.
     */
    public void setMaze(BlockType[][] maze, boolean paused){
        this.paused = paused;
        this.maze = new BlockType[maze.length][];
        for (int i = 0; i < maze.length; i++) {
            this.maze[i] = maze[i].clone();
        }
        currentPosition = new Point(0, maze.length/2);
        invalidate();
    }

    /**
     * Writes this view's copy as maze[y][x] and redraws.
     */
    public void updateMaze(int x, int y, BlockType blockType){
        maze[y][x] = blockType;
        invalidate();
    }

    public void setPaused(boolean paused){
        this.paused = paused;
        invalidate();
    }

    public void setListener(MazeListener listener){
        this.listener = listener;
    }

    public void setShowPath(boolean showPath){
        // Redraws unless the path was shown and stays shown.
        if(!this.showPath || !showPath) {
            this.showPath = showPath;
            invalidate();
        }
    }

    public void setBlind(boolean blind, int blindDistance){
        // Skips the redraw only when blind stays on with the same distance.
        if(!this.blind || !blind
                || blindDistance != this.blindDistance) {
            this.blind = blind;
            this.blindDistance = blindDistance;
            invalidate();
        }
    }

    /**
     * Moves the marker one cell, only onto a cell inside the grid that is not NONE; other moves
     * are ignored with no callback. The listener is used without a null check, so setListener must
     * come first.
     */
    public void moveCurrentPosition(OnSwipeListener.Direction direction){

        Point newPosition = new Point(currentPosition);
        switch (direction){

            case up:
                newPosition.y = currentPosition.y - 1;
                break;
            case down:
                newPosition.y = currentPosition.y + 1;
                break;
            case left:
                newPosition.x = currentPosition.x - 1;
                break;
            case right:
                newPosition.x = currentPosition.x + 1;
                break;
        }

        if(!outOfBounds(newPosition)){

            currentPosition = newPosition;
            // Reaching END reports onFinished only, and the END cell keeps its type.
            if(maze[newPosition.y][newPosition.x] == BlockType.END){
                invalidate();
                listener.onFinished();
            }
            else {
                // BEGINNING keeps its colour; every other cell stepped on, revisits included,
                // becomes USER_PATH.
                if(maze[newPosition.y][newPosition.x] != BlockType.BEGINNING) {
                    maze[newPosition.y][newPosition.x] = BlockType.USER_PATH;
                }
                invalidate();
                listener.onStep();
            }

        }


    }

    /**
     * Grid edges and NONE cells both count as walls, so the marker moves only along generated
     * paths; the width comes from row 0, and bounds are checked before indexing.
     */
    private boolean outOfBounds(Point point){
        return point.x < 0
                || point.x >= maze[0].length
                || point.y < 0
                || point.y >= maze.length
                || maze[point.y][point.x] == BlockType.NONE;

    }


    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        // With no maze, or while paused, the view is only tinted with the background colour, so no
        // cell is drawn.
        if(maze == null || paused){

            canvas.drawColor(getResources().getColor(R.color.colorMazeBackground), PorterDuff.Mode.MULTIPLY);

        }
        else {
            // Integer block sizes: 500 px across 21 columns gives 23 px blocks, 483 px painted and
            // 8 px of padding on each side.
            int blockHeight = getHeight()/maze.length;
            int blockWidth = getWidth()/maze[maze.length - 1].length;

            int heightToPaint = maze.length * blockHeight;
            int widthToPaint = maze[maze.length - 1].length * blockWidth;


            int vPadding = (getHeight() - heightToPaint)/2;
            int hPadding = (getWidth() - widthToPaint)/2;


            paint.setStyle(Paint.Style.FILL);
            for(int y = 0 ; y < maze.length; y++) {
                for (int x = 0; x < maze[y].length; x++) {
                    r.left = (x * blockWidth) + hPadding;
                    r.right = r.left + blockWidth;
                    r.top = (y * blockHeight) + vPadding;
                    r.bottom = r.top + blockHeight;

                    BlockType blockType = maze[y][x];

                    // A null cell stops this frame's drawing before the marker is painted.
                    if(blockType == null){
                        return;
                    }

                    //Blocks out of the blind distance are not drawn
                    if(blind
                            && blockType != BlockType.BEGINNING
                            && blockType != BlockType.END
                            && (!blind || !nearPosition(y, x))){
                        paint.setColor(getResources().getColor(R.color.colorMazeBackground));
                    }

                    else {

                        switch (blockType) {
                            case NONE:
                                paint.setColor(getResources().getColor(R.color.colorMazeBackground));
                                canvas.drawRect(r, paint);
                                break;

                            case BEGINNING:
                                paint.setColor(getResources().getColor(R.color.colorStart));
                                canvas.drawRect(r, paint);
                                break;

                            case END:
                                paint.setColor(getResources().getColor(R.color.colorEnd));
                                canvas.drawRect(r, paint);
                                break;

                            case USER_PATH:

                                // The trail is painted over white; with showPath false it looks
                                // like any other path cell.
                                paint.setColor(Color.WHITE);
                                canvas.drawRect(r, paint);
                                if(showPath) {
                                    paint.setColor(getResources().getColor(R.color.colorPath));
                                    canvas.drawRect(r, paint);
                                }
                                break;

                            default:
                                // Main and secondary path cells, committed or not, share the same
                                // white.
                                paint.setColor(Color.WHITE);
                                canvas.drawRect(r, paint);
                                break;
                        }
                    }

                }
            }

            //print current position over
            r.left = currentPosition.x *  blockWidth + hPadding;
            r.right = currentPosition.x *  blockWidth + hPadding + blockWidth;
            r.top = currentPosition.y  * blockHeight + vPadding;
            r.bottom = currentPosition.y  * blockHeight + vPadding +  blockHeight;
            paint.setColor(getResources().getColor(R.color.colorCurrentPosition));
            canvas.drawRect(r, paint);
        }
    }

    /**
     * Square window: with blindDistance 2 the cell must lie within two rows and two columns of the
     * marker, a 5x5 block.
     */
    private boolean nearPosition(int y, int x){
        return y >= currentPosition.y - blindDistance
                && y <= currentPosition.y + blindDistance
                && x >= currentPosition.x - blindDistance
                && x <= currentPosition.x + blindDistance;
    }

    /**
     * Returns this view's own array, USER_PATH marks included.
     */
    public BlockType[][] getMaze(){
        return maze;
    }

}
