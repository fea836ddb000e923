/*
 * Shows where the sender of an incoming SMS is registered. onReceive runs only when the app_enable
 * preference is 22. For each message part it takes the originating address and either calls
 * showAddress or, once the message counter has passed six, posts an SmsDialogLauncher instead.
 * showAddress looks the number up through lookupAddress in the table that ReporterDatabase
 * creates, then shows the result as a styled toast, a notification or both, each gated by its own
 * preference. Fields such as context, prefs, iconRes and the toasts carry state between these
 * calls within one receiver instance.
 */
package com.fentevio.koojast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.util.Log;

import ir.github.mylib.mytoast.SuperToastBottom;
import ir.github.mylib.mytoast.SuperToastCenter;
import ir.github.mylib.mytoast.SuperToastTop;

import java.util.ArrayList;

public class Rsms extends BroadcastReceiver {	
	SQLiteDatabase database;
	SharedPreferences prefs;
	Typeface typeface;
	private Context context = null;
	String lastAddress= "", lastMessage = "";
	boolean addressFound = false;
	String addressText ="";
	public SuperToastTop topToast = null;
	public SuperToastCenter centerToast = null;
	public SuperToastBottom bottomToast = null;
	int iconRes = -1;
	Intent intent = null;
	/**
	 * Loads google_bold.ttf from assets on first use and caches it in typeface; if the asset
	 * cannot be read, the bold system default is cached instead, so later calls skip the asset
	 * lookup.
	 */
	private Typeface loadTypeface()
	{
		
		
		try
		{
			if(typeface==null)
			{
				try
				{
					typeface = Typeface.createFromAsset(context.getAssets(), "google_bold.ttf");
				}
				catch(Exception e)
				{
					typeface = Typeface.DEFAULT_BOLD;
				}
				
			}
		}catch (Exception e) {}
		return typeface;
	}
	
	
	/**
	 * Returns the first matching row's state plus the city of the row chosen below, joined by a
	 * space, or an empty string when no row matches any of the number's variants.
	 */
	private static String lookupAddress(String number,SQLiteDatabase database)
	{
		String normalizedNumber = "";
		// A number starting with "+" is used as is, and a leading 0 becomes +98 (0912... becomes
		// +98912...). Any other form leaves normalizedNumber empty.
		if(number.startsWith("+"))
			normalizedNumber = number;
		else if (number.startsWith("0")) 
			normalizedNumber = "+98" + number.substring(1);
			
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("tbl_infnumber_t");
		// Each variant becomes an escaped, quoted literal joined with OR, giving a WHERE clause
		// like number = 'a' OR number = 'b'.
		ArrayList<String> variants = NameVariants.buildVariants(normalizedNumber);
		for(int i=0;i<variants.size();i++)
			if(i==0)
			{
				builder.appendWhere("number = ");
				builder.appendWhereEscapeString(variants.get(i));
				builder.appendWhere(" ");
			}
			else
			{
				builder.appendWhere(" OR number = ");
				builder.appendWhereEscapeString(variants.get(i));
				builder.appendWhere(" ");
			}
		Cursor pCur = builder.query(database, null, null, null, null, null,
				null);
		if(null != pCur) {
			if(pCur.moveToFirst())
			{
				// State comes only from the first returned row; later rows only compete for the
				// city.
				String state = pCur.getString(pCur
						.getColumnIndex("state"));
				
				int comp = Integer.MAX_VALUE;
				StringBuilder cities = new StringBuilder();
				String city = "";
				// city of the closest matching number seen so far
				String bestCity = "";
				do
				{
					city = pCur.getString(pCur
							.getColumnIndex("city"));
					cities.append(" " + city);
					String anumber = pCur.getString(pCur
							.getColumnIndex("number"));
					// Keeps the city of the row with the lowest compareTo result; when a row does
					// not beat it, city is reset to the earlier pick. For +98912, a row +98912
					// gives 0 and a later row +9891 gives 1, so the first row's city stays.
					if(normalizedNumber.compareTo(anumber)<comp)
					{
						comp  = normalizedNumber.compareTo(anumber);
					}
					else
					{
						city = bestCity;
					}
					bestCity = city;
				}while(pCur.moveToNext());
				
				pCur.close();
				return state +" "+city;
			}
			pCur.close();
		}
		return "";
		
	}
		
