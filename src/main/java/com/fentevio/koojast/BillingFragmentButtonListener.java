/*
 * Click handler that passes the activity hosting its frag_inbilling to AdLauncher.launch; any
 * exception thrown during the launch is caught and dropped.
 */
package com.fentevio.koojast;

import android.view.View;

final class BillingFragmentButtonListener implements View.OnClickListener
{
    final frag_inbilling fragment;
    
    BillingFragmentButtonListener(frag_inbilling fragment)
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
