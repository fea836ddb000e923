/*
 * Saves the on/off state of the five setting checkboxes of frag_setting. Each click finds which
 * checkbox was pressed, writes 22 for checked or 11 for unchecked under that box's preference key,
 * tells the fragment through onOptionEnabled or onOptionDisabled, and commits. Rsms reads
 * makansmsinput and notification with 11 as the default, so a key that was never set counts as
 * off.
 */
package com.fentevio.koojast;

import android.content.SharedPreferences;
import android.view.View;

final class SettingsSwitchListener implements View.OnClickListener
{
    final frag_setting fragment;
    
    SettingsSwitchListener(frag_setting fragment)
    {
      this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View view)
    {
		SharedPreferences.Editor editor;
		
    	// Unknown view ids fall through to default and write nothing; each case opens its own
    	// editor and commits it before break.
    	switch (view.getId()) 
    	{
		case R.id.ch1:
			editor = fragment.prefs.edit();
			if (fragment.callInputCheck.isChecked()) 
			{
				editor.putInt("makancallinput", 22);
				fragment.onOptionEnabled();
			} else {
				editor.putInt("makancallinput", 11);
				fragment.onOptionDisabled();
			}
			editor.commit();
			break;

		case R.id.ch2:
			
			editor = fragment.prefs.edit();
			if (fragment.callOutputCheck.isChecked()) {
				editor.putInt("makancallouput", 22);
				fragment.onOptionEnabled();
			} else {
				editor.putInt("makancallouput", 11);
				fragment.onOptionDisabled();
			}
			editor.commit();
			break;
		case R.id.ch3:
			editor = fragment.prefs.edit();
			if (fragment.smsInputCheck.isChecked()) {
				editor.putInt("makansmsinput", 22);
				fragment.onOptionEnabled();
			} else {
				editor.putInt("makansmsinput", 11);
				fragment.onOptionDisabled();
			}
			editor.commit();
			
			break;
			
		case R.id.ch4:
			
			editor = fragment.prefs.edit();
			if (fragment.notificationCheck.isChecked()) {
				editor.putInt("notification", 22);
				fragment.onOptionEnabled();
				
			} else {
				editor.putInt("notification", 11);
				fragment.onOptionDisabled();
				
			}
			editor.commit();
			break;
			
		case R.id.ch5:
			
			editor = fragment.prefs.edit();
			if (fragment.shakeCheck.isChecked()) {
				editor.putInt("shake", 22);
				fragment.onOptionEnabled();
				
			} else {
				editor.putInt("shake", 11);
				fragment.onOptionDisabled();
				
			}
			editor.commit();
			break;
			
		default:
			break;
		}
		
    	
    	
    }
}
