/*
 * Runs one fighter screen with four effects. A missile button plays a sound and a vibration, then
 * locks itself for a one-second reload. A held laser button repeats a shot every 160 ms. Shaking
 * the phone plays a fly-by sound, and a label shows the compass bearing. onCreate wires the views
 * and listeners once, onStart loads the bitmap, sound pool and shake listener, and onStop releases
 * them, so sounds can only play between those two calls.
 */
package com.elnevik.starfighters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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

public class Arc extends SensorsActivity {
	private TextView rumbo = null;
	private View compassView = null;
	private AdView adView;
	private Bitmap bitmap;
	private SoundPool soundPool;
	/**
	 * Maps the CANNON, BY, LAZER and EXPLOSION keys to the sample IDs that SoundPool.load returns
	 * in onStart; playSound looks each sound up here.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	private ShakeListener mShaker;
	/**
	 * Refreshed from the "checkvibe" preference, default true, by each listener before it
	 * vibrates; misilon uses whatever value the last click left here.
	 */
	boolean checkvibe;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	private Vibrator vibe;
	private Button b1;
	private Button b2;
	int CANNON = 1;
	int BY = 2;
	int LAZER = 3;
	int EXPLOSION = 4;

	/**
	 * Created on the activity's thread, so every posted runnable runs there and may touch the
	 * buttons directly.
	 */
	private Handler handler = new Handler();
	
	
	// Lazer handler
			private Runnable mUpdateTask = new Runnable() {
				// Reschedules itself before playing, so while the finger stays down a shot sounds
				// every 160 ms; only the touch listener's removeCallbacks ends the chain.
				public void run() {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		       	    checkvibe =prefs.getBoolean("checkvibe",true);
					handler.postAtTime(this, SystemClock.uptimeMillis() + 160L);
					playSound(LAZER);
					if (checkvibe==true){
					vibe.vibrate(40);
				    }
					else { vibe.vibrate(0);}
				}
			};
			
	// Misil Button Handler & vibrate & sound
						View.OnClickListener clickbtn = new View.OnClickListener() { 
							// A tap plays the cannon sound and starts the reload at once, then
							// vibrates for 255 ms after a 5 ms post; clicks from any view other
							// than b1 do nothing.
							public void onClick(View v) {
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					       	    checkvibe =prefs.getBoolean("checkvibe",true);
								if (v==b1){
									
									playSound(CANNON);	
									misil();
									handler.postDelayed(new Runnable() {
								        public void run() {
								        	if (checkvibe==true){
								        	vibe.vibrate(255);}
								        	else {vibe.vibrate(0);}
								        }
								    }, 5);
								}  
							}

						};
						
	// Laser Button Handler & vibrate & sound
	View.OnTouchListener touchbtn = new View.OnTouchListener() {
		public boolean onTouch( View v, MotionEvent motion) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
       	    checkvibe =prefs.getBoolean("checkvibe",true);
		int action = motion.getAction();
		// The first shot plays on press; removing the task first keeps a repeated ACTION_DOWN from
		// running two chains side by side, and the next shot is due 160 ms later.
		if (action == MotionEvent.ACTION_DOWN) {
			playSound(LAZER);
			if (checkvibe==true){
			vibe.vibrate(40);
		    }
			else { vibe.vibrate(0);}
			
			handler.removeCallbacks(mUpdateTask);
			handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 160L);
			}

			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			

