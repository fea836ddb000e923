/*
 * Activity showing a message with continue and exit buttons, both wired to openHomePage, which
 * passes this activity to AdLauncher.launch. Fonts and the callocinbilling preferences are loaded
 * in onCreate before the views are styled. When boyedapp is 4, the same value that makes Rsms skip
 * its message counter, the text switches to the green boy_message3 and the continue button is
 * hidden.
 */
package com.fentevio.koojast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.fensavex.farsi.TFace;

public class activityforBoy extends Activity
{
  public static String logTag = "CallLocInBilling";

  String billingPublicKey = "YOUR_BILLING_PUBLIC_KEY";
  Button continueButton;
  Button exitButton;
  boolean dismissed = false;
  TFace fontFace;
  SharedPreferences prefs;

  public final void openHomePage()
  {
    AdLauncher.launch(this, "YOUR_APP_ID");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only defers to the base class; no result is handled here.
    super.onActivityResult(requestCode, resultCode, data);
    
  }

 
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_activityforboye);
    fontFace = new TFace(getApplicationContext());
    
    prefs = getApplicationContext().getSharedPreferences("callocinbilling", Context.MODE_PRIVATE);
    continueButton = ((Button)findViewById(R.id.bthhh));
    exitButton = ((Button)findViewById(R.id.btiiiiiiiiii));
    continueButton.setTypeface(this.fontFace.nazanin_b);
    exitButton.setTypeface(this.fontFace.nazanin_b);
    if(prefs.getInt("boyedapp", 0)==4)
    {
    	((TextView)findViewById(R.id.textView100)).setText(getString(R.string.boy_message3));
    	((TextView)findViewById(R.id.textView100)).setTextColor(Color.GREEN);
    	// GONE removes the continue button from the layout; the exit button remains and still
    	// calls openHomePage.
    	continueButton.setVisibility(View.GONE);
    }
    
    
    
    continueButton.setOnClickListener(new BoyAcceptClickListener(this));
    exitButton.setOnClickListener(new BoyExitClickListener(this));
  }

  
}