		/**
		 * Runs the lookup up to twice, once for the toast and once for the notification, because
		 * each part is switched on separately; 22 is the on value that SettingsSwitchListener
		 * writes.
		 */
		private void showAddress(String address)
		{
			
			// Both flags are cleared so the toast block fires only for a lookup made in this call.
			addressFound = false;
			addressText= "";
			if(prefs.getInt("makansmsinput", 11)==22)
			{
				
				// A null address or one of length 0 or 1 skips the lookup, so addressFound stays
				// false and no toast is shown.
				if(address!=null)
					if(address.length()>1)
					{
						try
						{
							// init opens the database only on its first successful call; later
							// calls just replace the stored context.
							ReporterDatabase.init(context);
							database =ReporterDatabase.database;
							addressText = lookupAddress(address, database);
							// An empty lookup still produces output, with the no_adress text, and
							// leaves iconRes at its previous value (-1 if it was never set in this
							// instance).
							if (addressText.equals(""))
							{
								addressText = 	context.getResources().getString(R.string.no_adress);
								addressFound = true;
							}
							else
								
							{
								// The icon is picked by which operator name string the result
								// contains, checked in this order, with R.drawable.iran as the
								// fallback.
								if(addressText.contains(context.getResources().getString(R.string.hamrah_aval)))
									iconRes = R.drawable.aval;
								else if(addressText.contains(context.getResources().getString(R.string.irancell)))
									iconRes = R.drawable.irancell;
								else if(addressText.contains(context.getResources().getString(R.string.raitell)))
									iconRes = R.drawable.raitel;
								else if(addressText.contains(context.getResources().getString(R.string.talia)))
									iconRes = R.drawable.talia;
								else
									iconRes = R.drawable.iran;

								addressFound = true;
							}
							
								
						}catch (Exception e) 
						{
							// Any failure while opening or querying is shown to the user as no
							// address instead of aborting the method.
							addressText = 	context.getResources().getString(R.string.no_adress);
							addressFound = true;
						}
						
					}
				
				if(addressFound)
				{
					
					// jayeaddress picks the position: 1 is top, 2 (the default) is center, and any
					// other value is bottom.
					if(prefs.getInt("jayeaddress", 2)==1)
					{
						topToast = new SuperToastTop(context);
						topToast.setAnimations(SuperToastTop.Animations.FLYIN);
						topToast.setDuration(9000);
						
						// rangeaddress values 4 to 9 pick a background colour, and the default 6
						// gives green; values outside 4..9 leave the toast's own default
						// background.
						if(prefs.getInt("rangeaddress", 6)==4)
							topToast.setBackground(SuperToastTop.Background.BLACK);
						else if(prefs.getInt("rangeaddress", 6)==5)
							topToast.setBackground(SuperToastTop.Background.BLUE);
						else if(prefs.getInt("rangeaddress", 6)==6)
							topToast.setBackground(SuperToastTop.Background.GREEN);
						else if(prefs.getInt("rangeaddress", 6)==7)
							topToast.setBackground(SuperToastTop.Background.RED);
						else if(prefs.getInt("rangeaddress", 6)==8)
							topToast.setBackground(SuperToastTop.Background.ORANGE);
						else if(prefs.getInt("rangeaddress", 6)==9)
							topToast.setBackground(SuperToastTop.Background.PURPLE);
						topToast.setIcon(iconRes, SuperToastTop.IconPosition.LEFT);
						topToast.setTextSize(20);
						topToast.setTypeface_Style(loadTypeface());
						topToast.setText(addressText);
						topToast.show();
					}
					else if(prefs.getInt("jayeaddress", 2)==2)
					{
						centerToast = new SuperToastCenter(context);
						centerToast.setAnimations(SuperToastCenter.Animations.FLYIN);
						centerToast.setDuration(9000);
						
						if(prefs.getInt("rangeaddress", 6)==4)
							centerToast.setBackground(SuperToastCenter.Background.BLACK);
						else if(prefs.getInt("rangeaddress", 6)==5)
							centerToast.setBackground(SuperToastCenter.Background.BLUE);
						else if(prefs.getInt("rangeaddress", 6)==6)
							centerToast.setBackground(SuperToastCenter.Background.GREEN);
						else if(prefs.getInt("rangeaddress", 6)==7)
							centerToast.setBackground(SuperToastCenter.Background.RED);
						else if(prefs.getInt("rangeaddress", 6)==8)
							centerToast.setBackground(SuperToastCenter.Background.ORANGE);
						else if(prefs.getInt("rangeaddress", 6)==9)
							centerToast.setBackground(SuperToastCenter.Background.PURPLE);
						centerToast.setIcon(iconRes, SuperToastCenter.IconPosition.LEFT);
						centerToast.setTextSize(20);
						centerToast.setTypeface_Style(loadTypeface());
						centerToast.setText(addressText);
						centerToast.show();
					}
					else
					{
						bottomToast = new SuperToastBottom(context);
						bottomToast.setAnimations(SuperToastBottom.Animations.FLYIN);
						bottomToast.setDuration(9000);
						
						if(prefs.getInt("rangeaddress", 6)==4)
							bottomToast.setBackground(SuperToastBottom.Background.BLACK);
						else if(prefs.getInt("rangeaddress", 6)==5)
							bottomToast.setBackground(SuperToastBottom.Background.BLUE);
						else if(prefs.getInt("rangeaddress", 6)==6)
							bottomToast.setBackground(SuperToastBottom.Background.GREEN);
						else if(prefs.getInt("rangeaddress", 6)==7)
							bottomToast.setBackground(SuperToastBottom.Background.RED);
						else if(prefs.getInt("rangeaddress", 6)==8)
							bottomToast.setBackground(SuperToastBottom.Background.ORANGE);
						else if(prefs.getInt("rangeaddress", 6)==9)
							bottomToast.setBackground(SuperToastBottom.Background.PURPLE);
						bottomToast.setIcon(iconRes, SuperToastBottom.IconPosition.LEFT);
						bottomToast.setTextSize(20);
						bottomToast.setTypeface_Style(loadTypeface());
						bottomToast.setText(addressText);
						bottomToast.show();
					}
					
					
				}
					
			}
			
			
			
			
			// The notification part repeats the lookup independently of whatever the toast part
			// found.
			addressFound = false;
			addressText= "";
			if(prefs.getInt("notification", 11)==22)
			{
				
				if(address!=null)
					if(address.length()>1)
					{
						try
						{
							ReporterDatabase.init(context);
							database =ReporterDatabase.database;
							addressText = lookupAddress(address, database);
							if (addressText.equals(""))
							{
								addressText = 	context.getResources().getString(R.string.no_adress);
								addressFound = true;
							}
							else
								
							{
								if(addressText.contains(context.getResources().getString(R.string.hamrah_aval)))
									iconRes = R.drawable.aval;
								else if(addressText.contains(context.getResources().getString(R.string.irancell)))
									iconRes = R.drawable.irancell;
								else if(addressText.contains(context.getResources().getString(R.string.raitell)))
									iconRes = R.drawable.raitel;
								else if(addressText.contains(context.getResources().getString(R.string.talia)))
									iconRes = R.drawable.talia;
								else
									iconRes = R.drawable.iran;

								addressFound = true;
							}
							
								
						}catch (Exception e) 
						{
							addressText = 	context.getResources().getString(R.string.no_adress);
							addressFound = true;
						}
						
					}
				if(addressFound)
				{
					try
					{
					NotificationCompat.Builder mNotifyBuilder;
					NotificationManager mNotificationManager;
					mNotifyBuilder = new NotificationCompat.Builder( context);
					// The title is the payam string plus the raw sender address, and the body is
					// the lookup text after TextFormatter.format; an iconRes still at -1 falls
					// back to the iran drawable.
					mNotifyBuilder.setContentTitle(context.getResources().getString(R.string.payam)+" "+address)
					.setContentText(TextFormatter.format(addressText))
					.setSmallIcon(iconRes == -1 ? R.drawable.iran : iconRes)
					.setOngoing(false);
					mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// Because the id is fixed, each new notification replaces the previous one
					// instead of stacking.
					int mNotificationId = 1331;
					Notification notification = mNotifyBuilder.build();
					mNotificationManager.notify(mNotificationId, notification);
					}
					catch (Exception e) {}
				}
				
				
			}
			
			
			
		}
		
