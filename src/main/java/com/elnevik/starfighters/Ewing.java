/*
 * Drives a fighter control screen: a missile button that plays a launch sound, buzzes and then
 * locks itself for 2.1 s until an explosion, a hold-to-fire laser button that repeats its sound
 * and buzz every 220 ms, a shake that plays a fly-by sound, and a heading label fed by sensor
 * events. The sounds and the shake listener are built in onStart and released in onStop, so
 * playSound and the shake callback only work between those two calls. All timed work runs through
 * one Handler, which onStop clears. The vibration setting is reread from shared preferences into
 * checkvibe on every click, touch and repeat tick.
 */
package com.elnevik.starfighters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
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

public class Ewing extends SensorsActivity {

	private Bitmap bitmap;
	/**
	 * The heading label that updateText writes to, found in onCreate.
	 */
	private TextView rumbo = null;
	private View compassView = null;
	private Button b1, b2;
	private ShakeListener mShaker;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	private Vibrator vibe;
	/**
	 * Shared by every handler; the delayed impact buzz and misilon read whatever value was stored
	 * last, which is true when the key is absent.
	 */
	boolean checkvibe;
	/**
	 * Keys into soundPoolMap; playSound must be given one of these four values.
	 */
	int CANNON = 1, BY = 2, LAZER = 3, EXPLOSION = 4;
	private Handler handler = new Handler();
	private AdView adView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		adView = (AdView) this.findViewById(R.id.adView);
		final AdRequest request = new AdRequest();
		adView.loadAd(request);

		// Load the default values from preferences.xml (first time only) and get the SharedPreferences
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefsEditor = prefs.edit();

