package com.fentevio.koojast;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Writes 22 for checked and 11 for unchecked. Readers default to 11, so an unset key means off.
 */
final class SettingsSwitchListener implements View.OnClickListener
{
    final frag_setting fragment;
    
    SettingsSwitchListener(frag_setting fragfreeto)
    {
      fragment = fragfreeto;
    }
    
    @Override
    public final void onClick(View view)
    {
		SharedPreferences.Editor e2;
		
    	// Keys must match the readers exactly, including "makancallouput". Rsms reads
    	// "makansmsinput" and "notification".
    	switch (view.getId()) 
    	{
		case R.id.ch1:
			e2 = fragment.prefs.edit();
			if (fragment.callInputCheck.isChecked()) 
			{
				e2.putInt("makancallinput", 22);
				fragment.onOptionEnabled();
			} else {
				e2.putInt("makancallinput", 11);
				fragment.onOptionDisabled();
			}
			// commit writes synchronously, so the value is on disk when this returns.
			e2.commit();
			break;

		case R.id.ch2:
			
			e2 = fragment.prefs.edit();
			if (fragment.callOutputCheck.isChecked()) {
				e2.putInt("makancallouput", 22);
				fragment.onOptionEnabled();
			} else {
				e2.putInt("makancallouput", 11);
				fragment.onOptionDisabled();
			}
			e2.commit();
			break;
		case R.id.ch3:
			e2 = fragment.prefs.edit();
			if (fragment.smsInputCheck.isChecked()) {
				e2.putInt("makansmsinput", 22);
				fragment.onOptionEnabled();
			} else {
				e2.putInt("makansmsinput", 11);
				fragment.onOptionDisabled();
			}
			e2.commit();
			
			break;
			
		case R.id.ch4:
			
			e2 = fragment.prefs.edit();
			if (fragment.notificationCheck.isChecked()) {
				e2.putInt("notification", 22);
				fragment.onOptionEnabled();
				
			} else {
				e2.putInt("notification", 11);
				fragment.onOptionDisabled();
				
			}
			e2.commit();
			break;
			
		case R.id.ch5:
			
			e2 = fragment.prefs.edit();
			if (fragment.shakeCheck.isChecked()) {
				e2.putInt("shake", 22);
				fragment.onOptionEnabled();
				
			} else {
				e2.putInt("shake", 11);
				fragment.onOptionDisabled();
				
			}
			e2.commit();
			break;
			
		default:
			break;
		}
		
    	
    	
    }
}
