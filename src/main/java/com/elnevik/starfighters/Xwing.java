/*
 * Runs the other fighter screen in the same way. A missile tap plays a cannon sound and disables
 * its button for an 1800 ms reload, which ends with an explosion sound and a one-second buzz.
 * Holding the fire button repeats a laser sound with a 50 ms buzz every 230 ms. The sound pool,
 * shake listener and background bitmap are created in onStart and freed in onStop, so sound plays
 * only while the screen is visible. Sensor events redraw the compass view and rewrite the heading
 * text from GlobalData's bearing, and each input handler rereads the "checkvibe" preference, which
 * defaults to true, before vibrating.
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

public class Xwing extends SensorsActivity {
	
	private TextView rumbo = null;
	private View compassView = null;

	/**
	 * Keys for soundPoolMap; playSound turns each key into the id that SoundPool.load returned in
	 * onStart.
	 */
	int CANNON = 1;
	int BY = 2;
	int LAZER = 3;
	int EXPLOSION = 4;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	private Vibrator vibe;
	/**
	 * Set by every tap, touch and repeat, so the reload buzz in misilon uses whatever value was
	 * read last.
	 */
	boolean checkvibe;
	SharedPreferences.Editor prefsEditor;
	SharedPreferences prefs;
	private Button misilButton;
	private Button fuegoButton;

	private AdView adView;
	private Bitmap bitmap;

	private ShakeListener mShaker;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        
        // Look up the AdView as a resource and load a request.
        adView = (AdView)this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest());
        
        // Stored values are kept; only keys that have no value yet get the XML defaults.
        PreferenceManager.setDefaultValues(Xwing.this, R.xml.preferences, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefsEditor = prefs.edit();
       
        
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        
        misilButton = (Button)findViewById(R.id.misil);
        misilButton.setOnClickListener(clickbtn);
        
        fuegoButton = (Button)findViewById(R.id.fuego);
        // A touch listener sees ACTION_DOWN and ACTION_UP separately, which the hold-to-fire loop
        // needs.
        fuegoButton.setOnTouchListener(touchbtn);
        
                
        rumbo = (TextView)findViewById(R.id.rumbo);
        
        compassView = findViewById(R.id.compass);

    }

    protected void onStart() {
		super.onStart();

		getWindow().setBackgroundDrawableResource(R.drawable.x_wing);
		// Decoded on each start because onStop recycles and drops it.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.x_wing);
		 

		// Four streams at most, so a fifth sound while four still play replaces one of them.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		
		soundPoolMap = new HashMap<Integer, Integer>();
		
		// Each load returns the id that play needs, stored under its key; the third argument is
		// the load priority.
		soundPoolMap.put(CANNON, soundPool.load(this, R.raw.misil_rebel, 1));
		soundPoolMap.put(BY, soundPool.load(this, R.raw.flybyxwing, 2));
		soundPoolMap.put(LAZER, soundPool.load(this, R.raw.xwing, 3));
		soundPoolMap.put(EXPLOSION, soundPool.load(this, R.raw.explosion, 4));
		
		
		// onStop destroys this listener, so a new one is made each time the screen starts.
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
		misilButton.setEnabled(true);
		
		// Stopping the shaker and releasing the pool here means a start must run before sound can
		// play again.
		mShaker.destroy();
		
		soundPool.release();
		vibe.cancel();
		
		// Recycling frees the decoded pixels now; the next onStart decodes a fresh copy.
		bitmap.recycle();
		bitmap = null;
		System.gc();
	}

	protected void onDestroy() {
		super.onDestroy();
				
		adView.destroy();
		this.finish();
		System.gc();
	}
	
	
	/**
	 * The button stays disabled until misilon runs on the shared handler 1800 ms later.
	 */
	private void misil(){	
		misilButton.setEnabled(false);
			// re-enable the missile button after the reload delay
			handler.postDelayed(new Runnable(){

				public void run(){
					
					misilon();

				}
				
			}, 1800);	
		
		}

	/**
	 * Re-enables the missile button and plays the explosion; with vibration on, the buzz lasts
	 * 1000 ms.
	 */
	private void misilon(){
		
		misilButton.setEnabled(true);

		playSound(EXPLOSION);
		
		if (checkvibe) {		
			vibe.vibrate(1000);
		} else {
			vibe.vibrate(0);
		}

	}

    	
	/**
	 * The preference is read on each click, so a settings change applies to the next missile. The
	 * 275 ms buzz runs on the handler 5 ms after the cannon sound.
	 */
	View.OnClickListener clickbtn = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);

			if (v == misilButton){
				playSound(CANNON);
				misil();				
				
					handler.postDelayed(new Runnable(){
					public void run(){
								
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
	
	/**
	 * Built during construction on the main thread, so the missile reload, the delayed buzz and
	 * the fire loop all run there in posting order.
	 */
	private Handler handler = new Handler();
	private Runnable mUpdateTask = new Runnable() {
		public void run() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			checkvibe = prefs.getBoolean("checkvibe", true);

			// The task reposts itself before playing, so it fires every 230 ms, with a 50 ms buzz
			// each time, until ACTION_UP, ACTION_CANCEL or onStop removes it.
			handler.postAtTime(this, SystemClock.uptimeMillis() + 230);

			
				playSound(LAZER);
				
				if (checkvibe) {		
					vibe.vibrate(50);
				} else {
					vibe.vibrate(0);
				}

		}
	};

		/**
		 * The fire button's own event handling still runs because this returns false. Holding
		 * fires at 0 ms, then at 230 ms, 460 ms and so on until the finger lifts or the gesture is
		 * cancelled.
		 */
		View.OnTouchListener touchbtn = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent m) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				checkvibe = prefs.getBoolean("checkvibe", true);
			
				int eventaction = m.getAction();

				switch (eventaction) {

				case MotionEvent.ACTION_DOWN: 
									
					
						playSound(LAZER);
						
						if (checkvibe) {		
							vibe.vibrate(50);
						} else {
							vibe.vibrate(0);
						}
					
					
					    // Clearing any pending copy first means a fresh press restarts the loop
					    // instead of running two loops at once.
					    handler.removeCallbacks(mUpdateTask);
						handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 230);

				
					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: 
										
					handler.removeCallbacks(mUpdateTask);
					break; 
				} 
				return false;
			}
		};


	
	// Handle hardware button presses
	@Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        // After finish the key still reaches the superclass, so its default back handling also
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            System.gc();
        }
        return super.onKeyDown(keyCode, event);
    }
	
	
	@Override
	public void onSensorChanged(SensorEvent evt){
		super.onSensorChanged(evt);

		// The compass is redrawn only for the two sensors the heading depends on; the heading text
		// is rewritten for every event.
		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER || 
				evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
			if (this.compassView != null) {
				this.compassView.postInvalidate();
			}	 		
		}

		float azimuth = GlobalData.getBearing();	

		this.updateText(azimuth);
	}  

	// Shows the bearing in degrees with one of eight compass points
	private void updateText(float bearing){

		String dir = "";
		
		// Dividing by 22.5 gives one of 16 sectors, and two sectors share each point. For example,
		// 200 / 22.5 = 8.89 gives case 8, "S", and 10 / 22.5 = 0.44 gives case 0, "N". Any bearing
		// below 0 or of 360 and above matches no case and shows only degrees.
		switch((int)(bearing / 22.5f)){
			case(0):
			case(15):	dir = "N";break;
			case(1):
			case(2):	dir = "NE";break;
			case(3):
			case(4):	dir = "E";break;
			case(5):
			case(6):	dir = "SE";break;
			case(7):
			case(8):	dir = "S";break;
			case(9):
			case(10):	dir = "SW";break;
			case(11):
			case(12):	dir = "W";break;
			case(13):
			case(14):	dir = "NW";break;
		}

		// The degree value is truncated, not rounded, so 44.9 shows "44° NE".
		this.rumbo.setText((int)bearing + "\u00B0 " + dir);
	}
			
    /**
     * Volume is the current music volume over its maximum, for example 5 of 15 gives about 0.33 on
     * each channel. The sound plays once at normal rate with priority 1, and sound must be a key
     * put in onStart.
     */
    public void playSound(int sound) {
		AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, 1f);
	} 
 	
    	 private void share(){
    		 		
			// Uri.fromParts with an empty address leaves the recipient for the user to fill in.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, 
					Uri.fromParts("mailto", "", null));
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out \"Star Fighters\"");

		        String url = "https://market.android.com/details?id=" + getPackageName();
			String html =  "<a>" + url + "</a>";

			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>Check out <b> Star Fighters</b>, you can download it for free from Android Market !!! </p>" + html));

			
			// When no app can handle the chooser, the catch shows a short "Error" toast instead of
			// crashing.
			try { 
				startActivity(Intent.createChooser(emailIntent, "Send email.."));  
			} catch (ActivityNotFoundException e) {
			       Toast.makeText(Xwing.this, 
			           "Error", 
			           Toast.LENGTH_SHORT).show();
			}
    		 
    	 
    	 }
    	 
     private void about(){

     	// The message view exists only after show, so it gets the link movement method then,
     	// letting links in the info string be tapped.
     	AlertDialog alertDialog = new AlertDialog.Builder(Xwing.this).setIcon(R.drawable.icon)
     		.setTitle(R.string.version).setMessage(R.string.info).create();
     	alertDialog.show();
     	((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

     }
     
     
 	//Menu

 	@Override
 	public boolean onCreateOptionsMenu(Menu menu) {
 		MenuInflater inflater = getMenuInflater();
 	    inflater.inflate(R.menu.menu, menu);
 	    return true;
 	  }

 	  @Override
 	  public boolean onOptionsItemSelected(MenuItem item) {
 	    // Only info and settings are handled and return true; any other item goes to the
 	    // superclass.
 	    switch (item.getItemId()) {
 	    case R.id.info:
 	    	about();
 	      break;
 	    case R.id.settings:			
 		   	startActivity(new Intent(Xwing.this, Preferences.class));
 	      break;
 	    default:
 	      return super.onOptionsItemSelected(item);
 	    }
 	    return true;
 	  }
 	  
}
