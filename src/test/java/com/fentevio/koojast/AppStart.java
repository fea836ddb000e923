/*
 * Makes no assertions: it prints the tab titles and, when the terms dialog is up, its title and
 * button labels, so it reports what a start looks like rather than checking it.
 */
package com.fentevio.koojast;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: the manifest's launcher activity taken to resumed in Robolectric.
 * Prints what the screen shows and writes the window as a PNG. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // and laid out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The strip keeps its tab views in its first child; each is cast to TextView, which holds
        // for text-title tabs.
        LinearLayout tabs = (LinearLayout) ((PagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("tab: " + ((android.widget.TextView) tabs.getChildAt(i)).getText());
        }
        // Null when no AlertDialog was created during this run.
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        if (terms != null && terms.isShowing()) {
            System.out.println("dialog: " + org.robolectric.Shadows.shadowOf(terms).getTitle());
            System.out.println("buttons: " + terms.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + " | " + terms.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        }
        View root = activity.getWindow().getDecorView();
        // The image takes the laid-out size of the decor view; ARGB_8888 keeps transparency.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // A relative path, so the file lands in the target folder under the working directory.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
