/*
 * Covers sign-in from the splash screen: a good login stores the user and a token the server
 * accepts, a stored user skips the form, bad or blank input is refused, the server-time sync
 * writes its preferences, login still works with the time endpoint down, and the version check
 * sends the app's bundle id. A failing endpoint is always restored in a finally block so later
 * tests meet a working server.
 */
package com.brivelin.jyyclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import cc.brivelin.tech.edmodo.ConstantValue;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_AppVersion_S;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jiaoyuyun.token.TokenAPI;
import com.brivelin.jyyclient.task.AppVersionTask;
import com.brivelin.jyyclient.ui.MainActivity;
import com.brivelin.jyyclient.ui.SplashActivity;
import com.brivelin.jyyclient.util.TokenUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ShadowTokenAPI;

public class LoginTest extends AppTestSupport {

	@Test
	public void seededAccountLogsInStoresUserAndOpensMain() {
		MainActivity main = login("liming@school.example", "li123");
		assertNotNull(main);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		UserInfo user = new UserInfoDaoImpl<UserInfo>(main).findFirst();
		// The seeded account is user 1002, a STUDENT, and the database keeps that identity after
		// login.
		assertEquals(1002, user.getUserID());
		assertEquals("STUDENT", user.getIdentity_type());
		assertEquals("李明", user.getUserName());
		// the account and password went over HTTPS
		assertFalse(server.plain.contains("user/login"));
		// the stored password reads back, so later requests carry tokens the server accepts
		TokenAPI token = new TokenUtil(main).getToken();
		// token0 is a millisecond time, and the server's check must accept it with this user's id
		// and password.
		assertEquals(ShadowTokenAPI.OK, TokenAPI.check(1002, "li123", Long.parseLong(token.token0), token.token0, token.token1));
		// The token's time must be within a minute of the device clock.
		assertTrue(Math.abs(Long.parseLong(token.token0) - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void storedUserSkipsLogin() {
		login("wang@school.example", "wang123");
		hostServices();
		// A login earlier in the test leaves a stored user, so a fresh splash goes straight to the
		// main screen.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsServerError() {
		Activity splash = launch().get();
		typeLogin("liming@school.example", "wrong");
		// The wrong password brings the server's message as a toast; no user is stored and the
		// splash stays open.
		waitFor(() -> "密码已被修改".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(new UserInfoDaoImpl<UserInfo>(splash).findFirst());
		assertTrue(!splash.isFinishing());
	}

	@Test
	public void emptyFieldIsRefused() {
		launch();
		typeLogin("liming@school.example", " ");
		// A password of one space is refused at once, with no wait for the server.
		assertEquals("账号密码不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeSyncWritesUserTime() {
		Activity splash = launch().get();
		SharedPreferences sp = splash.getSharedPreferences("userTime", Context.MODE_PRIVATE);
		waitFor(() -> sp.contains("serverTime"));
		// The synced time must be within a minute of now, and the elapsedRealtime stored beside it
		// is checked only for presence.
		assertTrue(Math.abs(sp.getLong("serverTime", 0) - System.currentTimeMillis()) < 60000);
		assertTrue(sp.contains("elapsedRealtime"));
	}

	@Test
	public void withoutTheServerTimeRequestsStillPass() {
		server.down.add("user/curtime/get");
		try {
			Activity splash = launch().get();
			typeLogin("liming@school.example", "li123");
			waitFor(() -> splash.isFinishing());
			// The main screen is built from the intent the finishing splash started.
			MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
			// the home feeds load with the tokens of the device's clock
			waitFor(() -> main.findViewById(R.id.xlv_contenthome) != null
					&& ((ListView) main.findViewById(R.id.xlv_contenthome)).getCount() > 2);
		} finally {
			server.down.remove("user/curtime/get");
		}
	}

	@Test
	public void appVersionTaskReachesTheServer() {
		// getAppVersion_S is called directly, so the server's recorded request can be checked as
		// soon as it returns.
		JYYP_AppVersion_S reply = new AppVersionTask(RuntimeEnvironment.getApplication()).getAppVersion_S(ConstantValue.APPVERSIONURL);
		assertNotNull(reply);
		assertEquals("com.brivelin.jiaoyuyun.client.android", server.lastVersionRequest.getBundleId());
		assertEquals(1 << 24, server.lastVersionRequest.getAppVersion());
	}
}
