/*
 * Reacts to phone-state broadcasts for incoming calls. On RINGING it stores the Vibrator and
 * creates the shake listener, then, depending on stored preferences, either shows the caller's
 * looked-up state, city and operator icon in a toast and a status-bar notification or posts a
 * delayed runnable instead. On OFFHOOK it clears the static ringing flag, and on IDLE it dismisses
 * the toasts this object holds and stops shake listening. onReceive must set context and intent
 * before showCallerInfo and loadFont run, because both read them. Every lookup goes through
 * lookupAddress against the tbl_infnumber_t table in the database taken from ReporterDatabase
 * after init.
 */
package com.fentevio.koojast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import ir.github.mylib.mytoast.SuperToastBottom;
import ir.github.mylib.mytoast.SuperToastCenter;
import ir.github.mylib.mytoast.SuperToastTop;

import java.util.ArrayList;

public class Rcall extends BroadcastReceiver {
	/**
	 * Static, so one flag is shared by every Rcall object and is readable from other classes; it
	 * is set on RINGING and cleared on OFFHOOK, but IDLE leaves it as it is.
	 */
	public static boolean isRinging = false;
	private Context context = null;
	Intent intent = null;
	String lastMessage = "";

	/**
	 * Reset to false when an IDLE broadcast arrives, and set only by pressHeadsetHook once the
	 * broadcast was sent without throwing.
	 */
	boolean callAnswered = false;
	public SuperToastTop topToastSpare = null;
	String pendingText = "";
	boolean addressFound = false;
	String addressText = "";
	int iconRes = -1;
	/**
	 * These three fields hold the toasts this object last created in showCallerInfo, so that the
	 * IDLE branch of onReceive can dismiss them; a field stays null for a position never shown.
	 */
	public SuperToastTop topToast = null;
	public SuperToastCenter centerToast = null;
	public SuperToastBottom bottomToast = null;

	SQLiteDatabase database;
	SharedPreferences preferences;
	Typeface typeface;
	/**
	 * Built anew on each RINGING broadcast from this receiver and ctx, and handed to ShakeSensor
	 * only when the shake preference equals 22.
	 */
	ShakeListener shakeListener;

