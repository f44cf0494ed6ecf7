/*
 * Runs the droid fighter screen: a ship background, a heading label, a missile button and a laser
 * button that repeats while held. Views and listeners are wired in onCreate, the bitmap, sounds
 * and shake listener are loaded in onStart, and onStop releases them and clears the handler queue.
 * The handler carries the timed steps. A missile press disables its button for 2900 ms, after
 * which misilon re-enables it and plays the explosion. Holding the laser button repeats the shot
 * every 200 ms through a runnable that re-posts itself. The "checkvibe" preference is reread on
 * each press and repeat into a field that misilon also reads.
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

public class Droid extends SensorsActivity {
	
	/**
	 * This screen's heading label, found in onCreate.
	 */
	private TextView rumbo = null;
    private View compassView = null;
    private ShakeListener mShaker;
    private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	private Button b1, b2;
	private Vibrator vibe;
	/**
	 * Keys into soundPoolMap. Each maps to the sample id loaded for it in onStart, and playSound
	 * looks the id up by key.
	 */
	int CANNON = 1, BY = 2, LAZER = 3, EXPLOSION = 4;
	private Bitmap bitmap;	
	private AdView adView;
	/**
	 * Holds the most recent "checkvibe" value, default true. misilon reads it without rereading
	 * the preference.
	 */
	boolean checkvibe;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Finds the banner view in the layout and starts loading an ad into it; onDestroy destroys
        // it.
        adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest());
                
        // Passing false writes the XML defaults only on the first run, so values the user has set
        // are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefsEditor = prefs.edit();
        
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
		this.getWindow().setBackgroundDrawableResource(R.drawable.droid_starfighter);
		bitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.droid_starfighter);
		// Allows four simultaneous sounds on the music stream. The pool is built on each start
		// because onStop releases it.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(CANNON, soundPool.load(this, R.raw.cannon, 1));
		soundPoolMap.put(BY, soundPool.load(this, R.raw.flybyfast2, 2));
		soundPoolMap.put(LAZER, soundPool.load(this, R.raw.droid, 3));
		soundPoolMap.put(EXPLOSION, soundPool.load(this, R.raw.explosion_cis, 4));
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
    	// The pending reload was just removed with the other callbacks, so the button is enabled
    	// here or it would stay disabled.
    	b1.setEnabled(true);
    	mShaker.destroy();
    	soundPool.release();
    	vibe.cancel();
    	// The bitmap decoded in onStart is freed here and decoded again on the next start.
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
	 * A missile press plays the cannon, starts the 2900 ms reload, and schedules a vibration 1150
	 * ms later.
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
							// No initial wait, then 300 ms on, 150 ms off and 300 ms on, 750 ms in
							// all. The -1 plays the pattern once without repeating.
							long pattern[] = { 0, 300, 150, 300 };
							vibe.vibrate(pattern, -1);
						}
						else
							vibe.vibrate(0);
					}
				}, 1150);
			}
		}
	};

	View.OnTouchListener touchbtn = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent e) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);
			int action = e.getAction();
			if (action == MotionEvent.ACTION_DOWN ) {
				playSound(LAZER);
				if (checkvibe)
					vibe.vibrate(40);
				else
					vibe.vibrate(0);
				// Removing any pending repeat first keeps only one chain alive, even if a second
				// ACTION_DOWN comes before an ACTION_UP.
				handler.removeCallbacks(mUpdateTask);
				// The first repeat comes 200 ms after the press. mUpdateTask then re-posts every
				// 200 ms until ACTION_UP, ACTION_CANCEL or onStop.
				handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 200);
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				handler.removeCallbacks(mUpdateTask);
			}

			// Returning false leaves the event unconsumed, so the button's own pressed-state
			// handling still runs.
			return false;
		}
	};
	
	/**
	 * The button stays disabled for 2900 ms, until misilon enables it again and plays the
	 * explosion.
	 */
	private void misil() {
		b1.setEnabled(false);
		handler.postDelayed(new Runnable() {
			public void run() {
				misilon();
			}
		}, 2900);
	}
	
	private void misilon() {
		b1.setEnabled(true);
		playSound(EXPLOSION);
		if (checkvibe)
			vibe.vibrate(1000);
		else
			vibe.vibrate(0);
	}
	
	/**
	 * Created on the main thread during construction, so posted runnables run there and may change
	 * views.
	 */
	private Handler handler = new Handler();
	private Runnable mUpdateTask = new Runnable() {
		public void run() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);
			// Scheduling the next run before playing keeps runs about 200 ms apart from their
			// starts. Release or onStop removes this pending post.
			Droid.this.handler.postAtTime(this, SystemClock.uptimeMillis() + 200);
			playSound(LAZER);
			if (checkvibe)
				vibe.vibrate(40);
			else
				vibe.vibrate(0);
		}
	};
		
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.gc();
		}
		return super.onKeyDown(keyCode, event);
	}
		
	@Override
	public void onSensorChanged(SensorEvent evt) {
		super.onSensorChanged(evt);

		if ((evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) || 
			       (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)) {
            if (compassView != null) compassView.postInvalidate();
		}
		
		// Read on every sensor event of any type, so the label updates even when the compass is
		// not invalidated.
		float bearing = GlobalData.getBearing();
        updateText(bearing);
	}

	private void updateText(float bearing)
    {
        String dirTxt="";
        int bearingInt = (int) bearing;
        // Divides the bearing by 22.5 and truncates to one of sixteen slices, paired into eight
        // directions. For example, 200° gives 8.89, slice 8, which is S; 10° gives 0.44, slice 0,
        // which is N. A slice outside 0 to 15, as from 360°, leaves the direction empty.
        int range = (int) (bearing / (360f / 16f));
        if (range == 15 || range == 0) dirTxt = "N";
        else if (range == 1 || range == 2) dirTxt = "NE";
        else if (range == 3 || range == 4) dirTxt = "E";
        else if (range == 5 || range == 6) dirTxt = "SE";
        else if (range == 7 || range == 8) dirTxt = "S";
        else if (range == 9 || range == 10) dirTxt = "SW";
        else if (range == 11 || range == 12) dirTxt = "W";
        else if (range == 13 || range == 14) dirTxt = "NW";
        // Shows the bearing truncated toward zero, so 89.7° reads 89°.
        rumbo.setText(bearingInt + "\u00B0 " + dirTxt);
    }
	
	public void playSound(int sound) {
		AudioManager mgr = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Uses the music volume as a fraction of its maximum for both channels; for example, level
		// 10 of 15 gives about 0.67.
		streamVolume = streamVolume / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, 1f);
	}
	
	/**
	 * Sends a mailto chooser whose body links to the app's store page by package name. A short
	 * "Error" toast is shown if no app can handle it.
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
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	/**
	 * Settings opens Preferences. The new vibration setting is picked up at the next press, since
	 * checkvibe is reread then.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.settings:
				startActivity(new Intent(this, Preferences.class));
				break;
			case R.id.info:
				about();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
