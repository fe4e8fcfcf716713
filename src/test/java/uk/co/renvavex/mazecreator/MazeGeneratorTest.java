package uk.co.renvavex.mazecreator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;

public class MazeGeneratorTest {

    /** BEGINNING at column 0 of the middle row, END on the last column, half the cells used, a route between. */
    private static void assertPlayable(BlockType[][] grid) {
        int rows = grid.length;
        int cols = grid[0].length;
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

        boolean[][] seen = new boolean[rows][cols];
        Deque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[]{0, rows / 2});
        seen[rows / 2][0] = true;
        while (!queue.isEmpty()) {
            int[] cell = queue.poll();
            if (grid[cell[1]][cell[0]] == BlockType.END) {
                return;
            }
            int[][] moves = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            for (int[] move : moves) {
                int x = cell[0] + move[0];
                int y = cell[1] + move[1];
                if (x >= 0 && y >= 0 && x < cols && y < rows && !seen[y][x] && grid[y][x] != BlockType.NONE) {
                    seen[y][x] = true;
                    queue.add(new int[]{x, y});
                }
            }
        }
        throw new AssertionError("no open route from BEGINNING to END");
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
        BlockType[][] read = generator.getMaze(generator.getMazeParsed(grid), 20).getMaze();
        for (int y = 0; y < 20; y++) {
            assertArrayEquals(grid[y], read[y]);
        }
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void textWithTooFewRowsThrows() {
        new MazeGenerator().getMaze("6,4:5,6", 3);
    }

    @Test(expected = NumberFormatException.class)
    public void textWithANonNumberThrows() {
        new MazeGenerator().getMaze("6,x:5,6", 2);
    }
}
