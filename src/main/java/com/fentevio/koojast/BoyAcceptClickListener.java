/*
 * Click handler for the accept button of activityforBoy; it calls openHomePage on that activity
 * and swallows any exception thrown.
 */
package com.fentevio.koojast;

import android.view.View;

final class BoyAcceptClickListener implements View.OnClickListener
{
    final activityforBoy activity;
    
    BoyAcceptClickListener(activityforBoy activity)
    {
      this.activity = activity;
    }
    
    @Override
    public final void onClick(View view)
    {
    try
	{
		activity.openHomePage();
	}
	catch (Exception e)
	{
		
	}
	
	
    }
}
