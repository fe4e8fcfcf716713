/*
 * Generates random maze grids and converts grids to and from a text form. getMaze(colCount,
 * rowCount) lays a winding main path from the middle of column 0 to the middle of the last column,
 * in segments that each end at most 50 columns further on. It then grows random secondary branches
 * until at least half the cells are filled. Each path is a recursive random walk that marks cells
 * as under construction and then either commits them or wipes them back to NONE. Every helper
 * shares the maze, colCount, rowCount and end fields, which getMaze(colCount, rowCount) sets
 * before initMaze and the walks run.
 */
package uk.co.renvavex.mazecreator;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MazeGenerator {

    /**
     * Grid indexed [row][column], i.e. maze[y][x]; every getMaze call replaces it, and every
     * helper below reads or writes it.
     */
    private BlockType[][] maze;

    private int colCount;
    private int rowCount;
    /**
     * Target cell of the segment being built; initMaze also places the END marker here.
     */
    private Point end;
    /**
     * Single source of every random choice: walk steps and branch origins.
     */
    private Random random = new Random();

    /**
     * Rebuilds a size-by-size grid from the text made by getMazeParsed: rows are split on ':' and
     * cells on ',', and each number is a BlockType ordinal. For example, size 2 and "6,1:4,5" give
     * row 0 = NONE, MAIN_PATH and row 1 = BEGINNING, END. Only the maze field is replaced;
     * colCount, rowCount and end keep their last values.
     */
    public Maze getMaze(String mazeString, int size) {
        maze = new BlockType[size][size];
        String[] rowString = mazeString.split(":");
        for(int y=0 ; y< size ;y++){
            System.out.println(rowString.length);
            String[] colString = rowString[y].split(",");
            for(int x=0 ; x< size ;x++){
                // Ordinals index values() directly, so the order of the enum constants is part of
                // the stored format.
                maze [y][x] = BlockType.values()[Integer.parseInt(colString[x])];
            }
        }
        return new Maze(maze);
    }

    /**
     * Writes ordinals joined by ',' within a row and rows joined by ':', with no trailing
     * separator; a grid of NONE, MAIN_PATH over BEGINNING, END gives "6,1:4,5".
     */
    public String getMazeParsed(BlockType[][] mazeArray){
        StringBuilder stringBuilder= new StringBuilder();

        for(int y=0 ; y<mazeArray.length ; y++){
            for(int x=0 ; x<mazeArray[y].length ; x++){
                //set x position
                stringBuilder.append(mazeArray[y][x].ordinal());
                if(x < mazeArray[y].length -1){
                    stringBuilder.append(",");
                }
            }
            //set y position
            if(y < mazeArray.length -1){
                stringBuilder.append(":");
            }
        }
        return  stringBuilder.toString();
    }

    /**
     * Builds a new random maze of rowCount rows by colCount columns. With 120 columns the first
     * segment runs from column 0 to 49 and the next to 99; the loop then stops because 119 < 149,
     * and a final walk joins column 99 to an END at column 119.
     */
    public Maze getMaze(int colCount, int rowCount) {
        this.colCount = colCount;
        this.rowCount = rowCount;
        //do not allow end position to pass the x position of this grid size
        if(this.colCount - 1 >= 49){
            end = new Point(49, this.rowCount/2);
        }
        else {
            end = new Point(this.colCount - 1, this.rowCount / 2);
        }

        // initMaze reads colCount, rowCount and end, so all three must be assigned first.
        initMaze();

        // Walks start on the BEGINNING cell that initMaze puts in the middle row of column 0.
        Point lastPosition = new Point(0, rowCount/2);

        boolean succeeded;

        int maxRetries = 1000;

        //build the main path in segments of at most 50 columns
        while(true){

            int retries = 1;

            while(true){

                // A failed walk has already reset its own cells to NONE, so the next attempt
                // starts again from the same lastPosition.
                succeeded = createNextMainStep(lastPosition);
                if(succeeded){
                    break;
                } else {
                    retries++;
                    // After 1000 dead ends the whole grid, finished segments included, is rebuilt
                    // from column 0 with the first segment's end.
                    if(retries > maxRetries) {
                        //do not allow end position to pass the x position of this grid size
                        if(this.colCount - 1 >= 49){
                            end = new Point(49, this.rowCount/2);
                        }
                        else {
                            end = new Point(this.colCount - 1, this.rowCount / 2);
                        }
                        initMaze();
                        lastPosition = new Point(0, rowCount/2);
                        retries = 1;
                    }
                }
            }

            // The reached END becomes a plain MAIN_PATH cell, because a walk finishes on any END
            // cell and the next segment could otherwise end at once by stepping back into it.
            lastPosition = new Point(end.x, end.y);
            updateMazePosition(end.x, end.y, BlockType.MAIN_PATH);

            // Stop when another 50-column segment would pass the last column; with 80 columns, 79
            // < 49 + 50 ends the loop after the first segment.
            if(this.colCount - 1 < end.x + 50){
                break;
            }

            //make sure the y position is always central
            end = new Point(end.x + 50, this.rowCount/2);
            // Mark the next target so that the walk, which stops on any END cell, heads for it.
            updateMazePosition(end.x, end.y, BlockType.END);
        }

        // When the last segment already stopped on the final column, as with 50 or 100 columns,
        // its END marker, overwritten above, is restored.
        if(this.colCount - 1 == end.x) {
            updateMazePosition(end.x, end.y, BlockType.END);
        } else {
            // Otherwise a last short segment joins the previous end to the middle of the final
            // column.
            end = new Point(this.colCount - 1, this.rowCount/2);
            updateMazePosition(end.x, end.y, BlockType.END);

            // An earlier segment may have walled this end off, so after maxRetries dead ends the
            // whole maze starts over.
            int retries = 1;
            while(true){

                succeeded = createNextMainStep(lastPosition);
                if(succeeded){
                    break;
                }
                retries++;
                if(retries > maxRetries) {
                    // Rebuilds the whole maze from scratch; that call reassigns every field, so
                    // its result replaces this attempt.
                    return getMaze(colCount, rowCount);
                }
            }
        }


        // Grow secondary branches until at least half the cells are no longer NONE; while below
        // 50% some NONE cell remains, so nextInt gets a positive bound.
        while(completenesPercentage() < 50){

            List<Point> emptyPositions = emptyPositions();

            // The picked cell is only the walk's origin; the cells it steps onto are the ones
            // marked, at most 100 per branch because life drops by one per step.
            createNextSecondaryStep(emptyPositions.get(random.nextInt(emptyPositions.size())), 100);
        }

        return new Maze(maze);
    }

    /**
     * Takes (x, y) but writes maze[y][x].
     */
    private void updateMazePosition(int x, int y, BlockType blockType){
        maze[y][x] = blockType;
    }

    /**
     * Fills a fresh rowCount-by-colCount grid with NONE, then puts BEGINNING in the middle row of
     * column 0 and END at the end field; end must already be set.
     */
    public void initMaze(){
        maze = new BlockType[rowCount][colCount];
        for(int y=0 ; y<rowCount ; y++){
            for(int x=0 ; x<colCount ; x++){
                maze[y][x] = BlockType.NONE;

            }
        }

        //set main beginning
        maze[rowCount/2][0] = BlockType.BEGINNING;

        //set main end
        maze[end.y][end.x] = BlockType.END;
    }

    /**
     * Collects every NONE cell, row by row, as (x, y) points; the list is empty when the grid is
     * full.
     */
    private List<Point> emptyPositions(){
        List<Point> emptyPositions = new ArrayList<>();
        for(int y=0 ; y<rowCount ; y++){
            for(int x=0 ; x<colCount ; x++){
                if(maze[y][x] == BlockType.NONE){
                    emptyPositions.add(new Point(x, y));
                }
            }
        }
        return emptyPositions;
    }

    /**
     * return true if completed without trapping
     */
    private boolean createNextMainStep(Point currentPoint){

        // Recursive random walk: each call takes one random step from currentPoint and recurses,
        // one stack frame per cell, until it reaches an END cell or has no candidate left.
        List<Point> nextPositions = possibleMainMovements(currentPoint);


        if(nextPositions.isEmpty()){
            // Dead end: every cell this walk laid is reset to NONE, so a retry starts from the
            // grid as it was.
            setMainPathUnderConstruction(BlockType.NONE);
            return false;
        } else {

            Point nextPosition = nextPositions.get(random.nextInt(nextPositions.size()));
            if (maze[nextPosition.y][nextPosition.x] == BlockType.END) {
                // The END cell itself keeps its type; only the under-construction cells become
                // MAIN_PATH.
                setMainPathUnderConstruction(BlockType.MAIN_PATH);
                return true;
            }
            else {
                updateMazePosition(nextPosition.x, nextPosition.y, BlockType.MAIN_PATH_UNDER_CONSTRUCTION);
                return createNextMainStep(nextPosition);
            }
        }

    }

    /**
     * return true if completed without trapping
     */
    private boolean createNextSecondaryStep(Point currentPoint, int life){
        // The branch stops once the current cell touches the main path or two secondary cells,
        // joining existing paths, and its cells are committed as SECONDARY_PATH.
        if(numberOfMainPathsAround(currentPoint) >0 || numberOfSecondaryPathsAround(currentPoint) > 1){
            setPathUnderConstruction(BlockType.SECONDARY_PATH);
            return true;
        }
        else if(life > 0){

            List<Point> nextPositions = possibleSecondaryMovements(currentPoint);
            if(nextPositions.isEmpty()){
                // Stuck: fall back to getOneClosest; if it finds a cell, the branch is kept.
                Point closest = getOneClosest();
                if(closest == null){
                    // No such cell: the whole branch is discarded back to NONE.
                    setPathUnderConstruction(BlockType.NONE);
                    return false;

                } else {
                    updateMazePosition(closest.x, closest.y, BlockType.SECONDARY_PATH_UNDER_CONSTRUCTION);
                    setPathUnderConstruction(BlockType.SECONDARY_PATH);
                    return true;
                }

            }
            else {
                Point nextPosition = nextPositions.get(random.nextInt(nextPositions.size()));

                BlockType nextBlockType = maze[nextPosition.y][nextPosition.x];
                // Stepping onto END or the main path ends the branch without marking that cell, so
                // main-path cells keep their type.
                if (nextBlockType == BlockType.END
                        || nextBlockType == BlockType.MAIN_PATH_UNDER_CONSTRUCTION
                        || nextBlockType == BlockType.MAIN_PATH) {
                    setPathUnderConstruction(BlockType.SECONDARY_PATH);
                    return true;
                } else {
                    updateMazePosition(nextPosition.x, nextPosition.y, BlockType.SECONDARY_PATH_UNDER_CONSTRUCTION);
                    return createNextSecondaryStep(nextPosition, life - 1);
                }
            }
        }
        // Out of life: the branch is kept as it stands.
        setPathUnderConstruction(BlockType.SECONDARY_PATH);
        return true;

    }

    /**
     * Returns the first SECONDARY_PATH_UNDER_CONSTRUCTION cell, scanning rows top to bottom, that
     * has more than one secondary or more than one main-path neighbour, or null if there is none.
     */
    private Point getOneClosest(){
        for(int y=0 ; y<rowCount ; y++){
            for(int x=0 ; x<colCount ; x++){
                if(maze[y][x] == BlockType.SECONDARY_PATH_UNDER_CONSTRUCTION){
                    Point point = new Point(x, y);
                    if(numberOfSecondaryPathsAround(point) > 1
                            || numberOfMainPathsAround(point) > 1) {
                        return point;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Commits or discards the current branch by rewriting every SECONDARY_PATH_UNDER_CONSTRUCTION
     * cell; each walk ends through here, so only one branch is ever under construction.
     */
    private void setPathUnderConstruction(BlockType blockType){
        for(int y=0 ; y<rowCount ; y++){
            for(int x=0 ; x<colCount ; x++){
                if(maze[y][x] == BlockType.SECONDARY_PATH_UNDER_CONSTRUCTION){
                    updateMazePosition(x, y, blockType);
                }
            }
        }
    }

    /**
     * Same for main-path cells: MAIN_PATH commits the walk and NONE discards it.
     */
    private void setMainPathUnderConstruction(BlockType blockType){
        for(int y=0 ; y<rowCount ; y++){
            for(int x=0 ; x<colCount ; x++){
                if(maze[y][x] == BlockType.MAIN_PATH_UNDER_CONSTRUCTION){
                    updateMazePosition(x, y, blockType);
                }
            }
        }
    }

    /**
     * Bounds test against the generator's own colCount and rowCount; callers check it before
     * indexing maze.
     */
    private boolean outOfBounds(Point point){
        return point.x >= colCount
                || point.x < 0
                || point.y >= rowCount
                || point.y < 0;

    }

    /**
     * Main walks may enter only empty cells or an END, which finishes them.
     */
    private boolean possibleMainSpace(Point point){
        BlockType blockType = maze[point.y][point.x];
        return blockType == BlockType.NONE || blockType == BlockType.END;
    }

    /**
     * Secondary walks may also cross main and secondary cells; BEGINNING and USER_PATH cells are
     * excluded.
     */
    private boolean possibleSecondarySpace(Point point){
        BlockType blockType = maze[point.y][point.x];
        return possibleMainSpace(point)
                || blockType == BlockType.MAIN_PATH_UNDER_CONSTRUCTION
                || blockType == BlockType.MAIN_PATH
                || blockType == BlockType.SECONDARY_PATH
                || blockType == BlockType.SECONDARY_PATH_UNDER_CONSTRUCTION;
    }

    /**
     * Counts the four edge neighbours that are MAIN_PATH or MAIN_PATH_UNDER_CONSTRUCTION;
     * BEGINNING and END are not counted, and off-grid neighbours are skipped before indexing.
     */
    private int numberOfMainPathsAround(final Point currentPosition){


        // The parameter is final so that this anonymous ArrayList initializer can read it.
        List<Point> nextPossiblePoints = new ArrayList<Point>(){{
            add(new Point(currentPosition.x +1, currentPosition.y));
            add(new Point(currentPosition.x -1,currentPosition.y));
            add(new Point(currentPosition.x, currentPosition.y +1));
            add(new Point(currentPosition.x, currentPosition.y -1));
        }};

        int count = 0;
        for(Point point : nextPossiblePoints){
            if(!outOfBounds(point)
                    && (
                        maze[point.y][point.x] == BlockType.MAIN_PATH_UNDER_CONSTRUCTION
                        || maze[point.y][point.x] == BlockType.MAIN_PATH)){
                count ++;
            }
        }
        return count;
    }

    /**
     * Same count for SECONDARY_PATH and SECONDARY_PATH_UNDER_CONSTRUCTION neighbours.
     */
    private int numberOfSecondaryPathsAround(final Point currentPosition){
        List<Point> nextPossiblePoints = new ArrayList<Point>(){{
            add(new Point(currentPosition.x +1, currentPosition.y));
            add(new Point(currentPosition.x -1,currentPosition.y));
            add(new Point(currentPosition.x, currentPosition.y +1));
            add(new Point(currentPosition.x, currentPosition.y -1));
        }};

        int count = 0;
        for(Point point : nextPossiblePoints){
            if(!outOfBounds(point)
                    && (
                    maze[point.y][point.x] == BlockType.SECONDARY_PATH
                            || maze[point.y][point.x] == BlockType.SECONDARY_PATH_UNDER_CONSTRUCTION)){
                count ++;
            }
        }
        return count;

    }

    /**
     * Drops each neighbour that is off the grid, neither NONE nor END, or already beside more than
     * one main-path cell. When the current cell is itself a main-path cell it counts as one, so a
     * candidate touching any other main-path cell is refused.
     */
    private List<Point> possibleMainMovements(final Point currentPosition){
        List<Point> nextPossiblePoints = new ArrayList<Point>(){{
            add(new Point(currentPosition.x +1, currentPosition.y));
            add(new Point(currentPosition.x -1,currentPosition.y));
            add(new Point(currentPosition.x, currentPosition.y +1));
            add(new Point(currentPosition.x, currentPosition.y -1));
        }};

        List<Point> removeList = new ArrayList<>();
        for(Point point : nextPossiblePoints){
            if(outOfBounds(point)
                    || !possibleMainSpace(point)
                    || numberOfMainPathsAround(point) > 1) {
                removeList.add(point);
            }
        }
        // removeAll matches by Point.equals, which compares x and y.
        nextPossiblePoints.removeAll(removeList);
        return nextPossiblePoints;
    }

    /**
     * Like the main candidates, but cells beside more than one secondary or more than one
     * main-path cell are dropped.
     */
    private List<Point> possibleSecondaryMovements(final Point currentPosition){
        List<Point> nextPossiblePoints = new ArrayList<>();
        nextPossiblePoints.add(new Point(currentPosition.x +1, currentPosition.y));
        nextPossiblePoints.add(new Point(currentPosition.x - 1,currentPosition.y));
        nextPossiblePoints.add(new Point(currentPosition.x, currentPosition.y +1));
        nextPossiblePoints.add(new Point(currentPosition.x, currentPosition.y -1));

        List<Point> removeList = new ArrayList<>();
        for(Point point : nextPossiblePoints){
            if(outOfBounds(point)
                    || !possibleSecondarySpace(point)
                    || numberOfSecondaryPathsAround(point) > 1
                    || numberOfMainPathsAround(point) > 1) {
                removeList.add(point);
            }
        }
        nextPossiblePoints.removeAll(removeList);
        return nextPossiblePoints;
    }



    /**
     * Share of cells that are not NONE, in integer arithmetic: 30 empty cells of 64 give 3000 / 64
     * = 46, so 54.
     */
    private double completenesPercentage(){
        int empty = 0;
        int total = 0;
        for(int y=0 ; y<rowCount ; y++){
            for(int x=0 ; x<colCount ; x++){
                if(maze[y][x] == BlockType.NONE){
                    empty++;
                }
                total++;
            }
        }


        return 100 - (empty * 100 / total);
    }



}
