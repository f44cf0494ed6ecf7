/*
 * Runs a fighter control screen with four parts: a missile button that fires, locks for 2.5 s and
 * then explodes, a laser button that keeps firing every 170 ms while held, a shake that plays a
 * fly-by sound, and a heading label updated from sensor events. onStart creates the sound pool and
 * the shake listener, and onStop releases them, so sounds play only between those calls. One
 * Handler carries every delayed and repeating task, and onStop empties it. Each click, touch and
 * repeat tick copies the vibration preference into checkvibe, and later tasks read it from there.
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

public class Geo extends SensorsActivity {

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
	 * Written by the click, touch and repeat handlers and read later by the delayed tasks; it
	 * defaults to true when the preference is unset.
	 */
	boolean checkvibe;
	/**
	 * The only keys loaded into soundPoolMap, and so the only values playSound accepts.
	 */
	int CANNON = 1, BY = 2, LAZER = 3, EXPLOSION = 4;
	/**
	 * Created on the main thread, so posted tasks, including re-enabling the missile button, run
	 * on the UI thread.
	 */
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
		rumbo = (TextView) findViewById(R.id.rumbo);
		compassView = findViewById(R.id.compass);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Background & Image set
		getWindow().setBackgroundDrawableResource(R.drawable.geonosian_fighter);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.geonosian_fighter);

		// Sounds Init
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		// Holds the sample IDs returned by load; four streams may play together, so held fire and
		// the missile sounds overlap.
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(CANNON, soundPool.load(this, R.raw.cannon, 1));
		soundPoolMap.put(BY, soundPool.load(this, R.raw.flybyawing, 2));
		soundPoolMap.put(LAZER, soundPool.load(this, R.raw.vwing, 3));
		soundPoolMap.put(EXPLOSION, soundPool.load(this, R.raw.explosion_cis, 4));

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
		// The pool is rebuilt in onStart; removing every queued task above stops a pending shot
		// from using it after release.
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
						// Runs 1150 ms after the click; the pattern waits 0 ms, buzzes 300, pauses
						// 150 and buzzes 300 again, and the -1 plays it once.
						if (checkvibe) {
							// Set vibrate
							long[] pattern = { 0, 300, 150, 300 };
							vibe.vibrate(pattern, -1);
						} else {
							vibe.vibrate(0);
						}
					}
				}, 1150);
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
					vibe.vibrate(40);
				} else {
					vibe.vibrate(0);
				}
				// Clearing any pending tick first stops a repeated ACTION_DOWN from running two
				// loops at double the rate.
				handler.removeCallbacks(mUpdateTask);
				// The first shot plays at once above; holding for 500 ms gives shots at 0, 170 and
				// 340 ms before release removes the next tick.
				handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 170);
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// finger left the screen, or the touch was cancelled
				handler.removeCallbacks(mUpdateTask);
				break;
			}
			// Returning false leaves the touch unconsumed, so the button still handles it
			// normally.
			return false;
		}
	};

	/**
	 * Repeats the laser every 170 ms while the fire button is held. It re-posts itself first, so
	 * only its removal on ACTION_UP, ACTION_CANCEL or onStop stops it.
	 */
	private Runnable mUpdateTask = new Runnable() {

		public void run() {
			// Recarreguem shared
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);

			// Posting the next tick before the work keeps the spacing at 170 ms however long the
			// sound call takes.
			handler.postAtTime(this, SystemClock.uptimeMillis() + 170);
			// Sonido
			playSound(LAZER);
			// Shared preferences
			if (checkvibe) {
				vibe.vibrate(40);
			} else {
				vibe.vibrate(0);
			}

		}
	};

	/**
	 * Misilon re-enables the button after 2500 ms, so only one missile is in flight; onStop
	 * re-enables it early after clearing the handler.
	 */
	private void misil() {
		b1.setEnabled(false);
		handler.postDelayed(new Runnable() {
			public void run() {
				misilon();
			}
		}, 2500);
	}

	private void misilon() {
		b1.setEnabled(true);
		playSound(EXPLOSION);
		// Uses the value of checkvibe stored by the most recent click, touch or laser tick.
		if (checkvibe) {
			vibe.vibrate(1000);
		} else {
			vibe.vibrate(0);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		// Back finishes the activity, and the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.gc();
		}

		return super.onKeyDown(keyCode, msg);
	}

	public void onSensorChanged(SensorEvent evt) {
		super.onSensorChanged(evt);
		// Only accelerometer and magnetic events trigger a compass redraw, while the label is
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
		// Divides the bearing into sixteen slices of 22.5°; 200° gives 8.88, truncated to 8, so
		// "S", and 30° gives 1, so "NE".
		int range = (int) (bearing / (360f / 16f));
		// N takes slices 15 and 0, from 337.5° through 22.5°; any slice outside 0 to 15 leaves
		// dirTxt empty and only the degrees show.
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

		// The degree value is truncated rather than rounded, so 359.9 is shown as 359.
		rumbo.setText(bearingInt + "°" + " " + dirTxt);
	}

	public void playSound(int sound) {
		/* Plays the sound at the current music stream volume. */
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Turns the music stream level into a 0 to 1 fraction; a volume of 10 out of 15 plays at
		// about 0.67.
		streamVolumeCurrent = streamVolumeCurrent / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		soundPool.play(soundPoolMap.get(sound), streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1.0f);

	}
	private void share() {		
		String link= "<a>https://market.android.com/details?id=" + getPackageName() + "</a>";
		// The mailto scheme with an empty address limits matches to email apps and leaves the
		// recipient blank for the user.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out \"Star Fighters\"");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<p>Check out <b> Star Fighters</b>, you can download it for free from Android Market !!! </p>" + link)); 
		try {
			startActivity(Intent.createChooser(emailIntent, "Send email.."));
		} 
		catch (ActivityNotFoundException ex) {
			Toast.makeText(Geo.this, "Error", Toast.LENGTH_SHORT).show();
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
		// Opens the settings screen; the handlers reread the vibration option on each press, so
		// changes apply right away.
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
