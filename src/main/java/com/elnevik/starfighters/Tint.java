/*
 * The same screen as the fighter variant but with the interceptor background and its own fly-by
 * and laser samples. The cannon reload takes 1300 ms, and the held fire button repeats every 180
 * ms with 40 ms vibrations. onStart creates the sound pool and shake listener, and onStop releases
 * them and clears every post on the shared handler. Sensor events repaint the compass and relabel
 * the heading from GlobalData.
 */
package com.elnevik.starfighters;

import android.app.AlertDialog;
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

public class Tint extends SensorsActivity {

	private ShakeListener mShaker; 
	private SoundPool soundPool; 
	private HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Sound keys passed to playSound; soundPoolMap maps each to the sample ID that load returned
	 * in onStart.
	 */
	int CANNON = 1;
	int BY = 2;
	int LAZER = 3;
	int EXPLOSION = 4;
	/**
	 * Refreshed from preferences by each click, touch and repeat. The reload's misilon reuses the
	 * value set by the triggering click.
	 */
	boolean checkvibe;
	private Button b1;
	private Button b2;
	/**
	 * The heading label for updateText; both fields are assigned in onCreate.
	 */
	private TextView rumbo = null;
	private View compassView = null;
	private Vibrator vibe;
	private AdView adView;
	private Bitmap bitmap;
	
	/**
	 * Single handler on the main thread for the reload, the delayed vibration and the repeat task,
	 * which lets onStop clear them together.
	 */
	private Handler handler = new Handler();
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// create ads
		adView = (AdView)findViewById(R.id.adView);
		adView.loadAd(new AdRequest());

		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefsEditor = prefs.edit();

		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE );

		b1 = (Button) findViewById(R.id.misil);
		b1.setOnClickListener(clickbtn);
		b1.setBackgroundResource( R.drawable.cannon );

		b2 = (Button) findViewById(R.id.fuego);		
		b2.setOnTouchListener(touchbtn);

		rumbo = (TextView) findViewById(R.id.rumbo);
		compassView = findViewById(R.id.compass);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		getWindow().setBackgroundDrawableResource(R.drawable.tie_interceptor);
		
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tie_interceptor);
		
		// At most four simultaneous streams. Loading is asynchronous, so early plays may be
		// silent.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(CANNON, soundPool.load(this, R.raw.misil_emp, 1));
		soundPoolMap.put(BY, soundPool.load(this, R.raw.flybyfast2, 2));
		soundPoolMap.put(LAZER, soundPool.load(this, R.raw.tiei, 3));
		soundPoolMap.put(EXPLOSION, soundPool.load(this, R.raw.explosion_emp, 4));

		// initialize shake listener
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
		
		// Releases what onStart built; playSound must not run again until onStart recreates the
		// pool.
		mShaker.destroy();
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
	 * The vibration follows the cannon sound by 5 ms. Calling misil disables b1, which locks out
	 * further taps until the reload.
	 */
	View.OnClickListener clickbtn = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			checkvibe =prefs.getBoolean("checkvibe", true);

			if (v==b1){
				playSound(CANNON);
				misil();
				handler.postDelayed(new Runnable() { 
					public void run() { 
						if (checkvibe) {
							vibe.vibrate(275);
						} else {
							vibe.vibrate(0);
						}
					} 
				}, 5); }
		}};

		/**
		 * Disabling for 1300 ms stops double firing. onStop cancels a pending reload and restores
		 * the button.
		 */
		private void misil() {
			b1.setEnabled(false);

			handler.postDelayed(new Runnable() { 
				public void run() { 
					misilon(); 
				} 
			}, 1300);	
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
		 * Posting the next run before playing keeps a steady 180 ms cadence: a press at t=0 fires
		 * at 0, 180, 360 and so on, until removeCallbacks removes the queued post.
		 */
		private Runnable mUpdateTask = new Runnable() { 
			public void run() { 
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				checkvibe =prefs.getBoolean("checkvibe", true);
				handler.postAtTime(this, SystemClock.uptimeMillis() + 180);
				playSound(LAZER);
				if (checkvibe) {
					vibe.vibrate(40);
				} else {
					vibe.vibrate(0);
				}
			} 
		};

		View.OnTouchListener touchbtn = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent motion) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				checkvibe =prefs.getBoolean("checkvibe", true);
				int action = motion.getAction(); 

				if (action == MotionEvent.ACTION_DOWN) { 
					playSound(LAZER);
					if (checkvibe) {
						vibe.vibrate(40);
					} else {
						vibe.vibrate(0);
					}
					// Clearing any queued run first prevents two repeating chains after a repeated
					// ACTION_DOWN.
					handler.removeCallbacks(mUpdateTask); 
					handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 180); 
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) { 
					// Lifting the finger, or a cancelled touch, stops the repeat.
					handler.removeCallbacks(mUpdateTask); 
				}
				// Not consuming the event leaves the button's normal touch handling in place.
				return false;
			}};


			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)  {
					finish();
					System.gc();
				}
				return super.onKeyDown(keyCode, event);
			}


			@Override
			public void onSensorChanged(SensorEvent evt) {
				super.onSensorChanged(evt);
				if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER || 
						evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
					if (compassView != null) {
						compassView.postInvalidate();
					}
				}
				// Called for all sensor types, so the heading text updates on every event.
				updateText(GlobalData.getBearing());
			}

			private void updateText(float bearing) {
				// Divides the circle into 16 sectors of 22.5°, paired into eight directions. For
				// example, 200 / 22.5 = 8.88 truncates to 8, which is S. Values giving a range
				// outside 0..15, such as 360, produce an empty direction.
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


				// Degrees are truncated, so 200.9 displays as "200° S".
				rumbo.setText((int) bearing + "\u00b0 " + dirTxt);
			}

			public void playSound(int sound) { 
				AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE); 
				float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Volume is the music stream's level over its maximum; 5 of 15 gives about 0.33
				// for left and right.
				streamVolume = streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				// Priority 1, no loop, rate 1. A key missing from the map unboxes null and throws.
				soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, 1f); 

			}


			@Override
			public boolean onCreateOptionsMenu(Menu menu) {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.menu, menu);
				return true;
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				// Handle item selection
				switch (item.getItemId()) {


				case R.id.info:
					about();
					return true;
				case R.id.settings:
					// Preference changes take effect on the next input, since each listener reads
					// checkvibe again.
					startActivity(new Intent(this, Preferences.class));
					return true;
				default:
					return super.onOptionsItemSelected(item);
				}
			}

			/**
			 * Opens a mailto chooser with an HTML body linking to this package's store page, and
			 * shows an "Error" toast if no activity can handle it.
			 */
			private void share() {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto","", null));
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out \"Star Fighters\"");
				String text ="<a>" + "https://market.android.com/details?id=" +getPackageName() + "</a>";
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<p>Check out <b> Star Fighters</b>, you can download it for free from Android Market !!! </p>" + text));

						try {
							startActivity(Intent.createChooser(emailIntent, "Send email.."));
						} catch (android.content.ActivityNotFoundException ex) {
							Toast.makeText(Tint.this, "Error", Toast.LENGTH_SHORT).show();
						}
			}

			private void about(){
				AlertDialog d = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.version)
				.setMessage(R.string.info)
				.create();
				d.show();
				// Make the textview clickable. Must be called after show()
				((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			}

}
