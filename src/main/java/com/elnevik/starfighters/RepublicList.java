/*
 * Lists the six Republic fighters for FactionList; a row's position picks the activity class,
 * thumbnail and name at that index, so the arrays must stay aligned.
 */
package com.elnevik.starfighters;

public class RepublicList extends FactionList {

	public RepublicList() {
		super("Republic",
				new Class<?>[] { Arc.class, Jedi.class, Naboo.class, Torrent.class, Vwing.class, Zwing.class },
				new int[] { R.drawable.arc_starfighterth, R.drawable.jedi_interceptorth, R.drawable.naboo_fighterth,
						R.drawable.torrentth, R.drawable.v_wingth, R.drawable.z_headhunterth },
				new String[] { "ARC Starfighter", "Jedi Interceptor", "Naboo Fighter", "Torrent", "V-Wing",
						"Z Headhunter" });
	}
}
