/*
 * Runs one fighter screen. The window shows the ship image, a label shows the compass heading, one
 * button fires a missile, and another button repeats a laser sound while it is held. onCreate
 * finds the views and wires the two listeners. onStart loads the bitmap, the four sounds and a
 * shake listener, and onStop frees them and drops all queued handler work, so playSound relies on
 * the activity being between onStart and onStop. The shared handler runs the timed steps: the
 * missile reload, which re-enables its button and plays the explosion, and the laser repeat, which
 * re-posts itself. Each press or repeat rereads the "checkvibe" preference into a field that the
 * reload also reads.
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

public class Bwing extends SensorsActivity {
	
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
	 * Keys into soundPoolMap. onStart maps each key to the sample id that SoundPool.load returns,
	 * and playSound turns a key back into that id.
	 */
	int CANNON = 1, BY = 2, LAZER = 3, EXPLOSION = 4;
	private Bitmap bitmap;	
	private AdView adView;
	/**
	 * Holds the last value read from the "checkvibe" preference, default true. misilon uses it
	 * without rereading, so the explosion follows the setting seen at the most recent press or
	 * laser repeat.
	 */
	boolean checkvibe;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
                
        // Look up the AdView as a resource and load a request.
        adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest());
        
        // With false as the last argument, the XML defaults are written only on the first run, so
        // values the user has changed are kept.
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
		this.getWindow().setBackgroundDrawableResource(R.drawable.b_wing);
		bitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.b_wing);
		// Up to four sounds can play at once on the music stream. The pool is rebuilt on every
		// start because onStop releases it.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(CANNON, soundPool.load(this, R.raw.misil_rebel, 1));
		soundPoolMap.put(BY, soundPool.load(this, R.raw.flybyfast, 2));
		soundPoolMap.put(LAZER, soundPool.load(this, R.raw.bwing, 3));
		soundPoolMap.put(EXPLOSION, soundPool.load(this, R.raw.explosion, 4));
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
    	// The reload runnable that would re-enable the missile button was just removed, so it is
    	// enabled here instead of staying disabled.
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
	 * A missile press plays the cannon, starts the reload in misil and, 5 ms later, vibrates for
	 * 275 ms when the preference allows.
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
						if (checkvibe)
							vibe.vibrate(275);
						else
							vibe.vibrate(0);
					}
				}, 5);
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
				// Dropping any pending repeat first keeps a single repeat chain, even if a second
				// ACTION_DOWN arrives before an ACTION_UP.
				handler.removeCallbacks(mUpdateTask);
				// The first repeat comes 150 ms after the press. mUpdateTask then re-posts itself
				// every 150 ms until ACTION_UP, ACTION_CANCEL or onStop.
				handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 150);
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				handler.removeCallbacks(mUpdateTask);
			}

			// Returning false leaves the event unconsumed, so the button's own touch handling,
			// such as its pressed state, still runs.
			return false;
		}
	};
	
	/**
	 * Disables the missile button for 1600 ms. The posted misilon call ends the reload by enabling
	 * the button and playing the explosion.
	 */
	private void misil() {
		b1.setEnabled(false);
		handler.postDelayed(new Runnable() {
			public void run() {
				misilon();
			}
		}, 1600);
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
	 * Created while the activity is constructed on the main thread, so every posted runnable runs
	 * there and may touch views.
	 */
	private Handler handler = new Handler();
	private Runnable mUpdateTask = new Runnable() {
		public void run() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);
			// Posting the next run before playing keeps the period close to 150 ms from the start
			// of each run. Removing the callback on release drops this pending post.
			Bwing.this.handler.postAtTime(this, SystemClock.uptimeMillis() + 150);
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
		
		// The bearing is read on every sensor event of any type, so the label refreshes even when
		// the compass view is not invalidated.
		float bearing = GlobalData.getBearing();
        updateText(bearing);
	}

	private void updateText(float bearing)
    {
        String dirTxt="";
        int bearingInt = (int) bearing;
        // Splits the circle into sixteen 22.5° slices and pairs them into eight directions, so N
        // spans slices 15 and 0. For example, 100° gives 100 / 22.5 = 4.44, truncated to 4, which
        // is E; 350° gives 15.56, slice 15, which is N. A slice outside 0 to 15, as from 360° or
        // from a bearing below -22.5°, leaves the direction empty.
        int range = (int) (bearing / (360f / 16f));
        if (range == 15 || range == 0) dirTxt = "N";
        else if (range == 1 || range == 2) dirTxt = "NE";
        else if (range == 3 || range == 4) dirTxt = "E";
        else if (range == 5 || range == 6) dirTxt = "SE";
        else if (range == 7 || range == 8) dirTxt = "S";
        else if (range == 9 || range == 10) dirTxt = "SW";
        else if (range == 11 || range == 12) dirTxt = "W";
        else if (range == 13 || range == 14) dirTxt = "NW";
        // The degree figure is truncated, not rounded, so 359.9° shows as 359°.
        rumbo.setText(bearingInt + "\u00B0 " + dirTxt);
    }
	
	public void playSound(int sound) {
		AudioManager mgr = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Scales playback to the user's music volume as a fraction from 0 to 1. For example, level
		// 7 of 15 gives about 0.47 on both channels, played once at normal rate.
		streamVolume = streamVolume / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, 1f);
	}
    
    /**
     * Opens an email chooser with a subject and an HTML body that links to the app's store page by
     * package name. If nothing can handle it, a short "Error" toast is shown.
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
	 * Settings opens Preferences. A changed vibration setting applies from the next press, because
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
