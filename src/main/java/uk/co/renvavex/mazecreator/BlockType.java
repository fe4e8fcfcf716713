/*
 * Kinds of maze cell; their ordinals encode mazes as text strings.
 */
package uk.co.renvavex.mazecreator;

public enum BlockType{
    MAIN_PATH_UNDER_CONSTRUCTION,
    MAIN_PATH,
    SECONDARY_PATH,
    SECONDARY_PATH_UNDER_CONSTRUCTION,
    BEGINNING,
    END,
    NONE,
    USER_PATH
}
