/*
 * Lists the four Imperial fighters for FactionList; the three arrays must stay aligned index by
 * index and equal in length.
 */
package com.elnevik.starfighters;

public class ImperialList extends FactionList {

	public ImperialList() {
		super("Imperial",
				new Class<?>[] { Tfighter.class, Tint.class, Tadv.class, Tbomber.class },
				new int[] { R.drawable.tie_fighterth, R.drawable.tie_interceptorth, R.drawable.tie_advancedth,
						R.drawable.tie_bomberth },
				new String[] { "TIE Fighter", "TIE Interceptor", "TIE Advanced", "TIE Bomber" });
	}
}
