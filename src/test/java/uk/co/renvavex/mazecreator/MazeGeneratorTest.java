/*
 * Checks MazeGenerator's grids and its text form. assertPlayable checks where BEGINNING and END
 * sit, how many cells are empty, and that a route joins them. route is a breadth-first search over
 * cells numbered row * cols + column. MainActivityTest also uses it to turn a maze into the swipes
 * that solve it. The text tests check a round trip and the exceptions thrown for bad input.
 */
package uk.co.renvavex.mazecreator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static uk.co.renvavex.mazecreator.OnSwipeListener.Direction.down;
import static uk.co.renvavex.mazecreator.OnSwipeListener.Direction.left;
import static uk.co.renvavex.mazecreator.OnSwipeListener.Direction.right;
import static uk.co.renvavex.mazecreator.OnSwipeListener.Direction.up;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class MazeGeneratorTest {

    /** BEGINNING at column 0 of the middle row, END on the last column, half the cells used, a route between. */
    private static void assertPlayable(BlockType[][] grid) {
        int rows = grid.length;
        int cols = grid[0].length;
        // Integer division: 5 rows put BEGINNING in row 2, and 100 rows put it in row 50.
        assertEquals(BlockType.BEGINNING, grid[rows / 2][0]);
        assertEquals(BlockType.END, grid[rows / 2][cols - 1]);
        int empty = 0;
        for (BlockType[] row : grid) {
            for (BlockType cell : row) {
                empty += cell == BlockType.NONE ? 1 : 0;
            }
        }
        // Half, with the generator's rounding: the empty share is truncated to a whole percent.
        assertTrue(empty * 100 / (rows * cols) <= 50);

        assertNotNull("no open route from BEGINNING to END", route(grid));
    }

    /**
     * The shortest route from BEGINNING to END over open cells, as swipes, or null.
     */
    static List<OnSwipeListener.Direction> route(BlockType[][] grid) {
        int rows = grid.length;
        int cols = grid[0].length;
        int start = rows / 2 * cols;
        // from holds each visited cell's predecessor and -1 for unvisited cells. Start points to
        // itself, which marks it visited and stops the walk back.
        int[] from = new int[rows * cols];
        Arrays.fill(from, -1);
        from[start] = start;
        Deque<Integer> queue = new ArrayDeque<>(List.of(start));
        while (!queue.isEmpty()) {
            int cell = queue.poll();
            int x = cell % cols;
            // END is checked when a cell is dequeued, and breadth-first order makes the first
            // route found a shortest one.
            if (grid[cell / cols][x] == BlockType.END) {
                LinkedList<OnSwipeListener.Direction> route = new LinkedList<>();
                for (; cell != start; cell = from[cell]) {
                    // The index difference gives the swipe: +1 right, -1 left, +cols down, -cols
                    // up.
                    int step = cell - from[cell];
                    route.addFirst(step == 1 ? right : step == -1 ? left : step > 0 ? down : up);
                }
                return route;
            }
            // The column checks stop sideways steps from wrapping to the next row: at x = cols -
            // 1, cell + 1 is replaced with -1. Rows out of range fail the bounds test below.
            for (int next : new int[]{x + 1 < cols ? cell + 1 : -1, x > 0 ? cell - 1 : -1, cell + cols, cell - cols}) {
                // Only NONE blocks the search; every other type is open.
                if (next >= 0 && next < rows * cols && from[next] < 0 && grid[next / cols][next % cols] != BlockType.NONE) {
                    from[next] = cell;
                    queue.add(next);
                }
            }
        }
        return null;
    }

    @Test
    public void generatesAPlayableMazeAcrossSegments() {
        assertPlayable(new MazeGenerator().getMaze(100, 100).getMaze());
    }

    // The last stretch after the 50-column segment used to retry for ever once walled off.
    @Test(timeout = 30000)
    public void everySixtyBySixtyMazeFinishes() {
        for (int i = 0; i < 40; i++) {
            assertPlayable(new MazeGenerator().getMaze(60, 60).getMaze());
        }
    }

    @Test
    public void textFormReadsBackToTheSameCells() {
        MazeGenerator generator = new MazeGenerator();
        assertEquals("6,4:5,6", generator.getMazeParsed(new BlockType[][]{
                {BlockType.NONE, BlockType.BEGINNING}, {BlockType.END, BlockType.NONE}}));

        BlockType[][] grid = generator.getMaze(20, 20).getMaze();
        // 20 is the row count of the text.
        BlockType[][] read = generator.getMaze(generator.getMazeParsed(grid), 20).getMaze();
        for (int y = 0; y < 20; y++) {
            assertArrayEquals(grid[y], read[y]);
        }
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void textWithTooFewRowsThrows() {
        // The text has 2 rows but 3 are asked for.
        new MazeGenerator().getMaze("6,4:5,6", 3);
    }

    @Test(expected = NumberFormatException.class)
    public void textWithANonNumberThrows() {
        new MazeGenerator().getMaze("6,x:5,6", 2);
    }
}
