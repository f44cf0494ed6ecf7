/*
 * Runs a screen that turns button presses and shakes into sounds and vibration and shows the
 * device heading. Holding the fire button keeps a self-rescheduling laser task on the shared
 * Handler going every 260 ms, while the missile button plays CANNON, disables itself for 1500 ms,
 * then plays EXPLOSION. onStart creates the SoundPool and shake listener that onStop releases, so
 * playSound needs onStart to have run, and onStop also drops every task queued on the Handler.
 * checkvibe is reread from preferences on each touch, click and repeat tick. Sensor events redraw
 * the compass view and refresh the heading text from the bearing in GlobalData.
 */
package com.elnevik.starfighters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevik.starfighters.data.GlobalData;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.HashMap;

public class Tbomber extends SensorsActivity {

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private Vibrator vibe;
	private TextView rumbo = null;
	boolean checkvibe;
	private ShakeListener mShaker;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	private Button b1;
	private Button b2;
	/**
	 * Keys into soundPoolMap, filled in onStart: CANNON is the b1 click, BY the shake, LAZER the
	 * fire button and EXPLOSION the end of the reload.
	 */
	int CANNON = 1; 
	int BY = 2;
	int LAZER = 3;
	int EXPLOSION = 4;
	private AdView adView;
	private Bitmap bitmap;
	private View compassView = null;
	/**
	 * Built with the activity, so its tasks run on the thread that created the screen; the repeat
	 * task, the reload and the delayed vibration all share it, and onStop cancels them together.
	 */
	private Handler handler = new Handler();
	// Repeats the laser shot while the fire button is held down
	private Runnable mUpdateTask = new Runnable() {
		public void run() 
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
			checkvibe = prefs.getBoolean("checkvibe",true);
			// Reschedules itself before playing, so shots repeat every 260 ms until ACTION_UP,
			// ACTION_CANCEL or onStop removes the callback. The preference is reread on each tick,
			// so a change takes effect during a hold.
			handler.postAtTime(this, SystemClock.uptimeMillis() + 260);
			playSound(LAZER);

			if (checkvibe){
				vibe.vibrate(50);
			}else{
				vibe.vibrate(0);
			}	
		}
	};	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		adView = (AdView)this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest()); 

		// Passing false writes the defaults from R.xml.preferences only if never applied, keeping
		// user choices; later reads still use true as the default for checkvibe.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefsEditor = prefs.edit();
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		b1 = (Button)findViewById(R.id.misil);
		b1.setOnClickListener(clickbtn);
		b1.setBackgroundResource(R.drawable.cannon);

		b2 = (Button)findViewById(R.id.fuego);
		b2.setOnTouchListener(touchbtn);

		rumbo = (TextView) findViewById(R.id.rumbo);
		compassView = findViewById(R.id.compass);

}
	
	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setBackgroundDrawableResource(R.drawable.tie_bomber);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tie_bomber);

		// At most four sounds play together.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC,100);
		soundPoolMap = new HashMap<Integer, Integer>();

		// Each load hands back an ID immediately while decoding continues in the background, so an
		// early play can be silent.
		soundPoolMap.put(CANNON, soundPool.load(this, R.raw.misil_emp, 1));
		soundPoolMap.put(BY, soundPool.load(this, R.raw.flybymed, 2));
		soundPoolMap.put(LAZER, soundPool.load(this, R.raw.tieb, 3));
		soundPoolMap.put(EXPLOSION, soundPool.load(this, R.raw.explosion_emp, 4));

		// Created on each start and destroyed in onStop; a shake plays BY.
		mShaker = new ShakeListener(this);
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() { 	
			public void onShake()
			{
				playSound(BY);
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Shots and the reload still queued end with the screen; the missile is ready on return.
		handler.removeCallbacksAndMessages(null);
		b1.setEnabled(true);
		mShaker.destroy();
		// A new pool is made in the next onStart, so nothing can play while the screen is stopped.
		soundPool.release();
		vibe.cancel();
		bitmap.recycle();
		bitmap = null;
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adView.destroy();
		finish();
		System.gc();
	}
	
	/**
	 * Reacts only to b1: plays CANNON, starts the reload through misil and, 5 ms later, vibrates
	 * 275 ms when enabled; misilon later reads the checkvibe stored here unless a touch or tick
	 * has rewritten it.
	 */
	View.OnClickListener clickbtn = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
			checkvibe = prefs.getBoolean("checkvibe",true);
			if (v == b1){	
				playSound(CANNON);
				misil();
				handler.postDelayed(new Runnable() {
					public void run() 
					{
						if (checkvibe){
							vibe.vibrate(275);
						}else{
							vibe.vibrate(0);
						}
					}
				}, 5);

			} 
		}
	};
	
	/**
	 * Disables b1 so a second launch cannot start; after 1500 ms misilon enables it again, and
	 * clicks meanwhile reach no listener.
	 */
	private void misil(){
		b1.setEnabled(false);
		handler.postDelayed(new Runnable() {
			public void run() 
			{
				misilon();
			}
		}, 1500);

	}
	
	/**
	 * Finishes the reload: b1 works again and EXPLOSION plays, with a 1000 ms vibration when
	 * checkvibe, as last stored, is true.
	 */
	private void misilon(){
		b1.setEnabled(true);
		playSound(EXPLOSION);
		if (checkvibe){
			vibe.vibrate(1000);
		}else{
			vibe.vibrate(0);
		}
	}
	/**
	 * ACTION_DOWN shoots once and schedules the repeat 260 ms ahead; removing mUpdateTask first
	 * keeps only one chain alive. Returning false lets the Button handle the event as well.
	 */
	View.OnTouchListener touchbtn = new View.OnTouchListener() { 
		public boolean onTouch(View v, MotionEvent motion) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
			checkvibe = prefs.getBoolean("checkvibe",true);

			int action = motion.getAction();
			if (action == MotionEvent.ACTION_DOWN){
				playSound(LAZER);
				if (checkvibe){
					vibe.vibrate(50);
				}else{					
					vibe.vibrate(0);
				}
				handler.removeCallbacks(mUpdateTask);
				handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 260);
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){

				handler.removeCallbacks(mUpdateTask);
			}
			return false;
		}
	};	
	/**
	 * Back finishes the activity and still forwards the key to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.gc();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onSensorChanged(SensorEvent evt)
	{
		super.onSensorChanged(evt);
		// Only accelerometer and magnetic readings trigger a compass redraw, queued through
		// postInvalidate.
		if (evt.sensor.getType() ==  android.hardware.Sensor.TYPE_ACCELEROMETER
				|| evt.sensor.getType() ==  android.hardware.Sensor.TYPE_MAGNETIC_FIELD
				)
		{
			if (compassView != null) 
				compassView.postInvalidate();
		}

		// The text updates on every sensor event, whatever its type.
		updateText(GlobalData.getBearing());

	}
	private void updateText(float bearing)
	{
		// Uses 16 sectors of 22.5 degrees, each label covering two, so N runs 337.5 to 22.5.
		// Example: 200 / 22.5 = 8.89, truncated to 8, gives S; 10 gives 0, so N. Bearings of 360
		// or more, or -22.5 or less, leave the label empty.
		int range = (int) (bearing / (360f / 16f));
		String dirTxt = "";

		if (range == 15 || range == 0) dirTxt = "N";
		else if (range == 1 || range == 2) dirTxt = "NE";
		else if (range == 3 || range == 4) dirTxt = "E";
		else if (range == 5 || range == 6) dirTxt = "SE";
		else if (range == 7 || range == 8) dirTxt = "S";
		else if (range == 9 || range == 10) dirTxt = "SW";
		else if (range == 11 || range == 12) dirTxt = "W";
		else if (range == 13 || range == 14) dirTxt = "NW";

		// Degrees are truncated, so 200.7 shows as 200° S.
		rumbo.setText((int)bearing + "\u00B0 " + dirTxt);
	}

	/**
	 * Both channels take the music stream's current volume over its maximum, e.g. 3 of 15 gives
	 * 0.2; priority 1, no loop, normal rate. A key missing from the map gives null and throws when
	 * unboxed.
	 */
	public void playSound(int sound)
	{
		AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, 1f);
	}

	/**
	 * Sends a mailto intent through a chooser with a fixed subject and an HTML body carrying a
	 * store link from the package name; with no handler app, an Error toast appears.
	 */
	private void share()
	{ 	

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO,  Uri.fromParts("mailto","", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out \"Star Fighters\"");

		String link = "<a>" + "https://market.android.com/details?id=" + getPackageName() + "</a>";
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>Check out <b> Star Fighters</b>, you can download it for free from Android Market !!! </p>" + link));

		try {
			startActivity(Intent.createChooser(emailIntent, "Send email.."));
		} catch (android.content.ActivityNotFoundException ex) {
			//no activity available that can do SENDTO
			Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
		} 
	}
	/**
	 * The message view is only available after show, so links in the info text are made tappable
	 * afterwards.
	 */
	private void about() {

		AlertDialog d = new AlertDialog.Builder(Tbomber.this)
		.setIcon(R.drawable.icon).setTitle(R.string.version)
		.setMessage(R.string.info).create();		
		d.show();
		((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	/**
	 * settings opens Preferences, info shows the about dialog, and other items fall to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {

		case R.id.settings:
			startActivity(new Intent(this, Preferences.class));
			handled = true;
			break;  
		case R.id.info:
			about();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
}
