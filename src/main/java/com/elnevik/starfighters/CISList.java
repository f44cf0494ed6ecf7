/*
 * Lists the CIS fighters; FactionList reads the activity class, thumbnail and name at the same
 * index of the three arrays.
 */
package com.elnevik.starfighters;

public class CISList extends FactionList {

	public CISList() {
		super("CIS",
				new Class<?>[] { Droid.class, Tri.class, Geo.class, Grievous.class },
				new int[] { R.drawable.droid_starfighterth, R.drawable.tri_fighterth, R.drawable.geonosian_fighterth,
						R.drawable.grievousth },
				new String[] { "Droid Starfighter", "Tri-Fighter", "Geonosian Fighter", "Grievous" });
	}
}
