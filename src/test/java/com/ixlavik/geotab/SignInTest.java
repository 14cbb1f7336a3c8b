/*
 * Tests of LoginActivity against the server through FleetTestBase helpers. They cover a good
 * sign-in and what it stores, input refused before any request, a wrong password refused by the
 * server, the automatic sign-in of a remembered user, and the show-more toggle.
 */
package com.ixlavik.geotab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;

import com.ixlavik.geotab.constants.DataConsts;
import com.ixlavik.geotab.ui.LoginActivity;
import com.ixlavik.geotab.ui.MainActivity;

import org.junit.Test;

public class SignInTest extends FleetTestBase {

	@Test
	public void signInOpensTheMapAndKeepsTheUser() {
		LoginActivity login = startLogin();
		submitLogin(login, USER, PASSWORD, DATABASE);
		// A good sign-in starts MainActivity, shows a toast and finishes the login screen.
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("login succeed", toastText());
		assertTrue(login.isFinishing());
		// The user-info preferences keep the database, the user name, service "my" and the
		// isRemeber flag that a later launch reads.
		SharedPreferences sp = login.getSharedPreferences(DataConsts.SP_USERINFO, 0);
		assertEquals(DATABASE, sp.getString("database", null));
		assertEquals(USER, sp.getString("username", null));
		assertEquals("my", sp.getString("service", null));
		assertTrue(sp.getBoolean("isRemeber", false));
	}

	@Test
	public void emptyFieldOrWrongPasswordIsRefused() {
		LoginActivity login = startLogin();
		submitLogin(login, "", PASSWORD, DATABASE);
		// An empty email or database is refused at once with its own toast.
		assertEquals("Please input your registed email", toastText());
		submitLogin(login, USER, PASSWORD, "");
		assertEquals("Please input datebase", toastText());

		// A wrong password does reach the server, whose error arrives later, so the test waits for
		// the toast and then checks that no activity was started.
		submitLogin(login, USER, "wrong", DATABASE);
		waitFor(() -> "login error".equals(toastText()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedUserSignsInByItself() {
		submitLogin(startLogin(), USER, PASSWORD, DATABASE);
		waitFor(() -> "login succeed".equals(toastText()));

		// A new login screen finds the remembered user and starts MainActivity without any input.
		LoginActivity again = startLogin();
		assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void showMoreTogglesDatabaseAndServerAndVersionIsShown() {
		LoginActivity login = startLogin();
		View showMore = login.findViewById(R.id.cb_showmore);
		assertEquals(View.GONE, login.findViewById(R.id.rl_database).getVisibility());
		// The one checkbox shows and hides both the database and server rows.
		showMore.performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.rl_database).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.rl_server).getVisibility());
		showMore.performClick();
		assertEquals(View.GONE, login.findViewById(R.id.rl_server).getVisibility());
		assertEquals("v 1.0", ((android.widget.TextView) login.findViewById(R.id.tv_version)).getText().toString());
	}
}