	// looks up the phone number in the local database to find its state and city
	private static String lookupAddress(String telNum,SQLiteDatabase db) {
		// Normalises the number first, e.g. "0123" becomes "+98123" and "+98123" stays as it is; a
		// number starting with neither "+" nor "0" leaves normalizedNumber as "".
		String normalizedNumber ="";
			if(telNum.startsWith("+")){
				normalizedNumber=telNum;

			}else if(telNum.startsWith("0")){
				normalizedNumber="+98"+telNum.substring(1); // replace the leading "0" by "+98"

			}

		// Builds one WHERE clause that ORs an escaped equality test for each string NameVariants
		// returns, e.g. two variants give number = 'a' OR number = 'b'.
		SQLiteQueryBuilder querybuilder=new SQLiteQueryBuilder();
		querybuilder.setTables("tbl_infnumber_t");
		ArrayList<String> variants= NameVariants.buildVariants(normalizedNumber);
		for(int i=0;i<variants.size();i++) {
			if(i==0){
				querybuilder.appendWhere("number = ");
			}else {
				querybuilder.appendWhere(" OR number = ");
			}
			querybuilder.appendWhereEscapeString(variants.get(i));
		}
				
		// A null projection and selection fetch every column of the rows the WHERE clause above
		// matched.
		Cursor cursor=querybuilder.query(db, null, null, null, null, null, null);
		
			if (cursor != null && cursor.moveToFirst()) {
				int lowestComparison=Integer.MAX_VALUE;
				// The state is read once from the first row, so when the matches span several
				// states only the first row's state is returned.
				String state =cursor.getString(cursor.getColumnIndex("state"));
				StringBuilder cities=new StringBuilder();
				String closestCity="";
				do {
					String city = cursor.getString(cursor.getColumnIndex("city"));
					cities.append(" "+city);


					String number = cursor.getString(cursor.getColumnIndex("number"));

					// keep the city of the number that compares lowest against the caller's number
					if(normalizedNumber.compareTo(number)<lowestComparison){
						// For a caller of "+98912", a row "+98912" scores 0 and a row "+9891"
						// scores 1, so the exact row's city is kept; the strict < keeps the
						// earlier row on ties.
						lowestComparison=normalizedNumber.compareTo(number);
						closestCity = city;
					}

				}
				while (cursor.moveToNext());


				// Gives "state city"; an empty result means no row matched, and callers show
				// no_adress for it.
				cursor.close();
				return state+" "+closestCity;
			}
			// Closes the cursor when it had no first row, before returning the empty result.
			if (cursor != null) cursor.close();
		return "";
	}

	
	/**
	 * Runs two independent passes over the incoming number. The first shows a toast when
	 * makancallinput equals 22, and the second posts a notification when notification equals 22.
	 * Each pass resets addressFound and addressText and does its own database lookup.
	 */
	private void showCallerInfo() {
		
		addressFound = false;
		addressText = "";
		
		if (preferences.getInt("makancallinput", 11) == 22) {
			String stringExtra = null;
			
			stringExtra = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			
			if (stringExtra != null) {		
				// A number of one character or none skips the lookup and leaves addressFound
				// false, so nothing is shown; any longer number sets addressFound on every path
				// below, the catch included.
				if (stringExtra.length() > 1) {
					// look up the address and pick the icon of the operator
					// such as Hamraah_Aval, Irancell, Raitel, Talia
					try {
						ReporterDatabase.init(context);
						database=ReporterDatabase.database;
						addressText = lookupAddress(stringExtra, database);
						

						
						// An unmatched number is still shown, as the no_adress text; iconRes is
						// not touched, so it keeps an earlier value or -1 on a fresh object.
						if (addressText.equals("")) {
							addressText = context.getResources().getString(R.string.no_adress);
							addressFound = true;
						} else {
														
							// The first operator string found in the address picks the icon,
							// checked in this order; an address containing none of them gets the
							// iran icon.
							if (addressText.contains(context.getResources().getString(R.string.hamrah_aval))) {
								iconRes = R.drawable.aval; 
							} else if (addressText.contains(context.getResources().getString(R.string.irancell))) {
								iconRes = R.drawable.irancell;
							} else if (addressText.contains(context.getResources().getString(R.string.raitell))) {
								iconRes = R.drawable.raitel;
							} else if (addressText.contains(context.getResources().getString(R.string.talia))) {
								iconRes = R.drawable.talia;
							} else {
								iconRes = R.drawable.iran;
							}
							addressFound = true;
						}
						 
						
					}
					catch(Exception ex) {
						// Any failure in init, the lookup or resource loading still ends in
						// showing the no_adress text.
						addressText = context.getResources().getString(R.string.no_adress);
						addressFound = true;
					}					
				}
								
				// jayeaddress picks the position: 1 gives the top toast, 2 (also the value when
				// nothing is stored) the center toast, and any other value the bottom toast.
				if (addressFound) {
					// Show SuperToastTop
					if (preferences.getInt("jayeaddress", 2) == 1) {
						
						topToast = new SuperToastTop(context);
						topToast.setAnimations(SuperToastTop.Animations.FLYIN);
						// Closing is left to the IDLE branch of onReceive, which dismisses the
						// toast through topToast.
						topToast.setDuration(900000);
					
						// Set Background
						if (preferences.getInt("rangeaddress", 6) == 4) {
							// The rangeaddress chain calls setBackground only for values 4 to 9;
							// an unset value reads as 6 and gives GREEN, and other values skip the
							// call.
							topToast.setBackground(SuperToastTop.Background.BLACK);
							}
						else if (preferences.getInt("rangeaddress", 6) == 5) {
							topToast.setBackground(SuperToastTop.Background.BLUE);
						}
						else if (preferences.getInt("rangeaddress", 6) == 6) {
							topToast.setBackground(SuperToastTop.Background.GREEN);
						}
						else if (preferences.getInt("rangeaddress", 6) == 7) {
							topToast.setBackground(SuperToastTop.Background.RED);
						}
						else if (preferences.getInt("rangeaddress", 6) == 8) {
							topToast.setBackground(SuperToastTop.Background.ORANGE);
						}
						else if (preferences.getInt("rangeaddress", 6) == 9) {
							topToast.setBackground(SuperToastTop.Background.PURPLE);
						}
					
			
						// iconRes can still be -1 here when no lookup in this object matched an
						// operator.
						topToast.setIcon(iconRes, SuperToastTop.IconPosition.LEFT);
						topToast.setTextSize(20);
						topToast.setTypeface_Style(loadFont());
						topToast.setText(addressText);
						topToast.show();
						
						}
						else if (preferences.getInt("jayeaddress",  2) == 2) {	
							
							// Same setup as the top toast, but kept in centerToast so onReceive
							// can dismiss it on its own.
							centerToast = new SuperToastCenter(context);
								centerToast.setAnimations(SuperToastCenter.Animations.FLYIN);
								centerToast.setDuration(900000);
								
								// Set Background
								if (preferences.getInt("rangeaddress", 6) == 4) {
									centerToast.setBackground(SuperToastCenter.Background.BLACK);
									}
								else if (preferences.getInt("rangeaddress", 6) == 5) {
									centerToast.setBackground(SuperToastCenter.Background.BLUE);
								}
								else if (preferences.getInt("rangeaddress", 6) == 6) {
									centerToast.setBackground(SuperToastCenter.Background.GREEN);
								}
								else if (preferences.getInt("rangeaddress", 6) == 7) {
									centerToast.setBackground(SuperToastCenter.Background.RED);
								}
								else if (preferences.getInt("rangeaddress", 6) == 8) {
									centerToast.setBackground(SuperToastCenter.Background.ORANGE);
								}
								else if (preferences.getInt("rangeaddress", 6) == 9) {
									centerToast.setBackground(SuperToastCenter.Background.PURPLE);
								}
							
					
								centerToast.setIcon(iconRes, SuperToastCenter.IconPosition.LEFT);
								centerToast.setTextSize(20);
								centerToast.setTypeface_Style(loadFont());
								centerToast.setText(addressText);
								centerToast.show();
						}
						else {
							// Bottom position, taken for any jayeaddress value other than 1 or 2.
							bottomToast = new SuperToastBottom(context);
								bottomToast.setAnimations(SuperToastBottom.Animations.FLYIN);
								bottomToast.setDuration(900000);
							
								if (preferences.getInt("rangeaddress", 6) == 4) {
									bottomToast.setBackground(SuperToastBottom.Background.BLACK);
									}
								else if (preferences.getInt("rangeaddress", 6) == 5) {
									bottomToast.setBackground(SuperToastBottom.Background.BLUE);
								}
								else if (preferences.getInt("rangeaddress", 6) == 6) {
									bottomToast.setBackground(SuperToastBottom.Background.GREEN);
								}
								else if (preferences.getInt("rangeaddress", 6) == 7) {
									bottomToast.setBackground(SuperToastBottom.Background.RED);
								}
								else if (preferences.getInt("rangeaddress", 6) == 8) {
									bottomToast.setBackground(SuperToastBottom.Background.ORANGE);
								}
								else if (preferences.getInt("rangeaddress", 6) == 9) {
									bottomToast.setBackground(SuperToastBottom.Background.PURPLE);
								}
								
								bottomToast.setIcon(iconRes, SuperToastBottom.IconPosition.LEFT);
								bottomToast.setTextSize(20);
								bottomToast.setTypeface_Style(loadFont());
								bottomToast.setText(addressText);
								bottomToast.show();
						}	 
				}
			}
		}
		
		/// Notification System Tray ///
		addressFound = false;
		// Both fields are cleared again, so the notification pass repeats the lookup instead of
		// reusing the toast pass's result.
		addressText = "";	
		if (preferences.getInt("notification", 11) == 22) {
			String stringExtra = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
						
			if (stringExtra != null) {		
				if (stringExtra.length() > 1) {

					
					// look up the address and pick the icon of the operator
					// such as Hamraah_Aval, Irancell, Raitel, Talia
					try {
						
						ReporterDatabase.init(context);
						database=ReporterDatabase.database;
						addressText = lookupAddress(stringExtra, database);
						
						// set image icon to show operator of phone number
						if (addressText.equals("")) {
							addressText = context.getResources().getString(R.string.no_adress);
							addressFound = true;
						} else {
														
							if (addressText.contains(context.getResources().getString(R.string.hamrah_aval))) {
								iconRes = R.drawable.aval; 
							} else if (addressText.contains(context.getResources().getString(R.string.irancell))) {
								iconRes = R.drawable.irancell;
							} else if (addressText.contains(context.getResources().getString(R.string.raitell))) {
								iconRes = R.drawable.raitel;
							} else if (addressText.contains(context.getResources().getString(R.string.talia))) {
								iconRes = R.drawable.talia;
							} else {
								iconRes = R.drawable.iran;
							}
							addressFound = true;
						}
					}
					catch(Exception ex) {
						addressText = context.getResources().getString(R.string.no_adress);
						addressFound = true;
					}					
				}
								
				if (addressFound) {
					
					try{	
						// show address of the phone number in the system tray
						
						NotificationCompat.Builder mBuilder =
								new NotificationCompat.Builder(context);
						// The title joins the tamas string with the raw incoming number, and a -1
						// iconRes falls back to the iran drawable.
						mBuilder.setContentTitle(context.getResources().getString(R.string.tamas) + " " + stringExtra)
								.setContentText(TextFormatter.format(addressText))
								.setSmallIcon(iconRes == -1 ? R.drawable.iran : iconRes)
								.setOngoing(false);
						
						// Gets an instance of the NotificationManager service
						NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// The fixed id 1331 makes each caller's notification replace the previous
						// one rather than add another; any failure is dropped by the empty catch.
						mNotifyMgr.notify(1331, mBuilder.build());
					}catch(Exception e){}
				}
			}			
		}
	}
	
