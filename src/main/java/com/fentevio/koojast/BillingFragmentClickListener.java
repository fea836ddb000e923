/*
 * Click handler that hands its frag_inbilling's host activity to AdLauncher.launch, catching and
 * discarding any exception so the click has no further effect.
 */
package com.fentevio.koojast;

import android.view.View;

final class BillingFragmentClickListener implements View.OnClickListener
{
    final frag_inbilling fragment;
    
    BillingFragmentClickListener(frag_inbilling fragment)
    {
      this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View view)
    {
    	try
    	{
    		AdLauncher.launch(fragment.getActivity(), "YOUR_APP_ID");
    	}
    	catch (Exception e)
    	{
    		
    	}
    	
    	
    }
}
