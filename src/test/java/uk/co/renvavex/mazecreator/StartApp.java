/*
 * Draws the launched game's whole window into a bitmap the size of its decor view and prints the
 * view tree depth-first, one line per visible view. Each line shows the view's id name, text,
 * checked state or selected item where these apply, and maze views also print their grid row by
 * row.
 */
package uk.co.renvavex.mazecreator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (mvn test -Dtest=StartApp): opens the launcher, prints its
 * views and the maze, and saves what it shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        // Views that are not visible are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof Checkable) {
            line += ((Checkable) view).isChecked() ? " [x]" : " [ ]";
        }
        if (view instanceof Spinner) {
            line += " = " + ((Spinner) view).getSelectedItem();
        }
        System.out.println(line);
        if (view instanceof MazeLayout) {
            // Walls as #, start S, end E, cells walked *.
            for (BlockType[] row : ((MazeLayout) view).getMaze()) {
                StringBuilder cells = new StringBuilder(indent + "  ");
                for (BlockType cell : row) {
                    // Indexed by ordinal: ordinals 0 to 3 print as blanks, 4 to 7 as S, E, # and
                    // *, and a higher ordinal would throw StringIndexOutOfBoundsException.
                    cells.append("    SE#*".charAt(cell.ordinal()));
                }
                System.out.println(cells);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level down adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
