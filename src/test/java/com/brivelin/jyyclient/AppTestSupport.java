/*
 * Base class for Robolectric tests of the app. A SchoolServer runs for each test class, with HTTPS
 * set to trust it, and static helpers drive the app as a user would. login chains the helpers:
 * launch binds ServerTimeService and starts SplashActivity until its log-in popup shows. login
 * then waits for the server time to be stored, types the credentials, waits for the splash to
 * finish and builds the MainActivity it started.
 */
package com.brivelin.jyyclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import cc.brivelin.tech.edmodo.service.ServerTimeService;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.ui.MainActivity;
import com.brivelin.jyyclient.ui.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import standin.SchoolServer;

/**
 * What the tests share: the school stand-in, started once per test class, waiting for the app's
 * background work, and logging in through the launcher as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	protected static SchoolServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = SchoolServer.start();
		// the device's part: it trusts the school's certificate
		SSLContext ssl = SchoolServer.sslContext();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		// sets up the JDK's TLS classes now, before Robolectric puts its security provider first
		ssl.createSSLEngine();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline uses wall-clock time, because background threads do the work while the main
		// looper is idled between checks.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs any results the background work has posted to the main thread,
			// before the condition is checked.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Does the system's part for bindService: creates ServerTimeService and hands on its binder. */
	public static void hostServices() {
		Application app = RuntimeEnvironment.getApplication();
		ServerTimeService service = Robolectric.buildService(ServerTimeService.class).create().get();
		// Registering the binder under the service's component name lets the app's bindService
		// calls receive it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServerTimeService.class),
				service.onBind(new Intent(app, ServerTimeService.class)));
	}

	/** The launcher as the system starts it, with its log-in window up. */
	public static ActivityController<SplashActivity> launch() {
		hostServices();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> loginWindow() != null && loginWindow().isShowing());
		return splash;
	}

	public static PopupWindow loginWindow() {
		// The latest popup shown in the application, which after launch is the log-in window.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Types the account and password into the log-in window and presses 登录. */
	public static void typeLogin(String account, String password) {
		PopupWindow window = loginWindow();
		((EditText) window.getContentView().findViewById(R.id.et_account)).setText(account);
		((EditText) window.getContentView().findViewById(R.id.et_password)).setText(password);
		window.getContentView().findViewById(R.id.btn_login).performClick();
	}

	/** Logs in through the launcher, once the server time is synced, and returns the main screen it opens. */
	public static MainActivity login(String account, String password) {
		Activity splash = launch().get();
		// Waits until the time sync has written serverTime into the userTime preferences before
		// the credentials are typed.
		waitFor(() -> splash.getSharedPreferences("userTime", 0).contains("serverTime"));
		typeLogin(account, password);
		waitFor(() -> splash.isFinishing());
		// The splash's next started activity must be MainActivity. Its intent is reused, so the
		// main screen gets the same extras.
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}
}
