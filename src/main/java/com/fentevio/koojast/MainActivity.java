/*
 * Builds the main screen: a tab strip bound to a paged view, an action bar tinted with a colour
 * saved in the "callocinbilling" preferences, and a terms dialog that cannot be dismissed, shown
 * while the "e123" value is 0. Picking a colour swatch saves it and maps it to a "rangeaddress"
 * setting. It then opens ReporterDatabase and sets up the import fields. On first run it writes
 * default settings and starts a DatabaseImportTask thread. The colour is reapplied when instance
 * state is restored.
 */
package com.fentevio.koojast;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;

import ir.github.mylib.mytoast.SuperToastCenter;
import ir.fensavex.farsi.TFace;

public class MainActivity extends FragmentActivity {

	int acceptedTerms;
	TFace persianFont;

	SharedPreferences prefs;
	int counter=0;

	final Handler mainHandler = new Handler();

	SQLiteDatabase database;
	DatabaseAdapter databaseAdapter;

	String insertPrefix;
	String insertSuffix;
	String dbFileName;
	AssetManager assets;

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;

	Session session;

	private MainPagerAdapter pagerAdapter;

	/**
	 * Holds the last layered background so the next call can fade from it; it stays null until the
	 * first call on API 11 or higher.
	 */
	private Drawable currentBackground = null;

	/**
	 * Same value as the first case in onColorClicked, so a user who never picks a colour starts
	 * from it, but the first-run rangeaddress default is 6, set in onCreate, not the 5 from that
	 * case.
	 */
	private int defaultColor = 0xff3f9fe0;

	/**
	 * Tints the tab indicator and builds a two-layer action-bar background: a flat colour under
	 * the actionbar_bottom drawable. The first call sets that background directly. Later calls
	 * cross-fade from the previous background.
	 */
	private void applyActionBarColor(int color) {

		
		tabStrip.setIndicatorColor(color);
		// Below API 11 only the tab indicator changes; everything after this test runs only on API
		// 11 and up, including the title toggle.
		if (android.os.Build.VERSION.SDK_INT >= 11 ){

		ColorDrawable actionBarBackground = new ColorDrawable(color);
		Drawable actionBarBackgroundBottom = getResources().getDrawable(R.drawable.actionbar_bottom);
		LayerDrawable actionBarBackgrounds = new LayerDrawable(new Drawable[] { actionBarBackground, actionBarBackgroundBottom });

		if (currentBackground == null) {

            // Before Android 4.2 the layered drawable is only given drawableCallback here and is
            // not handed to the action bar.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                actionBarBackgrounds.setCallback(drawableCallback);
			} else {
			    getActionBar().setBackgroundDrawable(actionBarBackgrounds);
            }

		} else {
			// Fades from the previous background to the new one over 200 ms; replacing
			// currentBackground afterwards makes the next call fade from this colour.
			TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { currentBackground, actionBarBackgrounds });
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                transitionDrawable.setCallback(drawableCallback);
			} else {
			    getActionBar().setBackgroundDrawable(transitionDrawable);
			}