		 /**
		  * prefs is read from the incoming context before this.context is set, so when app_enable
		  * is not 22 the receiver returns without touching its other fields.
		  */
		 @Override
		 public void onReceive(Context context,Intent intent){
			
			try
			{
				
			prefs = context.getSharedPreferences("callocinbilling", Context.MODE_PRIVATE);
			
			
			//Activate the service
			if(prefs.getInt("app_enable", 11)!=22)
				return;
			
			this.context = context;
			this.intent = intent;
			}catch (Exception e) {
				return;
			}
			
			try
			{
			// Each element of the pdus extra is one message part, so an SMS that arrives in
			// several parts runs showAddress, and raises the counter, once per part.
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				Object[] pdus = (Object[])bundle.get("pdus");
				
				String address = "";
				for(int i = 0; i < pdus.length; i++) {
					SmsMessage sms = SmsMessage.createFromPdu((byte[])pdus[i]);
					address = sms.getDisplayOriginatingAddress();
					
					// A boyedapp value of 4, the same value activityforBoy checks, bypasses the
					// counter entirely.
					if(prefs.getInt("boyedapp", 0)==4)
					{
						showAddress(address);
					}
					else
					{
						// Counter values 0 to 6 show the address and add one, so the first seven
						// parts are shown. From the eighth on, with the counter at 7, the dialog
						// launcher is posted one second later on a Handler for the current
						// thread's looper instead.
						if(prefs.getInt("boyecuntersms", 0)>6)
						{
							SmsDialogLauncher launcher =  new SmsDialogLauncher(this, context);
							Handler handler = new Handler();
							handler.postDelayed(launcher, 1000);
						}
						else
						{
							int smsCounter = prefs.getInt("boyecuntersms", 0);
							// commit stores the new count before the next part in the loop reads
							// it.
							prefs.edit().putInt("boyecuntersms", smsCounter+1).commit();
							showAddress(address);
						}
					} 
				}
			
			
			}
			}catch (Exception e) {
				// A missing pdus extra or a part that cannot be parsed ends the loop here, and the
				// failure is only logged.
				try
				{
				Log.i("Rsms", "Exception smsReceiver" + e);
				}catch (Exception e2) {}
			}
		}
			
		    }
