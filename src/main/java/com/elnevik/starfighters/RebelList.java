/*
 * Lists the five Rebel fighters for FactionList, which reads the class, thumbnail and name at each
 * index together.
 */
package com.elnevik.starfighters;

public class RebelList extends FactionList {

	public RebelList() {
		super("Rebel",
				new Class<?>[] { Xwing.class, Ywing.class, Awing.class, Bwing.class, Ewing.class },
				new int[] { R.drawable.x_wingth, R.drawable.y_wingth, R.drawable.a_wingth, R.drawable.b_wingth,
						R.drawable.e_wingth },
				new String[] { "X-Wing", "Y-Wing", "A-Wing", "B-Wing", "E-Wing" });
	}
}
