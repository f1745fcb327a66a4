/*
 * Walks each launch's chain of screens. Each activity is driven on the main looper and polled
 * every 50 ms, and then TestHost.startNextActivity builds whatever it opened, until nothing is
 * left. The screen counter is shared by both launches, so file numbers keep rising from the first
 * launch into the second. The server is stopped only after both launches finish.
 */
package com.cydalia.android.enigmacode;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalia.TestHost;

/**
 * The start command (README): runs the app in Robolectric as its host. It starts the stub server
 * and StartupActivity, creates the services the app starts and the activities it opens, and for
 * every screen it reaches prints the texts on it and writes target/screens/NN-Name.png. The first
 * launch shows the help pages, which wait for the user; the host then launches the app a second
 * time, and that launch goes on through the splash to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Counts captured screens across both launches and supplies the NN prefix of each file name.
	 */
	private int screens;

	@Test
	public void start() throws Exception {
		TestHost.startServer();
		for (int launch = 1; launch <= 2; launch++) {
			System.out.println("== launch " + launch);
			Activity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
			while (activity != null) {
				// A screen is captured as it last stood before the app left it, or after 3 s in which it
				// opens nothing: what the app releases as it leaves is no longer drawn.
				long end = System.currentTimeMillis() + 3000;
				List<String> texts = null;
				Bitmap shot = null;
				while (true) {
					ShadowLooper.idleMainLooper();
					for (Service service; (service = TestHost.startNextService()) != null;) {
						System.out.println("service started: " + service.getClass().getSimpleName());
					}
					boolean left = shadowOf(activity).peekNextStartedActivity() != null;
					// Requiring a shot means a screen that opens the next one at once is still
					// captured once.
					if ((left && shot != null) || System.currentTimeMillis() >= end) {
						break;
					}
					View root = activity.getWindow().getDecorView();
					texts = new ArrayList<String>();
					collectTexts(root, texts);
					// The bitmap takes the decor view's current size, and createBitmap throws if
					// either side is zero.
					shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
					root.draw(new Canvas(shot));
					Thread.sleep(50);
				}
				show(activity, texts, shot);
				// A null result leaves this launch's loop, and the outer loop then starts the next
				// launch or stops.
				activity = TestHost.startNextActivity(activity);
			}
		}
		TestHost.server.stop();
	}

	/** Prints the texts that the screen showed and writes its screenshot. */
	private void show(Activity activity, List<String> texts, Bitmap shot) throws Exception {
		// %02d pads the count to two digits, so the ninth screen becomes 09 followed by the class
		// name.
		String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
		System.out.println("-- screen " + name);
		for (String text : texts) {
			System.out.println("   " + text);
		}
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot " + file);
	}

	private static void collectTexts(View view, List<String> texts) {
		// Hidden views and their whole subtrees are skipped, so only visible texts are listed.
		if (!view.isShown()) {
			return;
		}
		// Texts are added in depth-first order. A view that is both a TextView and a ViewGroup
		// contributes its own text and then its children's.
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
