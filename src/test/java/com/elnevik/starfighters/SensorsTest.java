/*
 * Robolectric tests of the heading text, the compass drawing and shake handling, on cockpits
 * started through CockpitTest.start so that both sensors exist. heading sends one level gravity
 * reading and one magnetic reading and returns the cockpit's heading text, which must already be
 * updated when the second reading returns.
 */
package com.elnevik.starfighters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

	/** Lies flat, with the earth's field (north and down) seen from the given heading. */
	static String heading(Activity cockpit, float northX, float northY) {
		// Gravity along +z means lying face up; with the field's z fixed at -40, only its x and y
		// set where north lies.
		CockpitTest.sense(cockpit, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
		CockpitTest.sense(cockpit, Sensor.TYPE_MAGNETIC_FIELD, northX, northY, -40f);
		return ((TextView) cockpit.findViewById(R.id.rumbo)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void facingEastShowsNinetyDegreesEastAndTurnsTheCompass() {
		Activity cockpit = CockpitTest.start(Naboo.class).get();
		// North lies to the left of the device's top.
		assertEquals("90\u00B0 E", heading(cockpit, -30f, 0f));

		// The compass turns against the bearing: its point, drawn upwards, now points left, to north.
		CockpitTest.idle(20);
		View compass = cockpit.findViewById(R.id.compass);
		Bitmap drawn = Bitmap.createBitmap(compass.getWidth(), compass.getHeight(), Bitmap.Config.ARGB_8888);
		compass.draw(new Canvas(drawn));
		int side = Math.min(drawn.getWidth(), drawn.getHeight());
		int x = drawn.getWidth() / 2, y = drawn.getHeight() / 2;
		// An eighth of the side below the square's top is expected to be clear, and a quarter of
		// the side left of centre opaque, as for the icon turned a quarter turn counter-clockwise.
		assertEquals(0, Color.alpha(drawn.getPixel(x, y - side / 2 + side / 8)));
		assertEquals(255, Color.alpha(drawn.getPixel(x - side / 4, y)));
	}

	@Test
	public void facingNorthWestWrapsTheNegativeAzimuth() {
		Activity cockpit = CockpitTest.start(Geo.class).get();
		// North lies 45 degrees to the right of the device's top: an azimuth of -45 degrees.
		assertEquals("315\u00B0 NW", heading(cockpit, 20f, 20f));
	}

	@Test
	public void shakingPlaysTheFlyByUntilTheCockpitStops() {
		ActivityController<Ewing> controller = CockpitTest.start(Ewing.class);
		Ewing cockpit = controller.get();
		CockpitTest.shake(cockpit);
		// One shake gives exactly one fly-by: the shake fires on the fourth reading, and the two
		// jolts left after it reach only a count of two.
		assertEquals(1, CockpitTest.sounds(cockpit).getResourcePlaybacks(R.raw.flybyfast2).size());

		controller.pause().stop();
		// Two seconds of idling clear the one-second pause, so a second fly-by can be missing only
		// because the stopped cockpit no longer listens.
		CockpitTest.idle(2000);
		CockpitTest.shake(cockpit);
		assertEquals(1, CockpitTest.sounds(cockpit).getResourcePlaybacks(R.raw.flybyfast2).size());
	}

	@Test
	public void holdingStillOrTiltingSlowlyIsNoShake() {
		Activity cockpit = CockpitTest.start(Ywing.class).get();
		// 41 readings 50 ms apart tilt gravity from z to y; the summed change per step stays under
		// 0.6, far below the jolt threshold of 15.
		for (int i = 0; i <= 40; i++) {
			// From flat to upright over two seconds.
			double angle = Math.PI / 2 * i / 40;
			CockpitTest.sense(cockpit, Sensor.TYPE_ACCELEROMETER, 0f, (float) (9.81 * Math.sin(angle)), (float) (9.81 * Math.cos(angle)));
			CockpitTest.idle(50);
		}
		assertEquals(0, CockpitTest.sounds(cockpit).getResourcePlaybacks(R.raw.flybyheavy).size());
	}
}
