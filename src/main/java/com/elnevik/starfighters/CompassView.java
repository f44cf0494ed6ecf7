/*
 * Draws the compass icon as the largest square centred in the view, rotated about the view's
 * centre by the negative of the bearing stored in GlobalData.
 */
package com.elnevik.starfighters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.elnevik.starfighters.data.GlobalData;

/**
 * The cockpit's compass: the compass icon, turned against the bearing in GlobalData so that its
 * point stays on north. The fighters redraw it on every heading sensor event.
 */
public class CompassView extends View {

	private final Drawable icon;

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		icon = context.getResources().getDrawable(R.drawable.compass_icon, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The side is the shorter dimension, so the icon keeps its shape; for example, 300×200
		// gives side 200, left 50 and top 0.
		int side = Math.min(getWidth(), getHeight());
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		// The rotation must come before draw, because it turns the canvas and not the drawable; a
		// bearing of 90 turns the icon a quarter turn counter-clockwise.
		canvas.rotate(-GlobalData.getBearing(), getWidth() / 2f, getHeight() / 2f);
		icon.setBounds(left, top, left + side, top + side);
		icon.draw(canvas);
	}
}
