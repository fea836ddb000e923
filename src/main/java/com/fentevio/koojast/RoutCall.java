/*
 * Handles broadcasts that carry Intent.EXTRA_PHONE_NUMBER. When app_enable equals 22, it looks up
 * the dialled number's state, city and operator in tbl_infnumber_t and shows them in a toast at
 * the stored position. onReceive stores context and intent before showOutgoingInfo runs, because
 * the lookup and loadFont read them. Unlike Rcall there is no notification and no delayed
 * fallback, and a toast field is reused, with the previous toast dismissed just before it is shown
 * again.
 */
package com.fentevio.koojast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Typeface;

import ir.github.mylib.mytoast.SuperToastBottom;
import ir.github.mylib.mytoast.SuperToastCenter;
import ir.github.mylib.mytoast.SuperToastTop;

import java.util.ArrayList;

public class RoutCall  extends BroadcastReceiver {

	private Context context = null;
	Intent intent = null;
	
	String lastMessage = "";
	String pendingText = "";
	boolean addressFound = false;
	boolean callAnswered = true;
	String addressText = "";
	/**
	 * Never reset per broadcast, so a number with no operator match keeps the icon of an earlier
	 * match in this object, or -1.
	 */
	int iconRes = -1;
	
	/**
	 * Kept across broadcasts in this object, so that the next showOutgoingInfo can dismiss and
	 * reuse them.
	 */
	public SuperToastTop topToast = null;
	public SuperToastCenter centerToast = null;
	public SuperToastBottom bottomToast = null;
	
	SQLiteDatabase database;
	SharedPreferences preferences;
	Typeface typeface;
	
