/*
 * Robolectric tests that drive MainActivity through real touch events on its maze view and then
 * check steps, limits, drawing, sound and the saved maze. Each test writes its settings to
 * preferences before building the activity, because startMaze reads them when the maze starts.
 * startWithSmallMaze stores a fixed 5x5 maze so the layout is known in advance. swipe feeds one
 * gesture into the view, and awaitNextMaze runs the main looper until the activity holds a new
 * Maze. route, from MazeGeneratorTest, supplies the swipes that solve a generated maze.
 */
package uk.co.renvavex.mazecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.renvavex.mazecreator.OnSwipeListener.Direction.down;
import static uk.co.renvavex.mazecreator.OnSwipeListener.Direction.left;
import static uk.co.renvavex.mazecreator.OnSwipeListener.Direction.right;
import static uk.co.renvavex.mazecreator.OnSwipeListener.Direction.up;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /** 5x5: BEGINNING, three MAIN_PATH cells and END across the middle row, a SECONDARY_PATH cell below the first. */
    private static final String SMALL_MAZE = "6,6,6,6,6:6,6,6,6,6:4,1,1,1,5:6,2,6,6,6:6,6,6,6,6";

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The same preferences file that the activity opens, so values committed here are the ones
        // it reads.
        prefs = context.getSharedPreferences(context.getString(R.string.prefs_key), Context.MODE_PRIVATE);
        // Without this, MediaPlayer.create would give the activity no player for its tap sound.
        SettingsActivityTest.registerTap(context);
    }

    private MainActivity startWithSmallMaze() {
        // commit writes synchronously, so onCreate finds this maze and takes the stored-maze
        // branch.
        prefs.edit().putString(context.getString(R.string.maze_key), SMALL_MAZE).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A fling across the maze, as a finger makes it. */
    private static void swipe(MainActivity activity, OnSwipeListener.Direction direction) {
        // The fling starts at the view's centre and moves 100 px along one axis: right gives dx
        // 100 and dy 0, up gives dx 0 and dy -100.
        float x = activity.mazeLayout.getWidth() / 2f;
        float y = activity.mazeLayout.getHeight() / 2f;
        float dx = direction == right ? 100 : direction == left ? -100 : 0;
        float dy = direction == down ? 100 : direction == up ? -100 : 0;
        long time = SystemClock.uptimeMillis();
        // All three events share one down time, so the detector reads them as a single gesture
        // lasting 20 ms.
        activity.mazeLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.mazeLayout.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        activity.mazeLayout.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Waits for the message sequence to end and a new maze to start; returns the message shown. */
    private static String awaitNextMaze(MainActivity activity) throws InterruptedException {
        // Compared by identity below, because each startMaze call stores a newly built Maze.
        Maze ended = activity.maze;
        // Robolectric runs the fade to its end, which clears the text, within one idle.
        final StringBuilder shown = new StringBuilder();
        activity.messageTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Appends every text change. The final clear adds nothing, so only the message
                // stays in the buffer.
                shown.append(text);
            }
        });
        // Up to 300 rounds of 50 ms, about 15 s. The real sleep lets the message's off-thread
        // callback run, and idle then runs the newMaze it posts.
        for (int i = 0; i < 300 && activity.maze == ended; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals("no new maze", ended, activity.maze);
        return shown.toString();
    }

    @Test
    public void playsToTheEndThenStartsANewMazeOfTheSettingsSize() throws InterruptedException {
        // Sizes are set before the build. With no maze stored, onCreate generates a 10x10 maze.
        prefs.edit().putInt(context.getString(R.string.columns_key), 10)
                .putInt(context.getString(R.string.rows_key), 10).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BlockType[][] grid = activity.maze.getMaze();
        assertEquals(10, grid.length);

        for (OnSwipeListener.Direction direction : MazeGeneratorTest.route(grid)) {
            swipe(activity, direction);
        }
        // Expects every swipe except the last, the one onto END, to be counted.
        assertEquals(MazeGeneratorTest.route(grid).size() - 1, activity.steps);
        // Sounds are on by default, so the first step creates the player.
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(context.getString(R.string.solved_message), awaitNextMaze(activity));
        // Index 0's length is the column count, so the new maze also uses the settings size.
        assertEquals(10, activity.maze.getMaze()[0].length);
        assertTrue(activity.playing);
    }

    @Test
    public void stepsLimitFailsTheMazeAfterOneWrongStep() throws InterruptedException {
        // A factor of 1.0 on the fixture's 4 moves gives a cap of exactly 4.
        prefs.edit().putBoolean(context.getString(R.string.steps_limit_key), true)
                .putFloat(context.getString(R.string.steps_limit_value_key), 1.0f).commit();
        MainActivity activity = startWithSmallMaze();

        // The cell above BEGINNING is none of the fixture's open cells.
        swipe(activity, up);
        assertEquals("a wall", 0, activity.steps);
        // Down the side branch and back: the limit, the path's 4 moves, is used up before END.
        swipe(activity, right);
        swipe(activity, down);
        swipe(activity, up);
        swipe(activity, right);
        assertEquals(4, activity.steps);
        // The fourth step already ended play, so these swipes are dropped.
        swipe(activity, right);
        swipe(activity, right);
        assertEquals(4, activity.steps);
        assertEquals(context.getString(R.string.out_of_steps_message), awaitNextMaze(activity));
    }

    @Test
    public void timeLimitFailsTheMazeWhenTimeRunsOut() throws InterruptedException {
        // One second for each of the fixture's 4 moves puts the timeout 4000 ms after start.
        prefs.edit().putBoolean(context.getString(R.string.time_limit_key), true)
                .putInt(context.getString(R.string.time_limit_value_key), 1).commit();
        MainActivity activity = startWithSmallMaze();

        // Four moves at one second each, from a start that setup itself moves the clock past.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        assertTrue(activity.playing);
        // This brings the total to 4200 ms, past the deadline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(context.getString(R.string.out_of_time_message), awaitNextMaze(activity));
    }

    @Test
    public void drawsAndSoundsAsTheSettingsSay() {
        // Path display off, blind radius 1, sounds off.
        prefs.edit().putBoolean(context.getString(R.string.show_path_key), false).putBoolean(context.getString(R.string.blind_maze_key), true)
                .putInt(context.getString(R.string.blind_maze_value_key), 1)
                .putBoolean(context.getString(R.string.play_sounds_key), false).commit();
        MainActivity activity = startWithSmallMaze();
        // Onto the first MAIN_PATH cell and back, leaving the cursor on BEGINNING at column 0, row
        // 2.
        swipe(activity, right);
        swipe(activity, left);

        Bitmap bitmap = Bitmap.createBitmap(activity.mazeLayout.getWidth(), activity.mazeLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        activity.mazeLayout.draw(new Canvas(bitmap));
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
        // Five columns: a 500 px view gives 100 px cells, so the pixels checked are the centres
        // (150, 250) and (250, 250).
        int cell = bitmap.getWidth() / 5;
        // The walked cell beside the cursor is plain white without the path, and a cell two away is hidden.
        assertEquals(context.getColor(R.color.colorWhite), bitmap.getPixel(cell * 3 / 2, cell * 5 / 2));
        assertEquals(0, bitmap.getPixel(cell * 5 / 2, cell * 5 / 2));
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void theMazeInPlayComesBackWhenTheScreenIsCreatedAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MazeGenerator generator = new MazeGenerator();
        String played = generator.getMazeParsed(controller.get().maze.getMaze());
        // One swipe puts the player's mark on the maze before pausing. The string above was taken
        // earlier.
        swipe(controller.get(), MazeGeneratorTest.route(controller.get().maze.getMaze()).get(0));
        // pause runs onPause, which stores the maze text that the next build reads.
        controller.pause().stop().destroy();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(played, generator.getMazeParsed(activity.maze.getMaze()));
        // The new view holds the saved grid, without the step taken before the pause.
        assertEquals(played, generator.getMazeParsed(activity.mazeLayout.getMaze()));
    }
}
