/*
 * Activity whose only visible content is a Dialog built on the layout_frag_inbilling layout, given
 * its own title, message and button labels. The continue button goes to OpenBoyActivityListener
 * and the exit button to CloseDialogListener, each constructed with this activity. The activity
 * sets no content view of its own, and the dialog is sized to nine tenths of the display width.
 */
package com.fentevio.koojast;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ir.fensavex.farsi.TFace;

public class activityDialogforBoy extends Activity
{
  Button continueButton;
  Dialog dialog;
  Button exitButton;
  private TFace fontFace;
  
 
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    dialog = new Dialog(this);
    dialog.setContentView(R.layout.layout_frag_inbilling);
    
    // TFace supplies the nazanin_b typeface for both buttons; views are looked up on the dialog,
    // not the activity, because the dialog owns the inflated layout.
    fontFace = new TFace(getApplicationContext());
    
    continueButton = ((Button)this.dialog.findViewById(R.id.bthhh));
    exitButton = ((Button)this.dialog.findViewById(R.id.btiiiiiiiiii));
    this.continueButton.setTypeface(this.fontFace.nazanin_b);
    this.exitButton.setTypeface(this.fontFace.nazanin_b);
    ((TextView)this.dialog.findViewById(R.id.textView100)).setText(getString(R.string.bttitleboytext));
    ((TextView)this.dialog.findViewById(R.id.textViewff67)).setVisibility(View.INVISIBLE);
    this.continueButton.setText(getString(R.string.bttitleboy));
    this.exitButton.setText(getString(R.string.bttitleboyexit));
    this.continueButton.setOnClickListener(new OpenBoyActivityListener(this));
    this.exitButton.setOnClickListener(new CloseDialogListener(this));
    
    dialog.setTitle(getString(R.string.boydialogtitle));
    
    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    // Multiplying before dividing keeps the integer result close: a 1080 px wide display gives 972
    // px, while the height follows the content.
    dialog.getWindow().setLayout(9 * width / 10, LayoutParams.WRAP_CONTENT);
    
    dialog.show();
    
    
    
  }
  
  }
