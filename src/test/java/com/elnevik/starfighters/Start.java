/*
 * launch asks the package manager for the app's launch intent, loads the class that intent names,
 * and runs it through create, start and resume. start then prints the title and class name, and
 * the text of every Button found by walking the view tree depth first. ChooseMenuTest reuses
 * launch.
 */
package com.elnevik.starfighters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the launcher activity that the manifest names, in the app's host (Robolectric),
 * and prints the words of its buttons. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		System.out.println(screen.getTitle() + " (" + screen.getClass().getSimpleName() + ")");
		print(screen.getWindow().getDecorView());
	}

	/** Starts the activity that answers the manifest's launcher intent, as a device's launcher does. */
	static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// intent is null if the manifest declares no launcher, and then getComponent throws;
		// asSubclass throws ClassCastException if the class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	private static void print(View view) {
		// A Button is printed without looking inside it; other views that are not groups print
		// nothing.
		if (view instanceof Button) {
			System.out.println("[ " + ((Button) view).getText() + " ]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
