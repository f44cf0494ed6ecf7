/*
 * Robolectric tests of the menu that the launcher opens: its four faction buttons, each faction's
 * list, the activity each row starts, and the about dialog in the options menu. They rely on
 * CockpitTest's fighter table, vibrator and idle helpers and on PreferencesTest's menu helpers.
 */
package com.elnevik.starfighters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseMenuTest {

	@Test
	public void launcherFromTheManifestShowsTheFourFactions() throws Exception {
		// Start.launch resolves the launcher through the manifest, so this fails if ChooseMenu
		// stops being the launcher activity.
		Activity menu = Start.launch();
		assertTrue(menu instanceof ChooseMenu);
		assertEquals("Imperial", ((Button) menu.findViewById(R.id.btn1)).getText());
		assertEquals("Republic", ((Button) menu.findViewById(R.id.btn2)).getText());
		assertEquals("Rebel", ((Button) menu.findViewById(R.id.btn3)).getText());
		assertEquals("CIS", ((Button) menu.findViewById(R.id.btn4)).getText());
	}

	@Test
	public void eachFactionListsItsFightersAndEachRowOpensItsCockpit() {
		// Each entry holds the button id, the list activity, the heading text and the fighter
		// classes in row order; that order must match the list's arrays, because row i is checked
		// against fighters[i].
		Object[][] factions = {
				{ R.id.btn1, ImperialList.class, "Imperial", new Class<?>[] { Tfighter.class, Tint.class, Tadv.class, Tbomber.class } },
				{ R.id.btn2, RepublicList.class, "Republic", new Class<?>[] { Arc.class, Jedi.class, Naboo.class, Torrent.class, Vwing.class, Zwing.class } },
				{ R.id.btn3, RebelList.class, "Rebel", new Class<?>[] { Xwing.class, Ywing.class, Awing.class, Bwing.class, Ewing.class } },
				{ R.id.btn4, CISList.class, "CIS", new Class<?>[] { Droid.class, Tri.class, Geo.class, Grievous.class } } };
		ChooseMenu menu = Robolectric.buildActivity(ChooseMenu.class).setup().get();
		for (Object[] faction : factions) {
			// Idling 100 ms between factions lets the previous 20 ms buzz end, so each click is
			// checked starting from silence.
			CockpitTest.idle(100);
			assertFalse(CockpitTest.vibrator(menu).isVibrating());
			menu.findViewById((Integer) faction[0]).performClick();
			assertTrue(CockpitTest.vibrator(menu).isVibrating());
			assertEquals(20, CockpitTest.vibrator(menu).getMilliseconds());
			// getNextStartedActivity takes the intent the click started off the shadow's queue.
			Intent opened = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) faction[1]).getName(), opened.getComponent().getClassName());

			// The list is built from the captured intent, as the system would start it.
			ListActivity list = (ListActivity) Robolectric.buildActivity(((Class<?>) faction[1]).asSubclass(Activity.class), opened).setup().get();
			assertEquals(faction[2], ((TextView) list.findViewById(R.id.textView1)).getText().toString());
			ListView rows = list.getListView();
			Class<?>[] fighters = (Class<?>[]) faction[3];
			assertEquals(fighters.length, rows.getAdapter().getCount());
			for (int i = 0; i < fighters.length; i++) {
				View row = rows.getAdapter().getView(i, null, rows);
				assertTrue(((TextView) row.findViewById(R.id.title)).getText().length() > 0);
				assertTrue(((TextView) row.findViewById(R.id.detail)).getText().length() > 0);
				// A thumbnail's resource name is the cockpit picture's name plus "th", for example
				// x_wing and x_wingth, so the lists are checked against CockpitTest's table.
				int picture = CockpitTest.FIGHTERS.get(fighters[i])[0];
				assertEquals(list.getResources().getResourceEntryName(picture) + "th", list.getResources().getResourceEntryName(
						shadowOf(((android.widget.ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId()));
				rows.performItemClick(row, i, i);
				assertEquals(fighters[i].getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void menuInfoShowsTheAboutDialogAndBackCloses() {
		ChooseMenu menu = Robolectric.buildActivity(ChooseMenu.class).setup().get();
		PreferencesTest.menu(menu, R.id.info);
		PreferencesTest.assertAboutShows();
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the menu is expected to finish it.
		assertTrue(menu.isFinishing());
	}
}
