/*
 * Click handler for the exit button of activityforBoy; like the accept handler, it calls
 * openHomePage and swallows exceptions.
 */
package com.fentevio.koojast;

import android.view.View;

final class BoyExitClickListener implements View.OnClickListener
{
  final activityforBoy activity;
  
  BoyExitClickListener(activityforBoy activity)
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
