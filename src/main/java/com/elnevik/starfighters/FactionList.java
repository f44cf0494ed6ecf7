/*
 * Subclasses pass in a faction label and three parallel arrays. onCreate builds one SimpleAdapter
 * row per fighter from them, and onListItemClick starts the activity class at the tapped position.
 * The arrays are read with one index, so thumbnails and names must be at least as long as
 * fighters.
 */
package com.elnevik.starfighters;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One faction's fighters, a row each with its thumbnail, name and a short line. Tapping a row
 * opens that fighter's screen.
 */
public abstract class FactionList extends ListActivity {

	private final String faction;
	private final Class<?>[] fighters;
	private final int[] thumbnails;
	private final String[] names;

	protected FactionList(String faction, Class<?>[] fighters, int[] thumbnails, String[] names) {
		this.faction = faction;
		this.fighters = fighters;
		this.thumbnails = thumbnails;
		this.names = names;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ListActivity needs this layout to contain a ListView with the id android:list, and the
		// heading below needs textView1.
		setContentView(R.layout.listview);
		((TextView) findViewById(R.id.textView1)).setText(faction);

		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < fighters.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			// These keys must match the from array below: SimpleAdapter binds the int to the
			// ImageView as a resource id and binds the strings as text.
			row.put("img", thumbnails[i]);
			row.put("title", names[i]);
			// Every row of a faction gets the same detail line, for example "Rebel starfighter".
			row.put("detail", faction + " starfighter");
			rows.add(row);
		}
		setListAdapter(new SimpleAdapter(this, rows, R.layout.fighterslist,
				new String[] { "img", "title", "detail" }, new int[] { R.id.img, R.id.title, R.id.detail }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes fighters directly, because the rows were added in array order.
		startActivity(new Intent(this, fighters[position]));
	}
}
