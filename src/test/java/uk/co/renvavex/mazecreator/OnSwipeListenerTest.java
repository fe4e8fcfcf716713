/*
 * Checks that getDirection picks the axis with the larger change: each case moves 50 along one
 * axis and 2 along the other.
 */
package uk.co.renvavex.mazecreator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OnSwipeListenerTest {

    @Test
    public void aFlingsPointsGiveItsDirection() {
        OnSwipeListener listener = new OnSwipeListener();
        // Screen y grows downward.
        assertEquals(OnSwipeListener.Direction.up, listener.getDirection(50, 50, 52, 0));
        assertEquals(OnSwipeListener.Direction.down, listener.getDirection(50, 50, 48, 100));
        assertEquals(OnSwipeListener.Direction.left, listener.getDirection(50, 50, 0, 52));
        assertEquals(OnSwipeListener.Direction.right, listener.getDirection(50, 50, 100, 48));
    }
}
