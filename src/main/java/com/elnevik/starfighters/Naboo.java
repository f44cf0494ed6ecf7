/*
 * Runs one fighter screen: two buttons fire sounds with optional vibration, a shake plays a
 * fly-by, and sensor updates redraw a compass view and a heading label. onCreate wires views and
 * listeners once, while onStart builds the SoundPool, sound map, background bitmap and shake
 * listener that onStop tears down again, so playSound works only between those two calls. Each
 * shot path reads the checkvibe preference afresh, so a change made in the settings screen applies
 * on the next press. One Handler carries the repeating laser, the delayed vibration and the
 * missile reload, which lets onStop cancel them all at once.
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

public class Naboo extends SensorsActivity {
	private SoundPool soundPool;
	private Vibrator vibe;
	private ShakeListener mShaker;
	/**
	 * Keys into soundPoolMap; playSound takes one of these, not a SoundPool sound ID.
	 */
	int CANNON = 1, BY = 2, LAZER = 3, EXPLOSION = 4;
	private AdView adView;
	/**
	 * Maps the four keys above to the IDs returned by soundPool.load; rebuilt in every onStart
	 * because the pool it refers to is released in onStop.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	private TextView rumbo = null;
	private View compassView = null;
	private Handler handler = new Handler();
	/**
	 * Last value read from the checkvibe preference; misilon uses the value stored by the click
	 * that started the reload.
	 */
	boolean checkvibe;
	private Bitmap bitmap;
	private Button b1;
	private Button b2;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * Repeats the laser while the fire button is held. It reposts itself 240 ms ahead before
	 * playing, so the chain keeps going until touchbtn removes it on ACTION_UP or
	 * ACTION_CANCEL, or onStop does.
	 */
	private Runnable mUpdateTask = new Runnable() {
		public void run() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);
			handler.postAtTime(this, SystemClock.uptimeMillis() + 240);
			playSound(LAZER);
			if (checkvibe) {
				vibe.vibrate(50);
			} else {
				vibe.vibrate(0);
			}
		}
	};

	/**
	 * Fires the missile from b1: the cannon sound plays, misil starts the reload, and the long
	 * vibration is posted 5 ms later on the shared handler, so onStop can still drop it.
	 */
	View.OnClickListener clickbtn = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);
			if (v == b1) {
				playSound(CANNON);
				misil();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (checkvibe) {
							vibe.vibrate(255);
						} else {
							vibe.vibrate(0);
						}
					}
				}, 5);

			}
		}
	};

	View.OnTouchListener touchbtn = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent motion) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);
			int action = motion.getAction();
			// Pressing b2 fires one laser at once and schedules mUpdateTask 240 ms later; removing
			// any pending copy first keeps a second ACTION_DOWN from starting two chains.
			if (action == MotionEvent.ACTION_DOWN) {
				playSound(LAZER);
				if (checkvibe) {
					vibe.vibrate(50);
				} else {
					vibe.vibrate(0);
				}
				handler.removeCallbacks(mUpdateTask);
				handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 240);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				handler.removeCallbacks(mUpdateTask);
			}
			// Returning false leaves the event unconsumed, so the button still gets its own
			// pressed state and click handling.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefsEditor = prefs.edit();
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		b1 = (Button) findViewById(R.id.misil);
		b1.setOnClickListener(clickbtn);
		b1.setBackgroundResource(R.drawable.cannon);
		b2 = (Button) findViewById(R.id.fuego);
		b2.setOnTouchListener(touchbtn);
		// updateText uses rumbo, so these must be set before sensor events arrive.
		rumbo = (TextView) findViewById(R.id.rumbo);
		compassView = findViewById(R.id.compass);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setBackgroundDrawableResource(R.drawable.naboo_fighter);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.naboo_fighter);
		// At most 4 streams play at once on the music stream; the last argument of each load below
		// is that sound's priority.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(CANNON, soundPool.load(this, R.raw.misil_rep, 1));
		soundPoolMap.put(BY, soundPool.load(this, R.raw.flybytie, 2));
		soundPoolMap.put(LAZER, soundPool.load(this, R.raw.ywing, 3));
		soundPoolMap.put(EXPLOSION, soundPool.load(this, R.raw.explosion_rep, 4));
		// A new shake listener is made on each start and destroyed in onStop; each shake plays the
		// fly-by sound.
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
		soundPool.release();
		vibe.cancel();
		// The bitmap decoded in onStart is recycled here and decoded again on the next start.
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

	/**
	 * Disables b1 for 1400 ms, so the missile cannot be fired again until misilon runs; the delay
	 * sits on the shared handler, which onStop clears.
	 */
	private void misil() {
		b1.setEnabled(false);
		handler.postDelayed(new Runnable() {
			public void run() {
				misilon();
			}
		}, 1400);
	}

	/**
	 * Ends the reload: b1 becomes usable again, the explosion plays, and a one-second vibration
	 * follows if checkvibe was on at the last read.
	 */
	private void misilon() {
		b1.setEnabled(true);
		playSound(EXPLOSION);
		if (checkvibe) {
			vibe.vibrate(1000);
		} else {
			vibe.vibrate(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the screen; the key is still passed on to the superclass afterwards.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			System.gc();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSensorChanged(SensorEvent evt) {
		super.onSensorChanged(evt);
		// Only magnetic and accelerometer events redraw the compass, while the heading text is
		// refreshed from GlobalData on every event.
		if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD || evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			if (compassView != null) {
				compassView.postInvalidate();
			}
		}
		updateText(GlobalData.getBearing());
	}

	private void updateText(float bearing)
	/*
	 * Determine direction (N, S, E, W or some combination) based on bearing value
	 */
	{
		// Splits the circle into 16 sectors of 22.5 degrees and pairs neighbours, so each label
		// covers 45 degrees; e.g. 100 / 22.5 = 4.44 truncates to 4, giving E, and 350 gives 15,
		// giving N. A bearing of exactly 360 gives 16, which no branch takes, so the label stays
		// empty.
		int range = (int) (bearing / (360f / 16f));
		String dirTxt = "";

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

		// The degrees are truncated too, so a bearing of 100.7 is shown as 100° followed by the
		// label.
		rumbo.setText((int) bearing + "\u00B0 " + dirTxt);
	}

	/**
	 * Plays a sound by its key at the current music volume as a 0 to 1 fraction, e.g. level 7 of
	 * 15 gives about 0.47 for both channels, with priority 1, no loop and normal rate. Needs the
	 * pool and map built in onStart; a key other than the four above has no entry in the map.
	 */
	public void playSound(int sound) {
		/** Leo el volumen del stream de música. */
		AudioManager mngr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float streamVolume = mngr.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume / mngr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		/** Eligo el sonido desde soundPoolMap. */

		soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, 1f);
	}

	private void share() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out \"Star Fighters\"");
		String uri = "<a>https://market.android.com/details?id=" + getPackageName() + "</a>";
		String emailText = "<p>Check out <b> Star Fighters</b>, you can download it for free from Android Market !!! </p>" + uri;
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailText));
		try {
			startActivity(Intent.createChooser(emailIntent, "Send email.."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(Naboo.this, "Error", Toast.LENGTH_SHORT).show();
		}
	}

	private void about() {
		// The message view is looked up only after show(), and link movement lets the links in the
		// info text be tapped.
		AlertDialog d = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.version).setMessage(R.string.info)
				.create();
		d.show();
		((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		// Settings opens the preferences screen and info shows the about dialog; any other item
		// goes to the superclass.
		case R.id.settings:
			startActivity(new Intent(this, Preferences.class));
			return true;
		case R.id.info:
			about();
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}

}
