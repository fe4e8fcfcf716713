/*
 * Turns a fling gesture into one of four screen directions and passes it to onSwipe, which callers
 * override to react. onFling takes the start and end touch points. getAngle turns that movement
 * into degrees counter-clockwise from the positive x axis, with screen y flipped so that up is 90.
 * Direction.get then sorts the angle into quarters centred on each axis.
 */
package uk.co.renvavex.mazecreator;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public enum Direction {
        up,
        down,
        left,
        right;

        /**
         * Ranges are half-open, so exactly 45 is up, and anything from 135 up to 225 falls through
         * to left.
         */
        public static Direction get(double angle) {
            if (inRange(angle, 45f, 135f)) {
                return up;
            } else if (inRange(angle, 0f, 45f) || inRange(angle, 315, 360f)) {
                return right;
            } else if (inRange(angle, 225f, 315f)) {
                return down;
            } else {
                return left;
            }
        }

        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }

    @Override
    public boolean onFling(MotionEvent startingEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        float x1 = startingEvent.getX();
        float y1 = startingEvent.getY();
        float x2 = endEvent.getX();
        float y2 = endEvent.getY();

        Direction direction = getDirection(x1,y1,x2,y2);
        return onSwipe(direction);
    }

    public Direction getDirection(float x1, float y1, float x2, float y2) {
        double angle = getAngle(x1, y1, x2, y2);
        return Direction.get(angle);
    }

    public double getAngle(float x1, float y1, float x2, float y2) {

        // Screen y grows downward, hence y1-y2. atan2 gives -180..180 degrees, and the two added
        // 180s plus mod 360 map it to 0..360; straight up gives 90+360=450, and 450%360=90.
        double rad = Math.atan2(y1-y2,x2-x1) + Math.PI;
        return (rad*180/Math.PI + 180)%360;
    }

    //this is the method the user of the class will implement to know if a swipe has been detected in a certain direction.

    public boolean onSwipe(Direction direction){
        return false;
    }
}