	/**
	 * Loads google_bold.ttf from assets on the first call and caches it; if loading throws,
	 * DEFAULT_BOLD is cached instead, so the asset is not retried in this object.
	 */
	private Typeface loadFont() {
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), "google_bold.ttf");
			} catch (Exception e) {
				typeface = Typeface.DEFAULT_BOLD;
			}
		}
		return typeface;
	}

	/**
	 * Set only in the RINGING branch of onReceive and null until then.
	 */
	private Vibrator vibrator;

	/**
	 * Gives a 40 ms pulse; it does nothing while vibrator is null, and any exception is dropped.
	 */
	public final void vibrate() {
		try {
			if (vibrator != null) {
				vibrator.vibrate(40L);
			}
		} catch (Exception e) {
		}
	}

	// sends a headset hook key release to answer the call
	public final void pressHeadsetHook(Context context) {
		// Only receivers holding CALL_PRIVILEGED get the broadcast. callAnswered is set only if sending did not throw.
		try {
			Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			// Only a key release (ACTION_UP) is put in the intent; no matching ACTION_DOWN event
			// is built.
			mediaIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			context.sendOrderedBroadcast(mediaIntent, "android.permission.CALL_PRIVILEGED");
			this.callAnswered = true;
		}
		catch (Exception e) {
		}
	}

	/**
	 * Everything runs inside one try, so any exception, including a null state when EXTRA_STATE is
	 * missing, ends the broadcast silently.
	 */
	@Override
	public void onReceive(final Context ctx, Intent receivedIntent) {
		try {
			
			// Preferences are read on every broadcast, so a changed setting applies from the next
			// call.
			preferences = ctx.getSharedPreferences("callocinbilling", Context.MODE_PRIVATE);

			if (preferences.getInt("app_enable", 11) != 22)
				return;
			// context and intent are stored only after the app_enable check, and before any helper
			// that reads them.
			context = ctx;
			intent = receivedIntent;
			String state = this.intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (!state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
						
						Rcall.isRinging = true;
						
						try {
							if (ctx.getSystemService(Context.VIBRATOR_SERVICE) != null) {
								vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
								}
							}
							catch (Exception e) {
							}
					
					try {
						// If construction throws, shakeListener keeps any earlier value in this
						// object, or null.
						shakeListener = new CallDialogAction(this, ctx);
							}
						catch (Exception e) {
							}
					
					if (preferences.getInt("shake", 11) == 22) {
						try {
							// Listening starts only when the shake preference equals 22 and
							// checkSensor returns true.
							if (ShakeSensor.checkSensor(ctx)) {
								ShakeSensor.startListening(shakeListener);
								}
							}
							catch (Exception e) {
								}
						}
					
				
					// A boyedapp of 4 always shows caller info. Otherwise boyecunter allows 11
					// showings, for stored values 0 to 10: a stored 10 becomes 11 and shows, and
					// the next ring reads 11 and posts CallDialogLauncher instead.
					if (preferences.getInt("boyedapp", 0) == 4) {
						this.showCallerInfo();
					} else if (preferences.getInt("boyecunter", 0) <= 10) {
						int counter = preferences.getInt("boyecunter", 0);
						// commit writes synchronously, so the new count is saved before onReceive
						// returns.
						preferences.edit().putInt("boyecunter", counter + 1).commit();
						this.showCallerInfo();
					} else {
						Runnable r = new CallDialogLauncher(this, ctx);
						// Handler() binds to the current thread's looper, so the launcher runs
						// 1000 ms later, after onReceive has returned.
						new Handler().postDelayed(r, 1000L);
					}
				}
			} else {
				// Reached only when the state is IDLE, so each finished call leaves callAnswered
				// false.
				callAnswered = false;
			}
			
			// Runs after the RINGING handling; RINGING matches neither branch, so only OFFHOOK and
			// IDLE act here.
			if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				if (Rcall.isRinging)
					Rcall.isRinging = false;
			}
			else if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				try {
					// Only the toasts held by this object's fields are dismissed here; the static
					// cancelAllSuperToasts calls need no instance.
					if (topToast != null) {
						topToast.dismiss();
						}
					if (centerToast != null) {
						centerToast.dismiss();
						}
					if (bottomToast != null) {
						bottomToast.dismiss();
						}	
					SuperToastTop.cancelAllSuperToasts();
					SuperToastCenter.cancelAllSuperToasts();
					SuperToastBottom.cancelAllSuperToasts();
				} 
				catch (Exception e) {}
				
				try {
					if (ShakeSensor.isListening()) {
					    ShakeSensor.stopListening();
					}						
				}
				catch (Exception ex) {}
			}
		}
		catch (Exception e) {
			return;
		} 
  }
	
}
