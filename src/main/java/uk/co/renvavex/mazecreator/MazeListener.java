/*
 * Callbacks MazeLayout fires after each player step and on reaching END.
 */
package uk.co.renvavex.mazecreator;

public interface MazeListener {
    void onFinished();
    void onStep();
}
