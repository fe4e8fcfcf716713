/*
 * Robolectric tests of SettingsActivity. They cover restoring stored choices into its spinners and
 * checkboxes, writing each change to the preferences MainActivity reads, the toasts it shows, and
 * the link button with its tap sound. registerTap is shared with MainActivityTest so both
 * activities get a player for the tap sound. open idles the main looper after setup, so the writes
 * made while choices are restored have happened before any check.
 */
package uk.co.renvavex.mazecreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getString(R.string.prefs_key), Context.MODE_PRIVATE);
        registerTap(context);
    }

    /** Robolectric gives no MediaPlayer for media it has not been told of. */
    static void registerTap(Context context) {
        // The raw resource's URI, registered with an 80 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + context.getPackageName() + "/" + R.raw.tap_2), new ShadowMediaPlayer.MediaInfo(80, 0));
    }

    private SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String key(int id) {
        return context.getString(id);
    }

    @Test
    public void restoresAndWritesEveryChoice() {
        // play_sounds_key is left unset, so its checkbox should show the default, checked.
        prefs.edit().putInt(key(R.string.maze_size_key), 2).putInt(key(R.string.blind_maze_index_key), 1)
                .putBoolean(key(R.string.show_path_key), false).putBoolean(key(R.string.time_limit_key), true)
                .commit();
        SettingsActivity activity = open();

        assertNotNull(activity.getSupportActionBar());
        assertEquals(2, activity.mazeSizeSpinner.getSelectedItemPosition());
        assertEquals(1, activity.blindMazeSpinner.getSelectedItemPosition());
        assertFalse(activity.showPathCheckbox.isChecked());
        assertTrue(activity.timeRestrictedCheckbox.isChecked());
        assertTrue(activity.playSoundsCheckbox.isChecked());
        // The restored size is written back for the game, without the warning.
        assertEquals(20, prefs.getInt(key(R.string.columns_key), 0));
        assertNull(ShadowToast.getLatestToast());

        activity.mazeSizeSpinner.setSelection(3);
        activity.blindMazeSpinner.setSelection(2);
        activity.mazeStepsSpinner.setSelection(1);
        activity.mazeTimeSpinner.setSelection(2);
        // Delivers the four selections queued above.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getInt(key(R.string.maze_size_key), 0));
        assertEquals(40, prefs.getInt(key(R.string.columns_key), 0));
        assertEquals(40, prefs.getInt(key(R.string.rows_key), 0));
        // Blind index 2 writes 1, steps index 1 writes the factor 1.2, and time index 2 writes 1
        // second per move.
        assertEquals(1, prefs.getInt(key(R.string.blind_maze_value_key), 0));
        assertEquals(1.2f, prefs.getFloat(key(R.string.steps_limit_value_key), 0), 0);
        assertEquals(1, prefs.getInt(key(R.string.time_limit_value_key), 0));
        // The warning appears for size 40 but not for the restored size 20.
        assertEquals(key(R.string.too_big_warning), ShadowToast.getTextOfLatestToast());

        // Parallel arrays: each checkbox is paired with its preference key at the same index.
        int[] boxes = {R.id.showPathCheckbox, R.id.blindMazeCheckbox, R.id.stepsRestrictedCheckbox,
                R.id.timeRestrictedCheckbox, R.id.playSoundsCheckbox};
        int[] keys = {R.string.show_path_key, R.string.blind_maze_key, R.string.steps_limit_key,
                R.string.time_limit_key, R.string.play_sounds_key};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = activity.findViewById(boxes[i]);
            box.performClick();
            // The default is the opposite of the box's state, so a key that was never written
            // fails the check.
            assertEquals(box.isChecked(), prefs.getBoolean(key(keys[i]), !box.isChecked()));
        }

        // Leaving shows a toast and finishes the screen.
        activity.onBackPressed();
        assertEquals(key(R.string.config_application_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadOpensTheStoreLinkAndTapsOnlyWithSounds() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.removeAddsButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(key(R.string.free_adds_app_link), intent.getDataString());
        assertTrue(activity.mediaPlayer.isPlaying());

        // Turns sounds off, since the box starts checked. Clearing the player lets the test see
        // whether a new one is made.
        activity.playSoundsCheckbox.performClick();
        activity.mediaPlayer = null;
        activity.findViewById(R.id.removeAddsButton).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.mediaPlayer);
    }
}
