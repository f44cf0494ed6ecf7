/*
 * Runs one fighter screen with a missile button, a hold-to-fire laser button, a fly-by sound on
 * shake and a compass heading readout, each shot giving sound and optional vibration. The sound
 * pool, shake listener and background bitmap are created in onStart and torn down in onStop, so
 * playSound and the shot code only work between those two calls. One Handler on the main thread
 * carries every timed action: the delayed missile buzz, the 2300 ms reload and the repeating laser
 * task. Each click, touch or repeat first re-reads the vibration preference into the shared
 * checkvibe field. Sensor events redraw the compass view and rewrite the heading text from
 * GlobalData's bearing.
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

public class Grievous extends SensorsActivity {

	//Sound
	private SoundPool soundPool;
	/**
	 * Maps the four sound keys below to the ids returned by SoundPool.load; it is rebuilt in every
	 * onStart because onStop releases the pool those ids belong to.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Keys into soundPoolMap; playSound works only with these four values, each bound to one
	 * loaded clip.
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
	 * Shared by both listeners, the repeat task and misilon; delayed runnables read it when they
	 * run, not when they are posted, so they see whatever the latest input stored.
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
		// With false, defaults from the preferences XML are applied only if they have not been
		// applied before, so the user's settings are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefsEditor = prefs.edit();
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The missile button takes clicks, while the fire button needs a touch listener because
		// pressing and releasing start and stop the repeating laser.
		b1 = (Button) findViewById(R.id.misil);
		b1.setOnClickListener(clickbtn);
		b2 = (Button) findViewById(R.id.fuego);
		b2.setOnTouchListener(touchbtn);
		rumbo = (TextView) findViewById(R.id.rumbo);
	    compassView = findViewById(R.id.compass);
	}

	//onStart
	@Override
	protected void onStart() {
		super.onStart();
		this.getWindow().setBackgroundDrawableResource(R.drawable.grievous);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.grievous);
		//Sound
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		// The last argument of load is the clip's load priority; the id it returns, not the key,
		// is what play needs.
		soundPoolMap.put(CANNON, soundPool.load(this, R.raw.cannon, 1));
		soundPoolMap.put(BY, soundPool.load(this, R.raw.flybygrievous, 2));
		soundPoolMap.put(LAZER, soundPool.load(this, R.raw.grievous, 3));
		soundPoolMap.put(EXPLOSION, soundPool.load(this, R.raw.explosion_cis, 4));
		
		//Shaker
	    mShaker = new ShakeListener(this);
	    // Each detected shake plays the fly-by clip.
	    mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				playSound(BY);
				}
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
		// The pool is released only after the handler queue is cleared, so no pending shot or
		// explosion reaches a released pool.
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
    		// Missing preference counts as true, so vibration is on until the user turns it off.
    		checkvibe = prefs.getBoolean("checkvibe", true);
    		
    		if(v == b1){
    			playSound(CANNON); 
    			misil();
    			
    			// The buzz comes 1150 ms after firing, halfway to the 2300 ms reload; the pattern
    			// {0, 300, 150, 300} means no initial wait, 300 ms on, 150 ms off, 300 ms on, and
    			// -1 plays it once.
    			handler.postDelayed(new Runnable() {
        			public void run() {
        					if(checkvibe){
        						long[] pattern = {0, 300, 150, 300};
        						vibe.vibrate(pattern, -1);
        					}else{
        						vibe.vibrate(0);
        					}
        			}}, 1150); 
    		}	
    	}
    };
    
	/**
	 * Disables the missile button so it cannot fire again until misilon runs 2300 ms later on the
	 * handler.
	 */
	private void misil(){
		b1.setEnabled(false);
		handler.postDelayed(new Runnable() {
			public void run() {
					misilon();
			}}, 2300);	
	}
	
	/**
	 * Ends the reload by re-enabling the button, playing the explosion and buzzing one second if
	 * checkvibe is set at that moment.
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
	 * A press fires one laser shot at once and starts the repeat task; release or cancel stops it.
	 */
	View.OnTouchListener touchbtn = new View.OnTouchListener(){ 
    	public boolean onTouch(View v, MotionEvent motion) {
    		
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    		checkvibe = prefs.getBoolean("checkvibe", true);
    		
    		int action = motion.getAction();
            if(action == MotionEvent.ACTION_DOWN) {
            	playSound(LAZER); 
            	if(checkvibe){
            		vibe.vibrate(60);
            	}else{
            		vibe.vibrate(0);
            	}
            	// Removing first keeps a second ACTION_DOWN from starting a second chain; the
            	// first repeat comes 260 ms after the immediate shot.
            	handler.removeCallbacks(mUpdateTask);
        	    handler.postAtTime(mUpdateTask, SystemClock.uptimeMillis() + 260);
                }else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
             	handler.removeCallbacks(mUpdateTask);   	
            	}  
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return false;
        	}
    	};

    /**
     * Built with the activity on the main thread, so every posted runnable runs there and may
     * touch the buttons.
     */
    private Handler handler = new Handler();

    // Repeats the laser shot while the fire button is held down
    private Runnable mUpdateTask = new Runnable() {
      public void run() {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    		checkvibe = prefs.getBoolean("checkvibe", true);
    	  
       	// It reschedules itself before playing, giving one shot every 260 ms (about 3.8 per
       	// second) until ACTION_UP, ACTION_CANCEL or onStop removes it.
       	handler.postAtTime(this,
          SystemClock.uptimeMillis() + 260);

           	playSound(LAZER); 
           	if(checkvibe){
           		vibe.vibrate(60);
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
        
        // Only accelerometer and magnetic-field events redraw the compass; postInvalidate queues
        // the redraw on the UI thread.
        if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER || evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            if (compassView != null) {
                compassView.postInvalidate();
            }
        }

        // The text is rewritten on every sensor event, whatever its type.
        updateText(GlobalData.getBearing());
    }
    
	private void updateText(float bearing) {
        // Splits the circle into 16 sectors of 22.5 degrees and pairs neighbours into eight
        // labels; for example 100 / 22.5 = 4.44, truncated to 4, gives "E", and 350 gives 15, so
        // "N". A bearing of 360 or more gives 16 or more and leaves the label empty.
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
        
        // Shows whole degrees, a degree sign and the label, e.g. "100° E".
        rumbo.setText("" + (int) (bearing) + "\u00B0 " + dirTxt);
    }
	
	public void playSound(int sound) {
	AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	// Held as a float so the next division is not integer division; a volume of 9 out of a maximum
	// of 15 gives 0.6 rather than 0.
	float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	streamVolume = streamVolume / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	// Both channels get the same volume; priority 1, loop 0 plays once, and rate 1f is normal
	// speed.
	soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, 1f);
	}
	
	/**
	 * Method to send a mail to some one with your message.
	 */
	private void share() {
		// An empty mailto address leaves the recipient to the user; the chooser lets them pick a
		// mail app, and if none can take it a short "Error" toast is shown.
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
			Toast.makeText(Grievous.this, "Error",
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
		// The message view is looked up only after show(), once the dialog's content exists, and
		// is given a link movement method so links in the info text can be tapped.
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
	// True for the two items handled here; any other item gets the superclass's answer.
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
