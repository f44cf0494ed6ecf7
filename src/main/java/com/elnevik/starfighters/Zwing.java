/*
 * Runs a game screen whose missile button locks for a reload, whose fire button repeats a laser
 * shot while held, whose shake plays a sound, and whose label shows the heading. Missile and laser
 * shots play sounds and may vibrate. Sounds live in a SoundPool and the shake detector in a
 * ShakeListener, both built in onStart and released in onStop, so playSound is valid only between
 * them. A single main-thread Handler queues the reload, the click vibration and the laser repeat,
 * and onStop drops everything queued. Each click, touch and repeat rereads the "checkvibe"
 * preference to decide whether to vibrate.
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

public class Zwing extends SensorsActivity{
	/**
	 * Copy of the "checkvibe" preference, default true; misilon relies on the value the last click
	 * or touch left.
	 */
	boolean checkvibe;
	private ShakeListener mShaker;
	/**
	 * Keys into soundPoolMap; playSound must get one of these four, since it unboxes the id it
	 * looks up.
	 */
	int CANNON = 1;
	int BY = 2;
	int LAZER = 3;
	int EXPLOSION = 4;
	private SoundPool soundPool;
	private Button b1, b2;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * The heading label for updateText. It is set in onCreate, and a sensor update
	 * arriving before that would find it null.
	 */
	private TextView rumbo = null;
	private Vibrator vibe;
	private View compassView = null;
	private Bitmap bitmap;
	/**
	 * Sound key to SoundPool id; refilled with a new pool on every onStart.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Made with the activity on the main thread, so posted runnables may change the buttons
	 * directly.
	 */
	private Handler handler = new Handler();
	private AdView adView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which look views up in this layout.
        setContentView(R.layout.main);
        
        adView = (AdView)this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest());
        
        // readAgain false applies XML defaults only once, keeping any values the user set.
        PreferenceManager.setDefaultValues(this,R.xml.preferences, false);
        prefs=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefsEditor=prefs.edit();
        this.vibe = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
        b1=(Button)findViewById(R.id.misil);
        b1.setOnClickListener(clickbtn);
        // The missile button is also given the cannon drawable as its background.
        b1.setBackgroundResource(R.drawable.cannon);
        b2=(Button)findViewById(R.id.fuego);
        // Touches, not clicks, so holding the fire button can drive mUpdateTask.
        b2.setOnTouchListener(touchbtn);
		rumbo = (TextView) this.findViewById(R.id.rumbo);
		compassView = this.findViewById(R.id.compass);
 
    }

    
	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setBackgroundDrawableResource(R.drawable.z_headhunter);
		bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.z_headhunter);
		// Set up the sound pool
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        // Four streams at most play together; each load's id is stored under its key.
        soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(CANNON, soundPool.load(this, R.raw.misil_rep, 1)); 
		soundPoolMap.put(BY, soundPool.load(this, R.raw.flybyxwing, 2)); 
        soundPoolMap.put(LAZER, soundPool.load(this, R.raw.z, 3)); 
        soundPoolMap.put(EXPLOSION, soundPool.load(this, R.raw.explosion_rep, 4));
        mShaker = new ShakeListener(this);
        // A shake plays the BY sound with no vibration.
        mShaker.setOnShakeListener(
          new ShakeListener.OnShakeListener() {
        	@Override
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
		// Set back by hand since the queued misilon that would re-enable it was removed.
		b1.setEnabled(true);
		mShaker.destroy();
        // The released pool and shaker are replaced on the next onStart.
        soundPool.release();
        vibe.cancel();
        bitmap.recycle();  
        bitmap = null;  
        System.gc();  
	}


	protected void onDestroy() {
        super.onDestroy();
        // Freed here because the ad view is created once, in onCreate.
        adView.destroy();
        finish();
        System.gc();
    }
	/**
	 * Disables the missile button until the explosion is played
	 */
	private void misil() {
		// Example: firing at time t locks the button until t+1420 ms, when misilon re-enables it
		// and plays the explosion.
		b1.setEnabled(false);
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				misilon();
			}
		}, 1420);
	}

	
	/**
	 * Called from the handler after the reload; vibrates 1000 ms only if checkvibe is set.
	 */
	private void misilon(){
		b1.setEnabled(true);
		playSound(EXPLOSION);
		if (checkvibe) {
			vibe.vibrate(1000);
		} else {
			vibe.vibrate(0);
		}
		
	}

	   public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The back key still reaches super after finish.
				finish();
				System.gc();	
							
			}
			return super.onKeyDown(keyCode, event);
		}

		 public void onSensorChanged(SensorEvent evt) {
				super.onSensorChanged(evt);
				// Only accelerometer and magnetic readings redraw the compass; every sensor event
				// updates the label.
				if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER || evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) 
				   {     
			        if(compassView !=null) 
			         {
			        	 compassView.postInvalidate();
			         }
				    }     
				updateText(GlobalData.getBearing());		
		}

	      private void updateText(float bearing) {
				
			// Sixteen 22.5-degree sectors: 200 gives 200/22.5 = 8.88, truncated to 8, shown as
			// "S"; 30 gives 1.33, so 1 and "NE".
			int range = (int) (bearing / (360f / 16f));
			// A range outside 0 to 15, such as from a bearing of 360 or more, matches no case, so
			// only the degrees are shown.
			String dirTxt = "";
			switch (range) {
			case 0:
				dirTxt = "N";
				break;
			case 1:
				dirTxt = "NE";
				break;
			case 2:
				dirTxt = "NE";
				break;
			case 3:
				dirTxt = "E";
				break;
			case 4:
				dirTxt = "E";
				break;
			case 5:
				dirTxt = "SE";
				break;
			case 6:
				dirTxt = "SE";
				break;
			case 7:
				dirTxt = "S";
				break;
			case 8:
				dirTxt = "S";
				break;
			case 9:
				dirTxt = "SW";
				break;
			case 10:
				dirTxt = "SW";
				break;
			case 11:
				dirTxt = "W";
				break;	
			case 12:
				dirTxt = "W";
				break;	
			case 13:
				dirTxt = "NW";
				break;
			case 14:
				dirTxt = "NW";
				break;
			case 15:
				dirTxt = "N";
				break;
			}
			// Degrees are truncated, so 30.7 shows as 30°.
			rumbo.setText((int) bearing + "\u00b0 " + dirTxt);
			}
		
	    View.OnClickListener clickbtn = new View.OnClickListener(){
	    	
			@Override
			public void onClick(View v) {
				SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				// Read before misil so the reload's misilon and the delayed vibration use the
				// current setting.
				checkvibe=prefs.getBoolean("checkvibe", true);			
				// Only b1 uses this listener; the check stops any other view from firing.
				if(v==b1)
					{
					playSound(CANNON);
					misil();
					// The 255 ms vibration begins 5 ms after the cannon sound, via the handler.
					handler.postDelayed(new Runnable() {
						@Override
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
	    	 * Repeating laser shot for a held fire button, started by touchbtn and stopped by
	    	 * ACTION_UP, ACTION_CANCEL or onStop.
	    	 */
	    	private Runnable mUpdateTask = new Runnable() {
	    		public void run() {
	    			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
	    			checkvibe = prefs.getBoolean("checkvibe", true);
	    			// The task reschedules itself before playing, so shots come every 190 ms from
	    			// when each run starts, until ACTION_UP, ACTION_CANCEL or onStop removes it.
	    			handler.postAtTime(this, SystemClock.uptimeMillis() + 190);
	    			playSound(LAZER);
	    			if (checkvibe) {
	    				vibe.vibrate(45);
	    			} else {
	    				vibe.vibrate(0);
	    			}		
	    		}
	    	};

	    	View.OnTouchListener touchbtn = new View.OnTouchListener() {
	    		@Override
	    		public boolean onTouch(View v, MotionEvent motion)
	    		{
	    			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
	    			checkvibe = prefs.getBoolean("checkvibe", true);
	    			int action = motion.getAction();
	    			// Down fires immediately; removing the task first leaves a single repeat
	    			// chain, first repeating 190 ms later.
	    			if (action == MotionEvent.ACTION_DOWN) {
	    				playSound(LAZER);
	    				if (checkvibe) {
	    					vibe.vibrate(45);
	    				} else {
	    					vibe.vibrate(0);
	    				}
	    				handler.removeCallbacks(mUpdateTask);
	    				handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 190);
	    			} else {
	    				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
	    					handler.removeCallbacks(mUpdateTask);
	    				} 
	    			}
	    			// false lets the button's own touch handling see the event too.
	    			return false;
	    		}
	    		
	    	};
	   
		 /**
		  * Volume is the music stream level over its maximum, e.g. 7 of 15 gives 0.47 on both
		  * channels; played once at normal rate.
		  */
		 public void playSound(int sound) { 
			AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	        float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	        streamVolume = streamVolume / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        
	        soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, 1f);
		}
		// Share the app by e-mail
	    private void share (){
	    	// The mailto has no address, so the user enters the recipient.
	    	Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", "", null));
	    	emailIntent.putExtra(Intent.EXTRA_SUBJECT,
	    			"Check out \"Star Fighters\"");
	    	String link= "<a>" + "https://market.android.com/details?id="
	    			+ getPackageName() + "</a>";
	    	emailIntent.putExtra(Intent.EXTRA_TEXT, 
	    			Html.fromHtml("<p>Check out <b> Star Fighters</b>, you can download it for free from Android Market !!! </p>"+link));
	    	
	    	// If startActivity throws ActivityNotFoundException, a short "Error" toast shows
	    	// instead.
	    	try {
				startActivity(Intent.createChooser(emailIntent, "Send email.."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "Error",
						Toast.LENGTH_SHORT).show();
			}
	    	
	    }
	    

		   private void about(){
		    	AlertDialog.Builder builder= new AlertDialog.Builder(Zwing.this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.version)
				.setMessage(R.string.info);
				 // show must come first, because the message view exists only then; the movement
				 // method makes links in R.string.info clickable.
				 AlertDialog alert = builder.create();
				 alert.show();
				 ((TextView)alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		    	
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
				case R.id.settings:
					// New settings take effect at the next "checkvibe" read on click or touch.
					startActivity(new Intent(this, Preferences.class));
					break;

				case R.id.info:
					about();
					break;
					
				// Unknown items go to super; handled ones return true.
				default:
					return super.onOptionsItemSelected(item);
				}
				return true;
			}
	
}