			{
				// Lifting or cancelling the touch drops the pending shot, which stops the repeat
				// chain.
				handler.removeCallbacks(mUpdateTask);
						
			}
			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
      }
	};

	/**
	 * Called when the activity is first created.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// ADView Code
		adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());

		
		
		// Set Preference default values
				PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
				
				// Get preference values
				prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				prefsEditor = prefs.edit();
		
		// Vibration Code
		vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		// Buttons Code
		b1 = (Button) findViewById(R.id.misil);
		// One tap is one missile, so a click listener is enough here.
		b1.setOnClickListener(clickbtn);
		b1.setBackgroundResource(R.drawable.cannon);

		b2 = (Button) findViewById(R.id.fuego);
		// The laser needs raw touch events to see both the press and the release.
		b2.setOnTouchListener(touchbtn);
		rumbo = (TextView) findViewById(R.id.rumbo);
		compassView = findViewById(R.id.compass);
		
		
	}

	// Start Code
	@Override
	protected void onStart() {
		super.onStart();
		
		
		// Background image code
		getWindow().setBackgroundDrawableResource(R.drawable.arc_starfighter);
		// The decoded copy is recycled in onStop; the window background is set from the resource
		// on its own.
		bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.arc_starfighter);

		// Sound Code
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

		// Up to four sounds can play at once on the music stream; each load returns the ID that
		// playSound later passes to play.
		soundPoolMap = new HashMap<Integer, Integer>();

		soundPoolMap.put(CANNON, soundPool.load(this, R.raw.misil_rep, 1));
		soundPoolMap.put(BY, soundPool.load(this, R.raw.flybylight, 2));
		soundPoolMap.put(LAZER, soundPool.load(this, R.raw.xwing, 3));
		soundPoolMap.put(EXPLOSION, soundPool.load(this, R.raw.explosion_rep, 4));

		// Shaker code
		mShaker = new ShakeListener(this);
		// Each detected shake plays the fly-by sound.
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {

			public void onShake() {
				playSound(BY);

			}
		});
	}

	/**
	 * Tears down what onStart built: the sound pool, the shake listener, any vibration and the
	 * bitmap, so the next onStart can build them again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Shots and the reload still queued end with the screen; the missile is ready on return.
		handler.removeCallbacksAndMessages(null);
		b1.setEnabled(true);
		soundPool.release();
		mShaker.destroy();
		vibe.cancel();
				bitmap.recycle();
		bitmap=null;
		System.gc();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The ad view lives as long as the activity, so it is destroyed here rather than in
		// onStop.
		adView.destroy();

		finish();
		System.gc();

	}

 // Misil on-click delay & sound & vibrate	
	private void misil() {

		// The button stays disabled until misilon runs 1000 ms later, so only one missile can be
		// reloading at a time.
		b1.setEnabled(false);
		handler.postDelayed(new Runnable() {
			public void run() {
				misilon();
			}

		}, 1000);

	}

	private void misilon() {

		// Ends the reload: the button works again, the explosion plays and, if checkvibe was on at
		// the last click, the phone vibrates for one second.
		b1.setEnabled(true);
		playSound(EXPLOSION);
		if (checkvibe==true){
		vibe.vibrate(1000);
		}
		else {vibe.vibrate(0);}

	}

	
	// Back key finishes the activity
		
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			
			finish();
					
			System.gc();
		}
		
		// After finish the key still goes to super, so the default key handling runs too.
		return super.onKeyDown(keycode, e);

	}

	// Sensor Code
	@Override
	public void onSensorChanged(SensorEvent evt) {
		// The label is refreshed on every sensor event, but the compass view is redrawn only for
		// accelerometer or magnetic-field readings.
		super.onSensorChanged(evt);
		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER
				|| evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

			if (compassView != null) {
				compassView.postInvalidate();
			}

		}

		updateText(GlobalData.getBearing());
	}

	// Sensor compass code
	private void updateText(float direction) {

		// Each name covers two 22.5-degree slices: 100 gives 100 / 22.5 = 4.44, index 4, label
		// "100° E", and 350 gives index 15, "N" again. An index outside 0 to 15, such as from 360
		// or more, matches no case and shows only the degrees.
		int rangeindex = (int) (direction / 22.5f);
		String rangeText = "";

		switch (rangeindex) {
		case 15:
		case 0:
			rangeText = "N";
			break;
		case 1:
		case 2:
			rangeText = "NE";
			break;
		case 3:
		case 4:
			rangeText = "E";
			break;
		case 5:
		case 6:
			rangeText = "SE";
			break;
		case 7:
		case 8:
			rangeText = "S";
			break;
		case 9:
		case 10:
			rangeText = "SW";
			break;
		case 11:
		case 12:
			rangeText = "W";
			break;
		case 13:
		case 14:
			rangeText = "NW";
			break;

		}

		// rumbo is this screen's own label, set in onCreate.
		rumbo.setText((int) (direction) + "\u00B0 " + rangeText);
	}

	
	// Sound Play Code
	private void playSound(int sound) {
		AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The current volume over the maximum gives a 0 to 1 gain, so 7 of 15 plays at about 0.47
		// on both channels, with priority 1, no loop and normal rate.
		float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1,
				0, 1f);
	}
	
	// Share Code
		
		private void share() { 
		    // Builds a mailto intent with no recipient and an HTML body holding the store link for
		    // this package; the chooser lets the user pick a mail app, and a toast shows when none
		    // can take it.
		    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
			"mailto","", null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out \"Star Fighters\"");// subject
			String Body="<a>"+"https://market.android.com/details?id="+getPackageName()+"</a>";
	    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>Check out <b> Star Fighters</b>, you can download it for free from Android Market !!! </p>"+ Body));
				
		    try {
			startActivity(Intent.createChooser(emailIntent, "Send email.."));
		    }catch (ActivityNotFoundException ex) {
		    Toast.makeText(this, "Error", 
			Toast.LENGTH_SHORT).show();
		    }
		   
		}
	
	
		//Info code
		
		private void about () {
			
			AlertDialog d = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.version)
			.setMessage(R.string.info)
			
					.create();
			// The message view is looked up after show(), once the dialog's content exists; its
			// movement method makes links in the info text clickable.
			d.show();
			
			((TextView)d.findViewById(android.R.id.message))
					.setMovementMethod(LinkMovementMethod.getInstance());
	
				}
		
		// Menu
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu supplies the settings and info items handled below.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		
		// Settings opens the Preferences screen, info opens the about dialog, and any other item
		// goes to the default handling.
		case R.id.settings:
			startActivity(new Intent(this, Preferences.class)) ;
            return true;
			
		case R.id.info:
		about();
		 return true;
	
		       default:
			   return super.onOptionsItemSelected(item);
		    }
		}
	

}
