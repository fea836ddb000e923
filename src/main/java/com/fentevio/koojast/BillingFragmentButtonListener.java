package com.fentevio.koojast;

import android.view.View;

final class BillingFragmentButtonListener implements View.OnClickListener
{
    final frag_inbilling fragment;
    
    BillingFragmentButtonListener(frag_inbilling fragfreeto)
    {
      fragment = fragfreeto;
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
