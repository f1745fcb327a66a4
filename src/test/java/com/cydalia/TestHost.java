/*
 * Static helpers for the tests. startServer must run before the app's first HTTP request, because
 * it sets the JVM proxy properties that HttpURLConnection reads when a connection opens. until
 * drives the main looper while worker threads finish, and the startNext methods turn intents
 * recorded by Robolectric into running components.
 */
package com.cydalia;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.cydalia.android.enigmacode.EnigmaMainActivity;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

/**
 * The host's part that Robolectric leaves to the tests: the stub server reached through the
 * JVM's proxy setting, the main looper run while background work ends, and the services and
 * activities the app starts.
 */
public final class TestHost {
	/**
	 * Null until startServer runs; it then stays set for the rest of the sandbox, so later calls
	 * reuse the same server.
	 */
	public static StubServer server;

	private TestHost() {
	}

	/** Starts the stub server once per sandbox and points the app's HTTP at it. */
	public static StubServer startServer() {
		if (server == null) {
			try {
				// Port 0 picks a free port; getPort reports the one chosen.
				server = StubServer.start(0);
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
			// Only the http.* properties are set, so https requests are not routed through the
			// proxy. They are read each time a connection opens, which lets a test swap proxyPort
			// for a while and restore it afterwards.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		return server;
	}

	/** A server of the test's own on localhost that answers every request with 200 and body. */
	public static HttpServer answering(byte[] body) throws IOException {
		HttpServer own = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		own.createContext("/", ex -> {
			// The body's length is sent as the content length; HttpServer takes 0 to mean chunked
			// encoding.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		own.start();
		return own;
	}

	/** Runs the main looper until the condition holds; fails after ms milliseconds. */
	public static void until(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Posted callbacks are run before the check, so results that worker threads handed to
			// the main thread become visible. The condition is always checked at least once, and
			// the deadline is measured on the wall clock.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + ms + " ms");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Creates and starts the services the app has asked for, as the host would. */
	public static Service startNextService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null) {
			return null;
		}
		// Resolving through the package manager maps even an implicit intent to the declared
		// service class.
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
		// Runs onCreate, then onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
	}

	/** Builds and shows the activity that from last started, as the host would; null if none. */
	public static Activity startNextActivity(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// An intent that names no component cannot be turned into a class, so null is returned.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the main screen, shows its options menu with the menu key and taps the item with that title; returns the screen it starts. */
	public static Activity startFromMainMenu(String title) throws Exception {
		EnigmaMainActivity main = Robolectric.buildActivity(EnigmaMainActivity.class).setup().get();
		View decor = main.getWindow().getDecorView();
		// Both the press and the release are sent, because the window acts on the whole key
		// stroke.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Menu menu = shadowOf(main).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
				// There is no break: every item with that title is performed.
				menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
			}
		}
		return startNextActivity(main);
	}
}
