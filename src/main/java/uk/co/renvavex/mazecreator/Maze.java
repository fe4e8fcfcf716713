package uk.co.renvavex.mazecreator;

/**
 * A generated maze: its BlockType grid, indexed [row][column], as MazeGenerator built or read it.
 */
public class Maze {

    private BlockType[][] maze;

    public Maze(BlockType[][] maze) {
        this.maze = maze;
    }

    public BlockType[][] getMaze() {
        return maze;
    }

    /**
     * Moves from BEGINNING to END along the main path, which the generator keeps one cell wide:
     * one per MAIN_PATH cell, plus the move onto END.
     */
    public int getMainPathMoves() {
        int moves = 1;
        for (BlockType[] row : maze) {
            for (BlockType blockType : row) {
                if (blockType == BlockType.MAIN_PATH) {
                    moves++;
                }
            }
        }
        return moves;
    }
}
