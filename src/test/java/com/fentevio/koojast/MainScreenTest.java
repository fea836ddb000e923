/*
 * Robolectric tests of MainActivity's screen and first run: tab strip, terms dialog, colour
 * swatch, settings boxes, upgrade and guide pages, and the database import, checked through the
 * shared preferences and the static ReporterDatabase.database handle. Each test starts with that
 * handle cleared and cancels leftover SuperToasts when done.
 */
package com.fentevio.koojast;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The same preferences file the app writes, read directly to see what it stored.
     */
    private final SharedPreferences prefs = Fixtures.prefs();

    @Before
    public void setUp() {
        Fixtures.freshDatabase();
    }

    @After
    public void closeToasts() {
        ir.github.mylib.mytoast.SuperToast.cancelAllSuperToasts();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Jumps the pager to the page without animation, idles the main looper so the pager's fragment
     * work runs, and returns the view of the first added fragment of the wanted class, or throws
     * AssertionError if there is none.
     */
    private static View page(MainActivity activity, int item, Class<?> fragment) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(item, false);
        ShadowLooper.idleMainLooper();
        for (android.support.v4.app.Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(shown)) {
                return shown.getView();
            }
        }
        throw new AssertionError("no page " + fragment);
    }

    @Test
    public void showsThreeTabsOverThePager() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        // Titles in page order; page() below opens 1 for the upgrade page and 2 for the guide.
        assertEquals("تنظیمات", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("ارتقا", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("راهنمایی", ((TextView) tabs.getChildAt(2)).getText().toString());
        // With nothing saved under "currentColor" the indicator has this colour.
        assertEquals(0xff3f9fe0, strip.getIndicatorColor());
        assertTrue(activity.getActionBar().isShowing());
    }

    @Test
    public void firstRunWritesDefaultsImportsOnceAndKeepsChangedSettings() throws Exception {
        // Returns once "firstrun" is 1, which is written only after the import has committed.
        Fixtures.firstRun();
        assertEquals(1, prefs.getInt("firstrun", 0));
        // Defaults written by the first run, in the 22-for-on and 11-for-off form the settings
        // page reads.
        assertEquals(22, prefs.getInt("app_enable", 0));
        assertEquals(11, prefs.getInt("notification", 0));
        Cursor row = ReporterDatabase.database.rawQuery(
                "SELECT state, city FROM tbl_infnumber_t WHERE number = ?", new String[]{"+98912"});
        assertTrue(row.moveToFirst());
        assertEquals(string(R.string.hamrah_aval), row.getString(0));
        assertEquals("تهران", row.getString(1));
        // Kept to show that a second start adds no rows.
        long rows = rowCount();

        // A changed setting has to survive a second start, which must not write the defaults
        // again.
        prefs.edit().putInt("makancallinput", 11).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Gives any background work from the second start time to finish before the checks.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(11, prefs.getInt("makancallinput", 0));
        assertEquals(rows, rowCount());
    }

    @Test
    public void importSkipsARowThatFailsAndCommitsTheRest() throws Exception {
        // A database made beforehand with a row for +98935, so an imported row for +98935 would
        // break the UNIQUE constraint.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("Reporter", 0, null);
        db.execSQL("CREATE TABLE tbl_infnumber_t (number TEXT UNIQUE, state TEXT, city TEXT);");
        db.execSQL("INSERT INTO tbl_infnumber_t VALUES (?, ?, ?);", new Object[]{"+98935", "old", ""});
        db.close();
        Fixtures.firstRun();
        assertEquals(1, prefs.getInt("firstrun", 0));
        // 34 rows, and +98935 still reads "old": only the clashing insert was skipped, and the
        // rest were committed.
        assertEquals(34, rowCount());
        Cursor row = ReporterDatabase.database.rawQuery(
                "SELECT state FROM tbl_infnumber_t WHERE number = ?", new String[]{"+98935"});
        assertTrue(row.moveToFirst());
        assertEquals("old", row.getString(0));
    }

    @Test
    public void importRunsEachLineOnceWhenAReadEndsInsideALine() throws Exception {
        // 2000 lines of 21 bytes with Windows line ends: the first 40 KB read ends inside line 1950,
        // and its last newline follows a carriage return, not a quote.
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            // Every line is 21 bytes, e.g. 's','c','+98100000' then CR LF; 40960 / 21 is about
            // 1950.5, so the first read stops halfway through the line for +98101950.
            lines.append("'s','c','+98").append(100000 + i).append("'\r\n");
        }
        // The zip's assets/ entry is served as an asset file by an AssetManager built over the
        // zip.
        File apk = File.createTempFile("import", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/callocinbilling.sql.1"));
            out.write(lines.toString().getBytes(StandardCharsets.UTF_8));
        }
        // With "firstrun" already 1 the activity's start skips its own import, leaving the direct
        // run below as the only writer.
        prefs.edit().putInt("firstrun", 1).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The task reads through activity.assets, replaced here by a manager built over the temp
        // zip.
        activity.assets = new AssetManager();
        activity.assets.addAssetPath(apk.getPath());
        // Runs on the test thread, so every row is written when it returns.
        new DatabaseImportTask(activity).run();
        assertEquals(2000, rowCount());
        // The line split across the two reads has to be inserted exactly once.
        assertEquals(1, DatabaseUtils.queryNumEntries(ReporterDatabase.database, "tbl_infnumber_t", "number = ?", new String[]{"+98101950"}));
    }

    private static long rowCount() {
        return DatabaseUtils.queryNumEntries(ReporterDatabase.database, "tbl_infnumber_t");
    }

    @Test
    public void termsAcceptedAreNotAskedAgain() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, prefs.getInt("e123", 0));

        // reset forgets the first dialog, so null below means the second start showed none.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void termsDeclinedCloseTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Declining writes nothing, so "e123" stays 0.
        assertEquals(0, prefs.getInt("e123", 0));
    }

    @Test
    public void colourSwatchSavesTheThemeAndKeepsItAcrossRestore() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The swatch is found by its tag, its colour as a hex string; the saved colour is that
        // value with full alpha.
        controller.get().getWindow().getDecorView().findViewWithTag("#c74b46").performClick();
        assertEquals(0xffc74b46, prefs.getInt("currentColor", 0));
        assertEquals(7, prefs.getInt("rangeaddress", 0));
        assertTrue(Fixtures.toastTexts().contains(string(R.string.savecolored)));

        // recreate() makes a new activity, whose strip colour can only come from the saved
        // preference.
        controller.recreate();
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) controller.get().findViewById(R.id.tabs);
        assertEquals(0xffc74b46, strip.getIndicatorColor());
    }

    @Test
    public void settingsCheckBoxWritesOnAndOff() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings page is built at start, so its boxes can be found from the activity.
        CheckBox incoming = (CheckBox) activity.findViewById(R.id.ch1);
        CheckBox notification = (CheckBox) activity.findViewById(R.id.ch4);
        // Incoming starts at 22 and notification does not.
        assertTrue(incoming.isChecked());
        assertFalse(notification.isChecked());

        // Each click turns the stored value over: 22 to 11 here, then 11 to 22 for notification.
        incoming.performClick();
        assertEquals(11, prefs.getInt("makancallinput", 0));
        assertTrue(Fixtures.toastTexts().contains(string(R.string.st7)));
        notification.performClick();
        assertEquals(22, prefs.getInt("notification", 0));
    }

    @Test
    public void upgradeTabStartsThePurchaseAndLeavesTheAppUnbought() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View upgrade = page(activity, 1, frag_inbilling.class);
        upgrade.findViewById(R.id.bthhh).performClick();
        // The purchase ends in this toast, and "boyedapp" is never written.
        assertEquals("Billing is not available: nothing was bought", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getInt("boyedapp", 0));
    }

    @Test
    public void guideTabShowsHowToUseTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View guide = page(activity, 2, frag_guide.class);
        // The guide layout's first child holds the text.
        TextView text = (TextView) ((android.view.ViewGroup) guide).getChildAt(0);
        assertEquals(string(R.string.guide_text), text.getText().toString());
    }
}
