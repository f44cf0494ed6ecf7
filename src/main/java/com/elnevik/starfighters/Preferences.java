/*
 * Shows the settings screen built from the preferences XML and attaches actions to two of its
 * entries: one opens an about dialog, the other opens a web page in whichever app the system picks
 * for the link. onCreate looks both entries up by key and uses the results without a null check,
 * so those keys must stay in the XML.
 */
package com.elnevik.starfighters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Settings screen built from the preferences XML. It writes to the default shared preferences,
 * which every fighter reads again on each shot.
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		Preference aboutPref = findPreference("aboutPref");
		aboutPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			// Returning true marks the click as handled, so no further preference handling runs
			// for it.
			public boolean onPreferenceClick(Preference preference) {
				about();
				return true;
			}
		});
		Preference visitPref = findPreference("visitPref");
		visitPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				visit();
				return true;
			}
		});

	}

	private void share() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out \"Star Fighters\"");
		String uri = "<a>https://market.android.com/details?id=" + getPackageName() + "</a>";
		String emailText = "<p>Check out <b> Star Fighters</b>, you can download it for free from Android Market !!! </p>" + uri;
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailText));
		try {
			startActivity(Intent.createChooser(emailIntent, "Send email.."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(Preferences.this, "Error", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the same dialog as the fighter screen: the message view is fetched after show() so
	 * links in the info text can be tapped.
	 */
	private void about() {
		AlertDialog d = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.version).setMessage(R.string.info)
				.create();
		d.show();
		((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void more() {
		Intent more = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:%22SampleStudio%22"));
		startActivity(more);
	}

	/**
	 * Starts ACTION_VIEW on a fixed web address, leaving the choice of app to the system.
	 */
	private void visit() {
		Intent visit = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/SampleStudio"));
		startActivity(visit);
	}

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}
}
