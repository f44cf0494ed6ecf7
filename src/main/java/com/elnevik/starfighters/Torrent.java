/*
 * Turns button presses and device shakes into sounds and vibrations while showing a compass
 * heading. onCreate binds the views once, and onStart builds the SoundPool and shake listener that
 * onStop tears down, so each start/stop pair owns one pool. A single Handler times the repeating
 * laser, the missile reload and a delayed rumble, and onStop clears its whole queue. The
 * "checkvibe" preference is re-read on every press and repeat, and the shared checkvibe field it
 * fills decides whether later timed callbacks vibrate.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevik.starfighters.data.GlobalData;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.HashMap;

public class Torrent extends SensorsActivity {

	private Button b1;
	private Button b2;
	private Bitmap bitmap;
	private Vibrator vibe;
	private TextView rumbo = null;
	private View compassView = null;
	boolean checkvibe;
	private AdView adView;
	/**
	 * Keys into soundPoolMap; onStart maps each of the four to the sample ID SoundPool returned,
	 * and playSound looks them up by these values.
	 */
	int CANNON = 1;
	int BY = 2;
	int LAZER = 3;
	int EXPLOSION = 4;
	/**
	 * Kept from onCreate, but the listeners fetch the default preferences again on each event, so
	 * a changed vibration setting applies on the next press.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	private ShakeListener mShaker;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest());

		// With false, defaults from the preferences XML are applied only if they were never set,
		// so existing user choices are kept.
		PreferenceManager.setDefaultValues(Torrent.this, R.xml.preferences,
				false);

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		prefsEditor = prefs.edit();

		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		b1 = (Button) findViewById(R.id.misil);
		b1.setOnClickListener(clickbtn);
		b1.setBackgroundResource(R.drawable.cannon);
		b2 = (Button) findViewById(R.id.fuego);
		b2.setOnTouchListener(touchbtn);

		rumbo = (TextView) findViewById(R.id.rumbo);
		compassView = findViewById(R.id.compass);

	}

	protected void onStart() {

		super.onStart();

		getWindow().setBackgroundDrawableResource(R.drawable.torrent);

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.torrent);

		// When all four streams are busy, SoundPool stops one of them to start another. Samples
		// load in the background, so a sound requested before its load finishes may not play.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(CANNON, soundPool.load(this, R.raw.misil_rep, 1));
		soundPoolMap.put(BY, soundPool.load(this, R.raw.flybyfast, 2));
		soundPoolMap.put(LAZER, soundPool.load(this, R.raw.torrent, 3));
		soundPoolMap.put(EXPLOSION,
				soundPool.load(this, R.raw.explosion_rep, 4));

		// Created here and destroyed in onStop, so shakes are handled only while the screen is
		// started.
		mShaker = new ShakeListener(this);
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				playSound(BY);
			}
		});

	}

	protected void onStop() {

		super.onStop();
		// Shots and the reload still queued end with the screen; the missile is ready on return.
		handler.removeCallbacksAndMessages(null);
		b1.setEnabled(true);
		mShaker.destroy();
		soundPool.release();
		vibe.cancel();

		// The bitmap decoded in onStart is freed here and decoded again on the next onStart.
		bitmap.recycle();
		bitmap = null;

		System.gc();
	}

	protected void onDestroy() {

		super.onDestroy();
		adView.destroy();
		finish();
		System.gc();
	}

	/**
	 * Built while the activity is constructed on the main thread, so every posted Runnable runs
	 * there and may touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * A single instance, so removeCallbacks(mUpdateTask) cancels the pending repeat however many
	 * times it has reposted itself.
	 */
	private Runnable mUpdateTask = new Runnable() {

		public void run() {

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);

			// The task reschedules itself before playing, so shots repeat every 220 ms until
			// ACTION_UP, ACTION_CANCEL or onStop removes it.
			handler.postAtTime(this, SystemClock.uptimeMillis() + 220);

			playSound(LAZER);

			if (checkvibe) {
				vibe.vibrate(50);
			} else {
				vibe.vibrate(0);
			}

		}

	};

	/**
	 * Timeline of one missile: cannon sound at 0 ms, a 255 ms rumble at 5 ms, then at 1100 ms the
	 * explosion, a 1000 ms vibration and the button enabled again.
	 */
	OnClickListener clickbtn = new OnClickListener() {
		public void onClick(View v) {

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);

			if (v == b1) {
				playSound(CANNON);

				misil();
				// Reads checkvibe when it runs, which is the value just loaded unless another
				// press has refreshed it.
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

	/**
	 * Disabling b1 stops a second missile from being queued until misilon re-enables it.
	 */
	private void misil() {

		b1.setEnabled(false);

		// temporisador misil
		handler.postDelayed(new Runnable() {
			public void run() {

				misilon();
			}
		}, 1100);

	}

	private void misilon() {

		b1.setEnabled(true);

		playSound(EXPLOSION);

		if (checkvibe) {
			vibe.vibrate(1000);
		} else {
			vibe.vibrate(0);
		}

	}

	/**
	 * Hold-to-fire: ACTION_DOWN fires once at once, then mUpdateTask repeats every 220 ms; a
	 * one-second hold fires at 0, 220, 440, 660 and 880 ms.
	 */
	OnTouchListener touchbtn = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent motion) {

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);

			switch (motion.getAction()) {
			case MotionEvent.ACTION_DOWN:

				playSound(LAZER);

				if (checkvibe) {
					vibe.vibrate(50);
				} else {
					vibe.vibrate(0);
				}

				// Removing first means a repeated ACTION_DOWN restarts the single repeat chain
				// instead of starting a second one at double rate.
				handler.removeCallbacks(mUpdateTask);
				handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 220);

				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				handler.removeCallbacks(mUpdateTask);

				break;
			}

			// Returning false leaves the event to the button's own handling, so the button shows
			// its pressed state and keeps receiving the gesture through ACTION_UP.
			return false;
		}

	};

	/**
	 * After finish the key still goes to super, so the default back handling runs too.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.gc();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The compass view is redrawn only for accelerometer or magnetic-field events, while the
	 * heading text is refreshed on every event.
	 */
	public void onSensorChanged(SensorEvent evt) {

		super.onSensorChanged(evt);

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
		int direction = (int) (bearing / 22.5f);
		// Sixteen 22.5° sectors fold into eight labels, each taking two sectors. For example, 100°
		// gives 4.44, truncated to 4, so "E"; 350° gives 15, so "N". A value outside 0 to 15, such
		// as 360° giving 16, leaves the label empty.
		if (direction == 15 || direction == 0) {
			dirTxt = "N";
		} else if (direction == 1 || direction == 2) {
			dirTxt = "NE";
		} else if (direction == 3 || direction == 4) {
			dirTxt = "E";
		} else if (direction == 5 || direction == 6) {
			dirTxt = "SE";
		} else if (direction == 7 || direction == 8) {
			dirTxt = "S";
		} else if (direction == 9 || direction == 10) {
			dirTxt = "SW";
		} else if (direction == 11 || direction == 12) {
			dirTxt = "W";
		} else if (direction == 13 || direction == 14) {
			dirTxt = "NW";
		}

		// rumbo is set in onCreate, so this works only after onCreate has found the view.
		rumbo.setText((int) bearing + "° " + dirTxt);
	}

	/**
	 * sound must be one of the four keys, and the call must fall between onStart and onStop while
	 * soundPool is live.
	 */
	public void playSound(int sound) {

		AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);

		float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Scales by the media stream's current step, so with 7 of 15 steps both channels play at
		// about 0.47. The result is 0 when muted.
		streamVolume = streamVolume / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Priority 1, no loop and normal rate for every sound.
		soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1,
				0, 1f);

	}

	private void share() {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Check out \"Star Fighters\"");
		String message = "<a>https://market.android.com/details?id="
				+ getPackageName() + "</a>";
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html
				.fromHtml("<p>Check out <b> Star Fighters</b>, you can download it for free from Android Market !!! </p>"
						+ message));
		// ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the empty address
		// leaves the recipient to the user.
		emailIntent.setData(Uri.fromParts("mailto", "", null));
		try {
			startActivity(Intent.createChooser(emailIntent, "Send email.."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(Torrent.this, "Error", Toast.LENGTH_SHORT).show();
		}
	}

	private void about() {

		AlertDialog d = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon).setTitle(R.string.version)
				.setMessage(R.string.info).create();

		// The link handling must be set after show, because the message view exists only once the
		// dialog is shown.
		d.show();
		// Make the textview clickable. Must be called after show()
		((TextView) d.findViewById(android.R.id.message))
				.setMovementMethod(LinkMovementMethod.getInstance());

	}

	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Items other than info and settings fall through to the default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.info:

			about();

			return true;

		case R.id.settings:

			startActivity(new Intent(this, Preferences.class));

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
