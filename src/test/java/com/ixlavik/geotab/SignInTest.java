package com.ixlavik.geotab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;

import com.ixlavik.geotab.constants.DataConsts;
import com.ixlavik.geotab.ui.LoginActivity;
import com.ixlavik.geotab.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends FleetTestBase {

	@Test
	public void signInOpensTheMapAndKeepsTheUser() {
		LoginActivity login = startLogin();
		submitLogin(login, USER, PASSWORD, DATABASE);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("login succeed", toastText());
		assertTrue(login.isFinishing());
		SharedPreferences sp = login.getSharedPreferences(DataConsts.SP_USERINFO, 0);
		assertEquals(DATABASE, sp.getString("database", null));
		assertEquals(USER, sp.getString("username", null));
		assertEquals("my", sp.getString("service", null));
		assertTrue(sp.getBoolean("isRemeber", false));
	}
}
