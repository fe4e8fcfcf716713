/*
 * Settings screen that shows the saved maze options and writes each change straight to a private
 * SharedPreferences file. onCreate styles the labels and restores every spinner and checkbox from
 * the stored values. Only after that does it attach the listeners, so the restored check states
 * are not written back. Each spinner saves its selected index, used to restore the selection, and
 * also a derived value under a separate key. Tap sounds reuse one MediaPlayer that is created on
 * first use and released in onDestroy.
 */
package uk.co.renvavex.mazecreator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Spinner selections are stored as indices; their listeners also turn each index into the
     * matching derived value.
     */
    Spinner mazeSizeSpinner, blindMazeSpinner, mazeStepsSpinner, mazeTimeSpinner;
    CheckBox showPathCheckbox, blindMazeCheckbox, stepsRestrictedCheckbox, timeRestrictedCheckbox, playSoundsCheckbox;
    SharedPreferences prefs;
    /**
     * Null until the first tap sound; afterwards it is reused for every tap.
     */
    MediaPlayer mediaPlayer;
    /**
     * Only the first mazeSizeSpinner callback skips the size warning; it is cleared there and
     * never set back.
     */
    boolean firstCreation=true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Find needed views
        mazeSizeSpinner = findViewById(R.id.mazeSizeSpinner);
        blindMazeSpinner = findViewById(R.id.blindMazeSpinner);
        mazeStepsSpinner = findViewById(R.id.mazeStepsSpinner);
        mazeTimeSpinner = findViewById(R.id.mazeTimeSpinner);
        showPathCheckbox = findViewById(R.id.showPathCheckbox);
        blindMazeCheckbox = findViewById(R.id.blindMazeCheckbox);
        stepsRestrictedCheckbox = findViewById(R.id.stepsRestrictedCheckbox);
        timeRestrictedCheckbox = findViewById(R.id.timeRestrictedCheckbox);
        playSoundsCheckbox = findViewById(R.id.playSoundsCheckbox);

        // Change all font typefaces
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Krungthep.ttf");
        TextView textViewTemp;
        textViewTemp = findViewById(R.id.mazeSizeTv);
        textViewTemp.setTypeface(typeface);

        textViewTemp = findViewById(R.id.mazeStepsConstraintsTv);
        textViewTemp.setTypeface(typeface);
        stepsRestrictedCheckbox.setTypeface(typeface);

        textViewTemp = findViewById(R.id.mazeTimeConstraintsTv);
        textViewTemp.setTypeface(typeface);
        timeRestrictedCheckbox.setTypeface(typeface);
        playSoundsCheckbox.setTypeface(typeface);

        textViewTemp = findViewById(R.id.blindMazeConstraintsTv);
        textViewTemp.setTypeface(typeface);
        blindMazeCheckbox.setTypeface(typeface);

        textViewTemp = findViewById(R.id.extraOptionsTv);
        textViewTemp.setTypeface(typeface);
        showPathCheckbox.setTypeface(typeface);

        Button buttonTemp = findViewById(R.id.removeAddsButton);
        buttonTemp.setTypeface(typeface);

        textViewTemp = findViewById(R.id.settingsTitleTv);
        textViewTemp.setTypeface(typeface);

        // If full free version, remove ad section
        if (!getResources().getBoolean(R.bool.ads_enabled)) {
            findViewById(R.id.removeAddsLayout).setVisibility(View.GONE);
        }

        // Get preferences, create a preferences file if needed
        prefs = getSharedPreferences(getString(R.string.prefs_key), MODE_PRIVATE);

        // A missing key falls back to index 0, the first option of each spinner; these calls come
        // before the listeners are attached.
        mazeSizeSpinner.setSelection(prefs.getInt(getString(R.string.maze_size_key), 0));
        blindMazeSpinner.setSelection(prefs.getInt(getString(R.string.blind_maze_index_key), 0));
        mazeStepsSpinner.setSelection(prefs.getInt(getString(R.string.steps_limit_index_key), 0));
        mazeTimeSpinner.setSelection(prefs.getInt(getString(R.string.time_limit_index_key), 0));

        // Show path and sounds default to on, while the limits and blind mode default to off;
        // playTap uses the same true default for sounds, so the checkbox and playback agree when
        // the key is absent.
        showPathCheckbox.setChecked(prefs.getBoolean(getString(R.string.show_path_key), true));
        blindMazeCheckbox.setChecked(prefs.getBoolean(getString(R.string.blind_maze_key), false));
        stepsRestrictedCheckbox.setChecked(prefs.getBoolean(getString(R.string.steps_limit_key), false));
        timeRestrictedCheckbox.setChecked(prefs.getBoolean(getString(R.string.time_limit_key), false));
        playSoundsCheckbox.setChecked(prefs.getBoolean(getString(R.string.play_sounds_key), true));

        // Establish onclick and onselected listeners
        showPathCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a toggle is saved without blocking the UI.
                prefs.edit().putBoolean(getString(R.string.show_path_key), isChecked).apply();
            }
        });
        blindMazeCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.edit().putBoolean(getString(R.string.blind_maze_key), isChecked).apply();
            }
        });
        stepsRestrictedCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.edit().putBoolean(getString(R.string.steps_limit_key), isChecked).apply();
            }
        });
        timeRestrictedCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.edit().putBoolean(getString(R.string.time_limit_key), isChecked).apply();
            }
        });
        playSoundsCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefs.edit().putBoolean(getString(R.string.play_sounds_key), isChecked).apply();
            }
        });
        mazeSizeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The index is saved to restore the spinner, and columns and rows are saved as
                // equal sizes; index 2 gives a 20 by 20 maze. Each put uses its own edit and
                // apply, so the keys are committed one by one.
                prefs.edit().putInt(getString(R.string.maze_size_key), i).apply();
                switch (i) {
                    case 0:
                        prefs.edit().putInt(getString(R.string.columns_key), 5).apply();
                        prefs.edit().putInt(getString(R.string.rows_key), 5).apply();
                        break;
                    case 1:
                        prefs.edit().putInt(getString(R.string.columns_key), 10).apply();
                        prefs.edit().putInt(getString(R.string.rows_key), 10).apply();
                        break;
                    case 2:
                        prefs.edit().putInt(getString(R.string.columns_key), 20).apply();
                        prefs.edit().putInt(getString(R.string.rows_key), 20).apply();
                        break;
                    case 3:
                        prefs.edit().putInt(getString(R.string.columns_key), 40).apply();
                        prefs.edit().putInt(getString(R.string.rows_key), 40).apply();
                        break;
                    case 4:
                        prefs.edit().putInt(getString(R.string.columns_key), 60).apply();
                        prefs.edit().putInt(getString(R.string.rows_key), 60).apply();
                        break;
                    case 5:
                        prefs.edit().putInt(getString(R.string.columns_key), 80).apply();
                        prefs.edit().putInt(getString(R.string.rows_key), 80).apply();
                        break;
                    case 6:
                        prefs.edit().putInt(getString(R.string.columns_key), 100).apply();
                        prefs.edit().putInt(getString(R.string.rows_key), 100).apply();
                        break;
                    // An index outside 0..6 still stores the index but leaves the previous columns
                    // and rows untouched.
                    default:
                        break;
                }

                // If first creation don't show too big warning
                if (firstCreation) {
                    // Later selections, even of a small size, always show the warning toast.
                    firstCreation = false;
                } else {
                    // Show toast warning
                    Toast.makeText(SettingsActivity.this, getString(R.string.too_big_warning), Toast.LENGTH_LONG).show();
                }
            }

            // Nothing is written when the selection is cleared, so the last stored values stay in
            // place.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        blindMazeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Indices 0, 1 and 2 store 5, 3 and 1 under the value key; any other index stores
                // only the index.
                prefs.edit().putInt(getString(R.string.blind_maze_index_key), i).apply();
                switch (i) {
                    case 0:
                        prefs.edit().putInt(getString(R.string.blind_maze_value_key), 5).apply();
                        break;
                    case 1:
                        prefs.edit().putInt(getString(R.string.blind_maze_value_key), 3).apply();
                        break;
                    case 2:
                        prefs.edit().putInt(getString(R.string.blind_maze_value_key), 1).apply();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        mazeStepsSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored as a float multiplier: index 0 gives 1.5, index 1 gives 1.2 and index 2
                // gives 1.0.
                prefs.edit().putInt(getString(R.string.steps_limit_index_key), i).apply();
                switch (i) {
                    case 0:
                        prefs.edit().putFloat(getString(R.string.steps_limit_value_key), 1.5f).apply();
                        break;
                    case 1:
                        prefs.edit().putFloat(getString(R.string.steps_limit_value_key), 1.2f).apply();
                        break;
                    case 2:
                        prefs.edit().putFloat(getString(R.string.steps_limit_value_key), 1.0f).apply();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        mazeTimeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Indices 0, 1 and 2 map to 3, 2 and 1; unlike the steps limit, this value is
                // stored as an int.
                prefs.edit().putInt(getString(R.string.time_limit_index_key), i).apply();
                switch (i) {
                    case 0:
                        prefs.edit().putInt(getString(R.string.time_limit_value_key), 3).apply();
                        break;
                    case 1:
                        prefs.edit().putInt(getString(R.string.time_limit_value_key), 2).apply();
                        break;
                    case 2:
                        prefs.edit().putInt(getString(R.string.time_limit_value_key), 1).apply();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The toast is shown before the default back handling closes the screen.
        Toast.makeText(SettingsActivity.this, getString(R.string.config_application_warning), Toast.LENGTH_LONG).show();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // mediaPlayer is non-null only if playTap ran; release frees the player's resources.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Plays the tap sound, then opens the link from resources with ACTION_VIEW, so the system
     * picks an app that can handle the URI.
     */
    public void onDownloadClick(View view) {
        playTap();
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.free_adds_app_link))));
    }

    private void playTap() {
        // The sound preference is read on every tap, so toggling the checkbox takes effect at
        // once.
        if (prefs.getBoolean(getString(R.string.play_sounds_key), true)) {
            if (mediaPlayer == null) {
                // Created once and reused; calling start() again after playback has finished plays
                // the clip from the beginning.
                mediaPlayer = MediaPlayer.create(SettingsActivity.this, R.raw.tap_2);
            }
            mediaPlayer.start();
        }
    }
}
