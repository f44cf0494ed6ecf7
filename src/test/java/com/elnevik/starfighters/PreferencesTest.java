/*
 * Robolectric tests of the settings screen and of the options menus that reach it. click taps a
 * preference row by key, menu picks an options item, and assertAboutShows checks the newest alert
 * dialog; ChooseMenuTest and CockpitTest use these helpers too. Both the about text's link and the
 * visit preference must carry PAGE.
 */
package com.elnevik.starfighters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	static final String PAGE = "http://www.facebook.com/SampleStudio";

	/** Taps the row of the preference with this key, as a user does. */
	static void click(Preferences settings, String key) {
		// Runs pending main-looper tasks before the rows are read.
		CockpitTest.idle(0);
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Rows that are not Preferences, and keys that differ, are skipped; an unknown key
			// ends in the AssertionError below rather than passing silently.
			if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/** Picks an item of the screen's options menu. */
	static void menu(Activity screen, int item) {
		// performPanelIdentifierAction returns false when no handler takes the item, so a missing
		// item fails here.
		assertTrue(screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0));
	}

	/** The about dialog that is showing: icon, title, and info text with a link that can be tapped. */
	static void assertAboutShows() {
		// Takes the most recently created alert dialog, so it must be called right after the
		// action that shows it.
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals("Star Fighters 1.0", shadowOf(about).getTitle().toString());
		TextView message = about.findViewById(android.R.id.message);
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
		URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.getText().length(), URLSpan.class);
		// Only the first link span is checked.
		assertEquals(PAGE, links[0].getURL());
		assertTrue(((ImageView) about.findViewById(android.R.id.icon)).getDrawable() != null);
	}

	@Test
	public void aboutShowsTheDialogAndVisitOpensThePage() {
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		click(settings, "aboutPref");
		assertAboutShows();

		click(settings, "visitPref");
		Intent visit = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals(PAGE, visit.getDataString());
	}

	@Test
	public void cockpitMenuOpensSettingsAndInfo() {
		Activity cockpit = CockpitTest.start(Tri.class).get();
		menu(cockpit, R.id.settings);
		// Only Tri's menu is exercised; settings must start Preferences, and info must show the
		// same dialog as the other screens.
		assertEquals(Preferences.class.getName(), shadowOf(cockpit).getNextStartedActivity().getComponent().getClassName());
		menu(cockpit, R.id.info);
		assertAboutShows();
	}
}