		// Sound & Vibration
		vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		b1 = (Button) findViewById(R.id.misil);
		b1.setOnClickListener(clickbtn);
		b2 = (Button) findViewById(R.id.fuego);
		b2.setOnTouchListener(touchbtn);
		// Referencia rumbo
		rumbo = (TextView) findViewById(R.id.rumbo);
		compassView = findViewById(R.id.compass);

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Background & Image set
		getWindow().setBackgroundDrawableResource(R.drawable.e_wing);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.e_wing);

		// Sounds Init
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		// Maps each key to the sample ID that load returns; the pool plays up to four streams at
		// once, so laser, missile and explosion can overlap.
		soundPoolMap = new HashMap<Integer, Integer>();

		soundPoolMap.put(CANNON, soundPool.load(this, R.raw.misil_rebel, 1));
		soundPoolMap.put(BY, soundPool.load(this, R.raw.flybyfast2, 2));
		soundPoolMap.put(LAZER, soundPool.load(this, R.raw.ewing, 3));
		soundPoolMap.put(EXPLOSION, soundPool.load(this, R.raw.explosion, 4));

		// AGITAR
		mShaker = new ShakeListener(this);
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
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
		// Released here and rebuilt in onStart; clearing the handler above keeps queued shots from
		// reaching the released pool.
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
		this.finish();
		System.gc();
	}

	// disparem el misil
	View.OnClickListener clickbtn = new View.OnClickListener() {

		public void onClick(View v) {
			// Recarreguem shared
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);

			if (v == b1) {
				playSound(CANNON);
				misil();
				// Handler para vibrate al impacto
				handler.postDelayed(new Runnable() {
					public void run() {
						// Runs 5 ms after the click, so this 275 ms pulse follows the launch sound
						// almost at once, well before the 1000 ms buzz in misilon.
						if (checkvibe) {
							vibe.vibrate(275);
						} else {
							vibe.vibrate(0);
						}
					}
				}, 5);
			}
		}
	};

	View.OnTouchListener touchbtn = new View.OnTouchListener() {
		// Pressed key button
		public boolean onTouch(View v, MotionEvent event) {

			// Recarreguem shared
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);

			int eventaction = event.getAction();

			switch (eventaction) {

			case MotionEvent.ACTION_DOWN:
				// finger is on screen
				playSound(LAZER);

				if (checkvibe) {
					vibe.vibrate(50);
				} else {
					vibe.vibrate(0);
				}
				// Dropping any pending tick first stops a second ACTION_DOWN from starting a
				// second loop that would double the fire rate.
				handler.removeCallbacks(mUpdateTask);
				// The first shot sounds at once above, and repeats follow; holding for 700 ms
				// gives shots at 0, 220, 440 and 660 ms.
				handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 220);
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// finger left the screen, or the touch was cancelled
				handler.removeCallbacks(mUpdateTask);
				break;
			}
			// Returning false leaves the event unconsumed, so the button keeps its normal touch
			// handling.
			return false;
		}
	};

	/**
	 * Repeats the laser sound and buzz every 220 ms while the fire button is held. It re-posts
	 * itself before doing the work, so the loop only ends when ACTION_UP,
	 * ACTION_CANCEL or onStop removes it.
	 */
	private Runnable mUpdateTask = new Runnable() {

		public void run() {
			// Recarreguem shared
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);

			// Scheduling the next tick before the work means time spent playing the sound does not
			// stretch the 220 ms period.
			handler.postAtTime(this, SystemClock.uptimeMillis() + 220);
			// Sonido
			playSound(LAZER);
			// Shared preferences
			if (checkvibe) {
				vibe.vibrate(50);
			} else {
				vibe.vibrate(0);
			}

		}
	};

	/**
	 * Misilon re-enables the button when the 2100 ms delay ends, so only one missile can be in
	 * flight at a time.
	 */
	private void misil() {
		b1.setEnabled(false);
		handler.postDelayed(new Runnable() {
			public void run() {
				misilon();
			}
		}, 2100);
	}

	private void misilon() {
		b1.setEnabled(true);
		playSound(EXPLOSION);
		// This holds the value stored by the latest click, touch or laser tick, not necessarily
		// the one read when the missile was fired.
		if (checkvibe) {
			vibe.vibrate(1000);
		} else {
			vibe.vibrate(0);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.gc();
		}

		return super.onKeyDown(keyCode, msg);
	}

	public void onSensorChanged(SensorEvent evt) {
		super.onSensorChanged(evt);
		// Only accelerometer and magnetic readings redraw the compass, but the label below is
		// refreshed on every sensor event.
		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER
				|| evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			if (compassView != null) {
				compassView.postInvalidate();
			}
		}
		updateText(GlobalData.getBearing());
	}

	private void updateText(float bearing) {

		String dirTxt = "";
		int bearingInt = (int) bearing;
		// Splits the circle into sixteen 22.5° slices, two per compass point; 100° gives 4.44,
		// truncated to 4, so "E".
		int range = (int) (bearing / (360f / 16f));
		// N covers slices 15 and 0, from 337.5° to 22.5°; a bearing of 360 or more gives slice 16
		// and leaves dirTxt empty.
		if (range == 15 || range == 0)
			dirTxt = "N";
		else if (range == 1 || range == 2)
			dirTxt = "NE";
		else if (range == 3 || range == 4)
			dirTxt = "E";
		else if (range == 5 || range == 6)
			dirTxt = "SE";
		else if (range == 7 || range == 8)
			dirTxt = "S";
		else if (range == 9 || range == 10)
			dirTxt = "SW";
		else if (range == 11 || range == 12)
			dirTxt = "W";
		else if (range == 13 || range == 14)
			dirTxt = "NW";

		rumbo.setText(bearingInt + "°" + " " + dirTxt);
	}

	public void playSound(int sound) {
		/* Plays the sound at the current music stream volume. */
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Scales by the music stream level; a volume of 7 out of a maximum of 15 plays at about
		// 0.47 on both channels.
		streamVolumeCurrent = streamVolumeCurrent / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		soundPool.play(soundPoolMap.get(sound), streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1.0f);

	}
	
	private void share() {		
	    String link= "<a>https://market.android.com/details?id=" + getPackageName() + "</a>";
	    // A mailto URI with an empty address lets only email apps match and leaves the recipient
	    // for the user to enter.
	    Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out \"Star Fighters\"");
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<p>Check out <b> Star Fighters</b>, you can download it for free from Android Market !!! </p>" + link)); 
	              try {
	                 startActivity(Intent.createChooser(emailIntent, "Send email.."));
	              } 
	              catch (ActivityNotFoundException ex) {
	                 Toast.makeText(Ewing.this, "Error", Toast.LENGTH_SHORT).show();
	              }

	}
	
	
	private void about() {
	    AlertDialog aboutbox = new AlertDialog.Builder(this).setIcon(
			R.drawable.icon).setTitle(R.string.version).setMessage(
				R.string.info).create();
			aboutbox.show(); 
			// Make the textview clickable. Must be called after show()
			((TextView)aboutbox.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
			
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Changes made in settings apply on the next press, because the handlers reread the
	        // vibration option each time.
	        case R.id.settings:
	        	Intent settingsActivity = new Intent(this,
	                    Preferences.class);
	            startActivity(settingsActivity);
                return true;
	        case R.id.info:
	        	about();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}


}