			transitionDrawable.startTransition(200);

		}

		currentBackground = actionBarBackgrounds;

		// toggling the title forces the action bar to refresh its background
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
	}
	}

	private Handler uiHandler = new ThemeHandler(this);

	/**
	 * Field initialisers run at construction, before onCreate, so drawableCallback is already set
	 * when applyActionBarColor first uses it.
	 */
	private Drawable.Callback drawableCallback = new DrawableCallback(this);

	/**
	 * The swatch's tag must be a colour string Color.parseColor accepts, else it throws. For
	 * example, "#3f9fe0" parses to 0xff3f9fe0, which is applied, saved as currentColor and stores
	 * rangeaddress 5. Each commit writes synchronously before the toast appears.
	 */
	public void onColorClicked(final View view) {
		int color = Color.parseColor(view.getTag().toString());
		applyActionBarColor(color);
		prefs.edit().putInt("currentColor", color).commit();
		switch (color) {
		
		case 0xff3f9fe0:
			// blue
			prefs.edit().putInt("rangeaddress", 5).commit();

			break;
		case 0xff5161bc:
			prefs.edit().putInt("rangeaddress", 9).commit();

			break;
		case 0xff666666:
			// gray
			prefs.edit().putInt("rangeaddress", 4).commit();

			break;
      
		case 0xff96aa39:
			prefs.edit().putInt("rangeaddress", 6).commit();
			break;
      
		case 0xfff4842d:
			prefs.edit().putInt("rangeaddress", 8).commit();
			break;
			
		case 0xffc74b46:
			prefs.edit().putInt("rangeaddress", 7).commit();
			break;
		// Any other colour is still applied and saved but leaves rangeaddress unchanged.
		default:
			break;
		}

		SuperToastCenter centerToast = new SuperToastCenter(getApplicationContext());
		centerToast.setAnimations(SuperToastCenter.Animations.FLYIN);
		centerToast.setDuration(2000);
		centerToast.setBackground(SuperToastCenter.Background.GREEN);
		centerToast.setTextSize(20);
		centerToast.setText(getResources().getString(R.string.savecolored));
		centerToast.show();

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity_layout);
		// Loaded first because the colour, terms and first-run checks below all read it.
		prefs = getSharedPreferences("callocinbilling", MODE_PRIVATE);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);

		// Converts 4 dp to pixels for this screen, e.g. 8 px at density 2.0; the int cast drops
		// any fraction.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);

		tabStrip.setViewPager(viewPager);

		counter = prefs.getInt("counter", 0);
		// Falls back to defaultColor when no colour has been saved yet.
		int savedColor = prefs.getInt("currentColor", defaultColor);
		applyActionBarColor(savedColor);
		applyActionBarColor(savedColor);

		persianFont = new TFace(this);

		acceptedTerms = prefs.getInt("e123", 0);

		// Shown on each start while e123 is 0; setCancelable(false) keeps the back key from
		// closing it, leaving the two buttons as the way out.
		if (acceptedTerms == 0) {

			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);

			alertDialog.setTitle("\u0642\u0648\u0627\u0646\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647");
			alertDialog.setMessage("\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u0632 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0645\u062e\u0627\u0637\u0628\u06cc\u0646 \u0648 \u062f\u0641\u062a\u0631 \u062a\u0644\u0641\u0646 \u0634\u0645\u0627 \u062c\u0647\u062a \u0627\u0639\u0644\u0627\u0645 \u0646\u0627\u0645 \u0645\u062e\u0627\u0637\u0628\u06cc\u0646 \u0628\u0627 \u0635\u062f\u0627\u060c \u0646\u0645\u0627\u06cc\u0634 \u0622\u062f\u0631\u0633 \u0647\u0627\u060c \u0622\u0645\u0627\u0631 \u0647\u0627 \u0648 \u06af\u0632\u0627\u0631\u0634\u0627\u062a \u0628\u0647 \u062e\u0648\u062f \u0634\u0645\u0627 \u0645\u06cc \u0628\u0627\u0634\u062f \u0648 \u0647\u06cc\u0686 \u06af\u0648\u0646\u0647 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u062f\u06cc\u06af\u0631\u06cc \u0646\u0645\u06cc \u06a9\u0646\u062f.");
			alertDialog.setPositiveButton("\u0642\u0628\u0648\u0644 \u0645\u06cc \u06a9\u0646\u0645", new AcceptClickListener(this));
			alertDialog.setNegativeButton("\u062e\u06cc\u0631", new DeclineClickListener(this));

			alertDialog.setCancelable(false);
			alertDialog.show();
		}

		// database is read from the static field, so init has to run first.
		ReporterDatabase.init(getApplicationContext());
		database = ReporterDatabase.database;

		databaseAdapter = new DatabaseAdapter();
		// These four fields are assigned before the import thread is started below.
		insertPrefix = "INSERT INTO tbl_infnumber_t (state, city, number) VALUES ( ";
		insertSuffix = ");\n";
		dbFileName = "callocinbilling.sql";

		assets = getApplicationContext().getAssets();

		// default settings on first run
		if (prefs.getInt("firstrun", 0) == 0) {
			// BackgroundHandler records "firstrun" once the import is committed, so these defaults
			// and the import run on the first start only.
			prefs.edit().putInt("app_enable", 22).commit();
			prefs.edit().putInt("makancallinput", 22).commit();
			prefs.edit().putInt("makancallouput", 22).commit();
			prefs.edit().putInt("makansmsinput", 22).commit();
			prefs.edit().putInt("notification", 11).commit();
			prefs.edit().putInt("jayeaddress", 1).commit();
			prefs.edit().putInt("rangeaddress", 6).commit();
			prefs.edit().putInt("shake", 22).commit();

		}

		session = new Session();

		final Thread databaseImportTask = new Thread(new DatabaseImportTask(this));
		
		// Tested again after the defaults block, which does not write firstrun, so both blocks run
		// under the same condition. The thread starts only after prefs, database and session are
		// set.
		if (prefs.getInt("firstrun", 0) == 0) {
			try {
				
				databaseImportTask.start();


			} catch (Exception e) {

			}
		}

		prefs.getInt("noskheyejadid", 0);
	}

	Handler backgroundHandler = new BackgroundHandler(this);

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	
	@Override
	protected void onRestoreInstanceState(final Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// onCreate normally assigns prefs before this runs; the guard reloads the same preference
		// file if it is still null.
		if (prefs == null) {
			prefs = getSharedPreferences("callocinbilling", MODE_PRIVATE);
		}
		// On API 11 and up, currentBackground is already set by onCreate, so this fades into the
		// saved colour rather than setting it outright.
		applyActionBarColor(prefs.getInt("currentColor", defaultColor));
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

	}

}