	/**
	 * Shows the dialled number's address when makancallouput equals 22. It repeats
	 * Rcall.lookupAddress's steps inline but writes into addressText, which stays empty when no
	 * row matches.
	 */
	private void showOutgoingInfo() {
		addressFound = false;
		addressText = "";
				
		if (preferences.getInt("makancallouput", 11) == 22) {	
			String stringExtra = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);		
						
			if (stringExtra != null) {		
				// A number of length 0 or 1 skips everything, since addressFound stays false.
				if (stringExtra.length() > 1) {
					// look up the address and pick the icon of the operator
					// such as Hamraah_Aval, Irancell, Raitel, Talia
					try {
						ReporterDatabase.init(context);
						database=ReporterDatabase.database;
						
						
						// Same normalisation as in Rcall: "0912" becomes "+98912", a "+" number is
						// kept as it is, and any other start leaves this empty.
						String normalizedNumber="";
						
						if(stringExtra.startsWith("+")){
							normalizedNumber=stringExtra;

						}else if(stringExtra.startsWith("0")){
							normalizedNumber="+98"+stringExtra.substring(1); // replace the leading "0" by "+98"

						}

						
						// One escaped equality test per variant, joined by OR; three variants give
						// three number = '...' tests.
						SQLiteQueryBuilder querybuilder=new SQLiteQueryBuilder();
						querybuilder.setTables("tbl_infnumber_t");
						ArrayList<String> variants=NameVariants.buildVariants(normalizedNumber);
						for(int i=0;i<variants.size();i++) {
							if(i==0){
								querybuilder.appendWhere("number = ");
							}else {
								querybuilder.appendWhere(" OR number = ");
							}
							querybuilder.appendWhereEscapeString(variants.get(i));
						}
								
						Cursor cursor=querybuilder.query(database, null, null, null, null, null, null);
						
						if (cursor != null && cursor.moveToFirst()) {
							// The first row always sets closestCity; the row with the lowest compareTo
							// result decides the city, and the state comes from the first row.
							int lowestComparison=Integer.MAX_VALUE;
							// The state comes from the first row only, while the loop below
							// chooses the city.
							String state =cursor.getString(cursor.getColumnIndex("state"));
							StringBuilder cities=new StringBuilder();
							String closestCity="";
							do {
								String city = cursor.getString(cursor.getColumnIndex("city"));
								cities.append(" "+city);


								String number = cursor.getString(cursor.getColumnIndex("number"));

								// keep the city of the number that compares lowest against the dialled number
								if(normalizedNumber.compareTo(number)<lowestComparison){
									// A dialled "+98912" scores 0 against a row "+98912" and 1
									// against "+9891", so the exact row's city is kept.
									lowestComparison=normalizedNumber.compareTo(number);
									closestCity = city;
								}

							}
							while (cursor.moveToNext());


							// Without rows addressText stays empty, and the check below turns that
							// into the no_adress text.
							addressText= state+" "+closestCity;
						}
						// Closed on both paths, whether or not rows were found.
						if (cursor != null) cursor.close();
						
						if (addressText.equals("")) {
							addressText = context.getResources().getString(R.string.no_adress);
							addressFound = true;
						} else {
														
							// The first operator string matched, in this order, picks the icon;
							// none gives the iran icon.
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
								
				// jayeaddress 1 shows the top toast, 2 or an unset value the center toast, and any
				// other value the bottom toast.
				if (addressFound) {
					// Show SuperToastTop
					if (preferences.getInt("jayeaddress", 2) == 1) {
						
						try {
							// Dismiss previous
							if(topToast != null) {
								// A toast left from an earlier broadcast is dismissed and then set
								// up again, rather than replaced by a new object.
								topToast.dismiss();
								SuperToastTop.cancelAllSuperToasts();
							}
							else {
								topToast = new SuperToastTop(context);
							}
						}
						catch (Exception ex) {
							
						}
						
						topToast.setAnimations(SuperToastTop.Animations.FLYIN);
						// Nothing else in this class dismisses the toast, so only this duration or
						// the next broadcast's dismiss ends it.
						topToast.setDuration(90000);
					
						// Set Background
						if (preferences.getInt("rangeaddress", 6) == 4) {
							// Backgrounds exist only for rangeaddress 4 to 9; unset reads as 6
							// (GREEN), and other values skip setBackground, so a reused toast
							// keeps its old one.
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
					
			
						topToast.setIcon(iconRes, SuperToastTop.IconPosition.LEFT);
						topToast.setTextSize(20);
						topToast.setTypeface_Style(loadFont());
						topToast.setText(addressText);
						topToast.show();
						}
						else if (preferences.getInt("jayeaddress",  2) == 2) {								
							// The center toast follows the same dismiss-or-create step as the top
							// toast.
							try {
								// Dismiss previous
								if(centerToast != null) {
									centerToast.dismiss();
									SuperToastCenter.cancelAllSuperToasts();
								}
								else {
									centerToast = new SuperToastCenter(context);
								}
							}
							catch (Exception ex) {
								
							}
							centerToast.setAnimations(SuperToastCenter.Animations.FLYIN);
							centerToast.setDuration(90000);
								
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
							// The bottom toast, for any other jayeaddress value, is reused the
							// same way.
							try {
								// Dismiss previous
								if(bottomToast != null) {
									bottomToast.dismiss();
									SuperToastBottom.cancelAllSuperToasts();
								}
								else {
									bottomToast = new SuperToastBottom(context);
								}
							}
							catch (Exception ex) {
								
							}
								bottomToast.setAnimations(SuperToastBottom.Animations.FLYIN);
								bottomToast.setDuration(90000);
							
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
	}
	
	/**
	 * Caches google_bold.ttf after the first call and falls back to DEFAULT_BOLD, also cached, if
	 * loading throws.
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
	 * Preferences are read on each broadcast, and exceptions from anywhere below are swallowed.
	 */
	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		try {
						
			preferences = aContext.getSharedPreferences("callocinbilling", Context.MODE_PRIVATE);
			if (preferences.getInt("app_enable", 11) == 22) {									
				context = aContext;
				intent = aIntent;
								
				// A boyedapp of 4 always shows. Otherwise each stored boyecunter value from 0 to
				// 10 allows one showing and counts up: 10 becomes 11 and shows, and the next
				// broadcast reads 11 and shows nothing.
				if (preferences.getInt("boyedapp", 0) == 4) {
					this.showOutgoingInfo();
				} 
				else if (preferences.getInt("boyecunter", 0) <= 10) {
					int counter = preferences.getInt("boyecunter", 0);
					// commit saves the count synchronously, before the toast is built.
					preferences.edit().putInt("boyecunter", counter + 1).commit();
					this.showOutgoingInfo();
				}
			}
		}
		catch (Exception ex) {}
		
	}	

}
