/*
 * Robolectric tests of the fighter cockpits, plus helpers that other test classes share. start
 * gives a cockpit with both sensors present, sense and shake feed readings, sounds reads the
 * cockpit's SoundPool, vibrator and idle drive the buzz and the main looper's clock, and touch
 * sends raw touch events. Every loop walks FIGHTERS, so a new fighter must be added there with its
 * picture and four sounds.
 */
package com.elnevik.starfighters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CockpitTest {

	/** Each cockpit's picture, then its cannon, fly-by, laser and explosion sounds. */
	static final Map<Class<? extends Activity>, int[]> FIGHTERS = new LinkedHashMap<>();

	static {
		// LinkedHashMap keeps insertion order, so the loops visit Imperial, Republic, Rebel and
		// then CIS cockpits.
		FIGHTERS.put(Tfighter.class, new int[] { R.drawable.tie_fighter, R.raw.misil_emp, R.raw.flybytie2, R.raw.ewing, R.raw.explosion_emp });
		FIGHTERS.put(Tint.class, new int[] { R.drawable.tie_interceptor, R.raw.misil_emp, R.raw.flybyfast2, R.raw.tiei, R.raw.explosion_emp });
		FIGHTERS.put(Tadv.class, new int[] { R.drawable.tie_advanced, R.raw.misil_emp, R.raw.flybytie, R.raw.xwing, R.raw.explosion_emp });
		FIGHTERS.put(Tbomber.class, new int[] { R.drawable.tie_bomber, R.raw.misil_emp, R.raw.flybymed, R.raw.tieb, R.raw.explosion_emp });
		FIGHTERS.put(Arc.class, new int[] { R.drawable.arc_starfighter, R.raw.misil_rep, R.raw.flybylight, R.raw.xwing, R.raw.explosion_rep });
		FIGHTERS.put(Jedi.class, new int[] { R.drawable.jedi_interceptor, R.raw.misil_rep, R.raw.flybymed, R.raw.jedi, R.raw.explosion_rep });
		FIGHTERS.put(Naboo.class, new int[] { R.drawable.naboo_fighter, R.raw.misil_rep, R.raw.flybytie, R.raw.ywing, R.raw.explosion_rep });
		FIGHTERS.put(Torrent.class, new int[] { R.drawable.torrent, R.raw.misil_rep, R.raw.flybyfast, R.raw.torrent, R.raw.explosion_rep });
		FIGHTERS.put(Vwing.class, new int[] { R.drawable.v_wing, R.raw.misil_rep, R.raw.flybyfast2, R.raw.vwing, R.raw.explosion_rep });
		FIGHTERS.put(Zwing.class, new int[] { R.drawable.z_headhunter, R.raw.misil_rep, R.raw.flybyxwing, R.raw.z, R.raw.explosion_rep });
		FIGHTERS.put(Xwing.class, new int[] { R.drawable.x_wing, R.raw.misil_rebel, R.raw.flybyxwing, R.raw.xwing, R.raw.explosion });
		FIGHTERS.put(Ywing.class, new int[] { R.drawable.y_wing, R.raw.misil_rebel, R.raw.flybyheavy, R.raw.ywing, R.raw.explosion });
		FIGHTERS.put(Awing.class, new int[] { R.drawable.a_wing, R.raw.misil_rebel, R.raw.flybyawing, R.raw.awing, R.raw.explosion });
		FIGHTERS.put(Bwing.class, new int[] { R.drawable.b_wing, R.raw.misil_rebel, R.raw.flybyfast, R.raw.bwing, R.raw.explosion });
		FIGHTERS.put(Ewing.class, new int[] { R.drawable.e_wing, R.raw.misil_rebel, R.raw.flybyfast2, R.raw.ewing, R.raw.explosion });
		FIGHTERS.put(Droid.class, new int[] { R.drawable.droid_starfighter, R.raw.cannon, R.raw.flybyfast2, R.raw.droid, R.raw.explosion_cis });
		FIGHTERS.put(Tri.class, new int[] { R.drawable.tri_fighter, R.raw.cannon, R.raw.flybyheavy, R.raw.tri, R.raw.explosion_cis });
		FIGHTERS.put(Geo.class, new int[] { R.drawable.geonosian_fighter, R.raw.cannon, R.raw.flybyawing, R.raw.vwing, R.raw.explosion_cis });
		FIGHTERS.put(Grievous.class, new int[] { R.drawable.grievous, R.raw.cannon, R.raw.flybygrievous, R.raw.grievous, R.raw.explosion_cis });
	}

	/** Starts a cockpit on a device that has an accelerometer and a magnetometer. */
	static <T extends Activity> ActivityController<T> start(Class<T> fighter) {
		// The sensors are added before setup because the cockpit registers its listeners during
		// setup's start; without them, getDefaultSensor finds no sensor.
		ActivityController<T> controller = Robolectric.buildActivity(fighter);
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		return controller.setup();
	}

	/** Sends one reading of the given sensor, as the device's sensor service does. */
	static void sense(Activity cockpit, int type, float x, float y, float z) {
		SensorManager sensors = (SensorManager) cockpit.getSystemService(Context.SENSOR_SERVICE);
		// The timestamp comes from the emulated clock, so the spacing between readings follows the
		// idle calls; ShakeListener measures its half-second and one-second windows with it.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(type)).setValues(new float[] { x, y, z })
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/** Shakes the device hard: quick swings of about two g. */
	static void shake(Activity cockpit) {
		// Alternates between (12, 9.8, 4) and (-12, 9.8, -4). After the first reading, each one
		// changes by 24 + 0 + 8 = 32, above the threshold of 15, 40 ms apart, so the fourth
		// reading completes a shake.
		for (int i = 0; i < 6; i++) {
			sense(cockpit, Sensor.TYPE_ACCELEROMETER, i % 2 == 0 ? 12f : -12f, 9.8f, i % 2 == 0 ? 4f : -4f);
			idle(40);
		}
	}

	static ShadowSoundPool sounds(Activity cockpit) {
		// Reads the cockpit's private soundPool field by reflection, so every sound assertion
		// depends on that field name.
		return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(cockpit, "soundPool"));
	}

	static ShadowVibrator vibrator(Activity activity) {
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
	}

	static void idle(long millis) {
		// Advances the emulated clock and runs the main-looper tasks that fall due in that span,
		// which is how posted delays fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Down, up and cancel all use the same point, so a sequence reads as one touch on the
		// view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0));
	}

	@Test
	public void everyCockpitShowsItsPictureAndPlaysItsFourSounds() {
		for (Map.Entry<Class<? extends Activity>, int[]> fighter : FIGHTERS.entrySet()) {
			String name = fighter.getKey().getSimpleName();
			int[] res = fighter.getValue();
			Activity cockpit = start(fighter.getKey()).get();
			// The cockpit's picture is expected as the window background, identified by the
			// resource it was created from.
			assertEquals(name, res[0], shadowOf(cockpit.getWindow().getDecorView().getBackground()).getCreatedFromResId());
			ShadowSoundPool sounds = sounds(cockpit);

			Button misil = cockpit.findViewById(R.id.misil);
			// The cannon sound plays at once. At 900 ms the button is still disabled and there is
			// no explosion; by 3000 ms both the explosion and the re-enabled button are expected,
			// with a 1000 ms buzz.
			misil.performClick();
			assertTrue(name, sounds.wasResourcePlayed(res[1]));
			assertFalse(name, misil.isEnabled());
			idle(900);
			assertFalse(name, misil.isEnabled());
			assertFalse(name, sounds.wasResourcePlayed(res[4]));
			idle(2100);
			assertTrue(name, misil.isEnabled());
			assertTrue(name, sounds.wasResourcePlayed(res[4]));
			assertEquals(name, 1000, vibrator(cockpit).getMilliseconds());

			touch(cockpit.findViewById(R.id.fuego), MotionEvent.ACTION_DOWN);
			touch(cockpit.findViewById(R.id.fuego), MotionEvent.ACTION_UP);
			assertTrue(name, sounds.wasResourcePlayed(res[3]));

			// The shake is expected to play this cockpit's fly-by.
			shake(cockpit);
			assertTrue(name, sounds.wasResourcePlayed(res[2]));

			cockpit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(name, cockpit.isFinishing());
		}
	}

	@Test
	public void holdingFireRepeatsTheLaserUntilRelease() {
		Activity cockpit = start(Xwing.class).get();
		View fuego = cockpit.findViewById(R.id.fuego);
		touch(fuego, MotionEvent.ACTION_DOWN);
		// The first shot plays on the down itself with a 50 ms buzz, and no repeat has come 100 ms
		// later.
		assertEquals(1, sounds(cockpit).getResourcePlaybacks(R.raw.xwing).size());
		assertEquals(50, vibrator(cockpit).getMilliseconds());
		idle(100);
		assertEquals(1, sounds(cockpit).getResourcePlaybacks(R.raw.xwing).size());
		// Xwing repeats every 230 ms: four more shots within the first second.
		idle(900);
		// Shots fall at 0, 230, 460, 690 and 920 ms; the next, at 1150 ms, falls after the 1000 ms
		// idled.
		assertEquals(5, sounds(cockpit).getResourcePlaybacks(R.raw.xwing).size());
		touch(fuego, MotionEvent.ACTION_UP);
		idle(1000);
		// A further second after the release brings no shot, so the repeat must stop on ACTION_UP.
		assertEquals(5, sounds(cockpit).getResourcePlaybacks(R.raw.xwing).size());
	}

	@Test
	public void aCancelledTouchOrALeftScreenEndsTheLaserAndTheReload() {
		for (Map.Entry<Class<? extends Activity>, int[]> fighter : FIGHTERS.entrySet()) {
			String name = fighter.getKey().getSimpleName();
			int laser = fighter.getValue()[3];
			ActivityController<? extends Activity> controller = start(fighter.getKey());
			Activity cockpit = controller.get();
			ShadowSoundPool sounds = sounds(cockpit);
			View fuego = cockpit.findViewById(R.id.fuego);
			touch(fuego, MotionEvent.ACTION_DOWN);
			touch(fuego, MotionEvent.ACTION_CANCEL);
			idle(1000);
			// A cancel counts as a release: one shot from the down and none after a second.
			assertEquals(name, 1, sounds.getResourcePlaybacks(laser).size());

			// Fire held and a missile reloading when the screen is left.
			touch(fuego, MotionEvent.ACTION_DOWN);
			Button misil = cockpit.findViewById(R.id.misil);
			misil.performClick();
			controller.stop();
			idle(3000);
			// After stopping, 3 s of idling add only the new down's shot, 2 in total, and no
			// explosion, so both the repeat and the pending explosion must be dropped while
			// stopped.
			assertEquals(name, 2, sounds.getResourcePlaybacks(laser).size());
			assertFalse(name, sounds.wasResourcePlayed(fighter.getValue()[4]));
			controller.start();
			// After the restart the missile button is enabled even though its reload never
			// finished.
			assertTrue(name, misil.isEnabled());
		}
	}

	@Test
	public void untickingVibrationStopsTheBuzzOnTheNextShot() {
		Activity cockpit = start(Droid.class).get();
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		// Unticks checkvibe while the cockpit is already running, so the cockpit must read the
		// setting at each shot, not at start.
		PreferencesTest.click(settings, "checkvibe");

		cockpit.findViewById(R.id.misil).performClick();
		touch(cockpit.findViewById(R.id.fuego), MotionEvent.ACTION_DOWN);
		idle(3000);
		touch(cockpit.findViewById(R.id.fuego), MotionEvent.ACTION_UP);
		assertTrue(sounds(cockpit).wasResourcePlayed(R.raw.explosion_cis));
		assertTrue(sounds(cockpit).getResourcePlaybacks(R.raw.droid).size() > 1);
		// Neither the missile, its explosion nor the repeated lasers may buzz, so no duration and
		// no pattern may be recorded.
		assertEquals(0, vibrator(cockpit).getMilliseconds());
		assertNull(vibrator(cockpit).getPattern());
	}
}
