/*
 * Runs the maze game screen. onCreate turns swipes on the maze view into moves, then either
 * replays the maze text saved in preferences or generates a new maze of the stored size. startMaze
 * reads the other settings again for each maze: path display, blind radius, and a step cap and a
 * timeout that both scale with the main path's length. The view reports moves through onStep and
 * completion through onFinished. Solving, reaching the cap and the timeout all go through endMaze,
 * which stops play, shows a message and then starts the next maze. onPause writes the maze as text
 * for the next onCreate.
 */
package uk.co.renvavex.mazecreator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The game: plays one maze at a time with the settings that SettingsActivity wrote, read when each
 * maze starts.
 */
public class MainActivity extends AppCompatActivity implements MazeListener {
    MazeLayout mazeLayout;
    MessageLayout messageLayout;
    TextView messageTv;
    SharedPreferences prefs;
    MediaPlayer mediaPlayer;
    GestureDetector gestureDetector;
    /**
     * Bound to the main looper, so timeUp runs on the UI thread, the same thread that delivers
     * swipes and onStep.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The maze in play as generated, without the player's marks.
     */
    Maze maze;
    /**
     * False from endMaze until the next startMaze ends. While it is false, swipes are dropped.
     */
    boolean playing;
    /**
     * maxSteps stays Integer.MAX_VALUE when no step limit is set, so steps never reaches it.
     */
    int steps, maxSteps;

    /**
     * startMaze posts this at most once per maze, and startMaze, endMaze and onDestroy remove it,
     * so a timeout from an earlier maze cannot end the current one.
     */
    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            endMaze(R.string.out_of_time_message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mazeLayout = findViewById(R.id.mazeLayout);
        messageLayout = findViewById(R.id.messageLayout);
        messageTv = findViewById(R.id.messageTv);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "Krungthep.ttf");
        messageTv.setTypeface(typeface);
        ((Button) findViewById(R.id.settingsButton)).setTypeface(typeface);

        prefs = getSharedPreferences(getString(R.string.prefs_key), MODE_PRIVATE);

        mazeLayout.setListener(this);
        gestureDetector = new GestureDetector(this, new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                if (playing) {
                    mazeLayout.moveCurrentPosition(direction);
                }
                return true;
            }
        });
        mazeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Always true, so the rest of the gesture after the first touch comes here too.
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        // A maze kept when the screen was left is played again from its start.
        String storedMaze = prefs.getString(getString(R.string.maze_key), null);
        if (storedMaze == null) {
            newMaze();
        } else {
            // The saved text joins rows with ':', so the number of pieces is the row count: four
            // colons give 5.
            startMaze(new MazeGenerator().getMaze(storedMaze, storedMaze.split(":").length));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // maze was already set by startMaze in onCreate, so it is not null here.
        prefs.edit().putString(getString(R.string.maze_key),
                new MazeGenerator().getMazeParsed(maze.getMaze())).apply();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeUp);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    public void onSettingsClick(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void newMaze() {
        // Columns come first, then rows. Both fall back to 5 when settings never wrote them.
        startMaze(new MazeGenerator().getMaze(prefs.getInt(getString(R.string.columns_key), 5),
                prefs.getInt(getString(R.string.rows_key), 5)));
    }

    private void startMaze(Maze maze) {
        this.maze = maze;
        steps = 0;
        mazeLayout.setShowPath(prefs.getBoolean(getString(R.string.show_path_key), true));
        mazeLayout.setBlind(prefs.getBoolean(getString(R.string.blind_maze_key), false),
                prefs.getInt(getString(R.string.blind_maze_value_key), 5));

        // A grid with 3 MAIN_PATH cells gives 4, and both limits below scale with it.
        int moves = maze.getMainPathMoves();
        maxSteps = Integer.MAX_VALUE;
        if (prefs.getBoolean(getString(R.string.steps_limit_key), false)) {
            // The cast truncates: 5 moves at the default factor of 1.5 give 7.5, so the cap is 7.
            maxSteps = (int) (moves * prefs.getFloat(getString(R.string.steps_limit_value_key), 1.5f));
        }
        // Clears the previous maze's timer even when the time limit has since been turned off.
        handler.removeCallbacks(timeUp);
        if (prefs.getBoolean(getString(R.string.time_limit_key), false)) {
            // Moves times seconds per move, in milliseconds: 4 moves at the default 3 seconds give
            // 12000 ms. The 1000L makes the product a long.
            handler.postDelayed(timeUp, moves * prefs.getInt(getString(R.string.time_limit_value_key), 3) * 1000L);
        }

        mazeLayout.setMaze(maze.getMaze(), false);
        // Set last, so no swipe is taken before the view holds the maze and the limits are in
        // place.
        playing = true;
    }

    /**
     * Pauses the maze, shows the message over it and then starts a new maze.
     */
    private void endMaze(int messageId) {
        playing = false;
        handler.removeCallbacks(timeUp);
        mazeLayout.setPaused(true);
        messageLayout.showMessageLayout(new Runnable() {
            @Override
            public void run() {
                // Called off the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the size settings again, so a size changed in settings applies
                        // from here.
                        newMaze();
                    }
                });
            }
        }, messageTv, getString(messageId));
    }

    @Override
    public void onFinished() {
        endMaze(R.string.solved_message);
    }

    @Override
    public void onStep() {
        steps++;
        if (prefs.getBoolean(getString(R.string.play_sounds_key), true)) {
            // Made on the first sounded step and then reused. With sounds off it stays null.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(this, R.raw.tap_2);
            }
            mediaPlayer.start();
        }
        // The step that reaches the cap ends play: with 4 moves and a factor of 1.0 the cap is 4,
        // even if END is not yet reached.
        if (steps >= maxSteps) {
            endMaze(R.string.out_of_steps_message);
        }
    }
}
