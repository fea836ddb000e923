/*
 * Checks parts that run outside MainActivity: two fragments, each hosted in a plain
 * FragmentActivity, and two AsyncTasks whose results are awaited on the test thread.
 */
package com.fentevio.koojast;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    private static FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the add at once, so the fragment's view exists when show returns;
        // android.R.id.content is the window's content frame.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void quickContactFragmentShowsFourIconTabs() {
        QuickContactFragment fragment = new QuickContactFragment();
        show(fragment);
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) ((LinearLayout) fragment.getView()).getChildAt(0);
        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        // One tab per adapter page; icon tabs are ImageButtons, checked by the resource their
        // drawable was loaded from.
        assertEquals(4, tabs.getChildCount());
        assertEquals(R.drawable.ic_launcher_gplus, shadowOf(((ImageButton) tabs.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_launcher_chrome, shadowOf(((ImageButton) tabs.getChildAt(3)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cardFragmentShowsItsPositionFromOne() {
        SuperAwesomeCardFragment card = new SuperAwesomeCardFragment();
        Bundle args = new Bundle();
        // The position argument counts from 0 and the card prints it plus one, so 2 becomes "CARD
        // 3".
        args.putInt("position", 2);
        card.setArguments(args);
        show(card);
        TextView text = (TextView) ((android.view.ViewGroup) card.getView()).getChildAt(0);
        assertEquals("CARD 3", text.getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void adAndPurchaseStateTasksAnswerUnpaid() throws Exception {
        String[] params = {"YOUR_APP_ID", "key"};
        // get waits at most 5 seconds for the background result and throws TimeoutException if it
        // never arrives; for these parameters the asset task must give null and the check task
        // false.
        assertNull(new AssetLoadTask(RuntimeEnvironment.getApplication()).execute((Object[]) params).get(5, TimeUnit.SECONDS));
        assertEquals(Boolean.FALSE, new DatabaseCheckTask(RuntimeEnvironment.getApplication()).execute((Object[]) params).get(5, TimeUnit.SECONDS));
    }
}
