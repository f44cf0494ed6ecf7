/*
 * Runs one fighter screen with a missile button, a hold-to-fire laser button, a fly-by sound on
 * shake and a compass heading readout, each shot giving sound and optional vibration. onStart
 * builds the sound pool, shake listener and background bitmap, and onStop cancels queued work and
 * releases them, so the sound code is only usable between those calls. One main-thread Handler
 * runs every timed step: the 5 ms missile buzz, the 1200 ms reload and the 180 ms laser repeat.
 * Each click, touch or repeat first re-reads the vibration preference into the shared checkvibe
 * field. Sensor events redraw the compass view and rewrite the heading text from GlobalData's
 * bearing.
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

public class Jedi extends SensorsActivity {

	//Sound
	private SoundPool soundPool;
	/**
	 * Maps the four sound keys below to SoundPool ids; it is refilled in each onStart because the
	 * pool that issued the ids is released in onStop.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Keys into soundPoolMap; playSound accepts only these four values.
	 */
	int CANNON = 1;
	int BY = 2;
	int LAZER = 3;
	int EXPLOSION = 4;

	// Vibration
	private Vibrator vibe;  
	
	// Shake Listener
	private ShakeListener mShaker;
	
	// Preferences
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Written by every click, touch and repeat, and read by delayed runnables at run time, so a
	 * later input can change whether an earlier missile's explosion vibrates.
	 */
	boolean checkvibe;
	
	//ADS
	private AdView adView;

	//misil
	private Button b1;
	private Button b2; 

	//Compass
	private TextView rumbo = null;
    private View compassView = null;
    
    //Bitmap
	private Bitmap bitmap;
	
	//onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		this.adView = (AdView) this.findViewById(R.id.adView);
		this.adView.loadAd(new AdRequest());
		// With false, XML defaults are applied only once, so settings the user changed stay as
		// they are.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
	    prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    prefsEditor = prefs.edit();
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		b1 = (Button) findViewById(R.id.misil);
		b1.setOnClickListener(clickbtn);
		// The missile button gets the cannon image here, on top of the shared layout.
		b1.setBackgroundResource(R.drawable.cannon);
		b2 = (Button) findViewById(R.id.fuego);
		b2.setOnTouchListener(touchbtn);
		rumbo = (TextView) findViewById(R.id.rumbo);
	    compassView = findViewById(R.id.compass);

	}

	//onStart
	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setBackgroundDrawableResource(R.drawable.jedi_interceptor);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jedi_interceptor);
		//Sound
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		// The last argument of load is a load priority; the returned id is what play needs later.
		soundPoolMap.put(CANNON, soundPool.load(this, R.raw.misil_rep, 1));
		soundPoolMap.put(BY, soundPool.load(this, R.raw.flybymed, 2));
		soundPoolMap.put(LAZER, soundPool.load(this, R.raw.jedi, 3));
		soundPoolMap.put(EXPLOSION, soundPool.load(this, R.raw.explosion_rep, 4));
		
		//Shaker
	    mShaker = new ShakeListener(this);
	    // Each detected shake plays the fly-by clip.
	    mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				playSound(BY);}
    });
	}	

	//onStop
	@Override
	protected void onStop() {
		super.onStop();
		// Shots and the reload still queued end with the screen; the missile is ready on return.
		handler.removeCallbacksAndMessages(null);
		b1.setEnabled(true);
		mShaker.destroy();
		// Releasing after the queue is cleared means no pending shot or explosion plays on a
		// released pool.
		soundPool.release();
		vibe.cancel();
		bitmap.recycle();
		bitmap = null;
		System.gc();
	}
	
	//onDestroy
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adView.destroy();
		this.finish();
		System.gc();
	}
	
	//Listener buttons
    View.OnClickListener clickbtn = new View.OnClickListener(){ 
    	public void onClick(View v) {
    		
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    		// A missing preference reads as true, so vibration defaults to on.
    		checkvibe = prefs.getBoolean("checkvibe", true);
    		
    		if(v == b1){
    			playSound(CANNON); 
    			misil();

    			// The 255 ms buzz starts almost at once, 5 ms after firing, and long before the
    			// 1200 ms reload ends.
    			handler.postDelayed(new Runnable() {
        			public void run() {
        					if(checkvibe){
        						vibe.vibrate(255);
        					}else{
        						vibe.vibrate(0);
        						}
        					}}, 5); 
    				}
    			}
    		};
	
	/**
	 * Disables the missile button until misilon runs 1200 ms later on the handler.
	 */
	private void misil(){
		b1.setEnabled(false);
		handler.postDelayed(new Runnable() {
			public void run() {
					misilon();
			}}, 1200);	
	}
	
	/**
	 * Ends the reload by re-enabling the button, playing the explosion and buzzing one second if
	 * checkvibe is set at that time.
	 */
	private void misilon(){
		b1.setEnabled(true);
		playSound(EXPLOSION); 
		if(checkvibe){
			vibe.vibrate(1000);
		}else{
			vibe.vibrate(0);
		}	
	}
	
	/**
	 * A press fires one laser shot with a 45 ms buzz and starts the repeat task; release or cancel
	 * stops it.
	 */
	View.OnTouchListener touchbtn = new View.OnTouchListener(){ 
    	public boolean onTouch(View v, MotionEvent motion) {
    		
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    		checkvibe = prefs.getBoolean("checkvibe", true);
    		
    		int action = motion.getAction();
            if(action == MotionEvent.ACTION_DOWN) {
            	playSound(LAZER); 
            	if(checkvibe){
            		vibe.vibrate(45);
            	}else{
            		vibe.vibrate(0);
            		}
            	// Removing first keeps a repeated ACTION_DOWN from stacking a second chain; the
            	// first repeat comes 180 ms after the immediate shot.
            	handler.removeCallbacks(mUpdateTask);
        	    handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 180);
                }else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                handler.removeCallbacks(mUpdateTask); 
                }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return false;
    }
    };
    
    /**
     * Created with the activity on the main thread, so posted runnables run there and can update
     * the buttons.
     */
    private Handler handler = new Handler();

    // Repeats the laser shot while the fire button is held down
    private Runnable mUpdateTask = new Runnable() {
      public void run() {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    		checkvibe = prefs.getBoolean("checkvibe", true);
    	  
       	// It reschedules before playing, giving one 45 ms-buzz shot every 180 ms (about 5.5 per
       	// second) until ACTION_UP, ACTION_CANCEL or onStop removes it.
       	handler.postAtTime(this,
          SystemClock.uptimeMillis() + 180);

           	playSound(LAZER); 
           	if(checkvibe){
           		vibe.vibrate(45);
           		}else{
           		vibe.vibrate(0);
           		}
            }
      };
      
	//Compass
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            System.gc();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Calls the superclass first, then redraws the compass and updates the heading text.
     */
    @Override
    public void onSensorChanged(SensorEvent evt) {

        super.onSensorChanged(evt);
        
        // Only accelerometer and magnetic-field events trigger a compass redraw, queued on the UI
        // thread by postInvalidate.
        if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER || evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            if (compassView != null) {
                compassView.postInvalidate();
            }
        }

        // The heading text is refreshed for every sensor event, whatever its type.
        updateText(GlobalData.getBearing());
    }
        
	private void updateText(float bearing) {
        // Divides the circle into 16 sectors of 22.5 degrees and pairs them into eight labels; for
        // example 200 / 22.5 = 8.89, truncated to 8, gives "S", and 10 gives 0, so "N". A bearing
        // of 360 or more gives 16 or more and leaves the label empty.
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
        
        // Shows whole degrees, a degree sign and the label, e.g. "200° S".
        rumbo.setText("" + (int) (bearing) + "\u00B0 " + dirTxt);
    }
	
	public void playSound(int sound) {
	AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	// Stored as a float so the division below is not integer division; a volume of 6 out of a
	// maximum of 15 gives 0.4.
	float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	streamVolume = streamVolume / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	// Same volume on both channels, priority 1, no loop and normal rate.
	soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, 1f);
	}
	
	/**
	 * Method to send a mail to some one with your message.
	 */
	private void share() {
		// An empty mailto address lets the user choose the recipient; the chooser picks the mail
		// app, and if none exists a short "Error" toast appears instead.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
				.fromParts("mailto", "", null));

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Check out \"Star Fighters\"");
		String url = "<a>https://market.android.com/details?id="
				+ getPackageName() + "</a>";
		emailIntent.putExtra(Intent.EXTRA_TEXT,
				Html
						.fromHtml("<p>Check out <b> Star Fighters</b>, you can download it for free from Android Market !!! </p>"
								+ url));
		try {
			startActivity(Intent.createChooser(emailIntent,
					"Send email.."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(Jedi.this, "Error",
					Toast.LENGTH_SHORT).show();
		}
	}
		
	/**
	 * Method about
	 */
	private void about() {
		AlertDialog d = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.version)
			.setMessage(R.string.info)
			.create();
		// The message view is fetched only after show(), once the dialog content is built, and
		// given a link movement method so links in the info text respond to taps.
		d.show();
		((TextView)d.findViewById(android.R.id.message))
		.setMovementMethod(LinkMovementMethod.getInstance()); 
	}
	
	// Este método es invocado de forma automática
	// para la creación del menú
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	getMenuInflater().inflate(R.menu.menu, menu);
	return true;
	}

	// Este método es invocado cuando se selecciona una de
	// las opciones de menú
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{			
	// True for the info and settings items; any other item defers to the superclass.
	boolean res = true;
	    // Se invoca al método correspondiente
	   switch (item.getItemId())
	      {
	      case R.id.info:
	    	  about();
	    	  break;
	      case R.id.settings:
	    	  startActivity( new Intent(this,Preferences.class));
	    	  break;
	      default:
		      res = super.onOptionsItemSelected(item);
		      break;
	      }
	return res;
	}
		
}
