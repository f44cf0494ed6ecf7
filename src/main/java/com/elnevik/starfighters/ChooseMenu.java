/*
 * Shows a menu screen of four buttons, each opening one list activity and giving a 20 ms
 * vibration. onCreate builds a single click listener that tells the buttons apart by identity and
 * attaches it to all four. The options menu offers only an about dialog.
 */
package com.elnevik.starfighters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class ChooseMenu extends Activity {
	
	/**
	 * Kept as fields so the shared listener can compare the clicked view against each one.
	 */
	private Button b1, b2, b3, b4;
	private Vibrator vibe;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_menu);
        
        b1 = (Button) findViewById(R.id.btn1);
        b2 = (Button) findViewById(R.id.btn2);
        b3 = (Button) findViewById(R.id.btn3);
        b4 = (Button) findViewById(R.id.btn4);
        
        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        
		// Each branch starts its list activity from the clicked view's context and then vibrates
		// for 20 ms. A view that matches none of the four starts nothing.
		View.OnClickListener clickbtn = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent;
				if (v == b1) {
					intent = new Intent(v.getContext(), ImperialList.class);
					v.getContext().startActivity(intent);	
					vibe.vibrate(20);	
				}
				else if (v == b2) {
					intent = new Intent(v.getContext(), RepublicList.class);
					v.getContext().startActivity(intent);
					vibe.vibrate(20);
				}
				else if (v == b3) {
					intent = new Intent(v.getContext(), RebelList.class);
					v.getContext().startActivity(intent);
					vibe.vibrate(20);
				}
				else if (v == b4) {
					intent = new Intent(v.getContext(), CISList.class);
					v.getContext().startActivity(intent);
					vibe.vibrate(20);
				}				
			}
		};	
		b1.setOnClickListener(clickbtn);
		b2.setOnClickListener(clickbtn);
		b3.setOnClickListener(clickbtn);
		b4.setOnClickListener(clickbtn);
	}
	
	@Override
    public void onDestroy() {
    	super.onDestroy(); 
    	System.gc();
        finish();
    }
	
	/**
	 * Back finishes this screen, and the key still goes on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.gc();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds a mailto intent with a subject and an HTML body that links to the app's store page by
	 * package name, then shows a chooser. An "Error" toast appears if no app can take it.
	 */
	private void share() {
    	Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
    	  "mailto", "", null));
    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out \"Star Fighters\"");
    	String link = "<a>https://market.android.com/details?id=" + getPackageName() + "</a>";
    	emailIntent.putExtra(
    	  Intent.EXTRA_TEXT, 
    	  Html.fromHtml("<p>Check out <b> Star Fighters</b>, you can download it for free from Android Market !!! </p>" + link));
    	
    	try {  
    		startActivity(Intent.createChooser(emailIntent, "Send email.."));
    	}
    	catch (ActivityNotFoundException ex) {
    		Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Shows the icon, the version title and the info text from resources in a dialog with no
     * buttons.
     */
    private void about() {
		AlertDialog d = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.version)
			.setMessage(R.string.info)
			.create();
		d.show();
		// Make the textview clickable. Must be called after show()
		((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Inflates main_menu, a different menu from the one on the fighter screens. Returning true
	 * makes it show.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}
	
	/**
	 * Only the info item is handled here; any other id goes to the superclass, and its result is
	 * returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.info:
				about();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
