/*
 * Checks which screen the launcher names: the sign-up with no stored profile, the map once signUp
 * has stored one.
 */
package com.dorsaza.cash;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void withoutAProfileTheLauncherOpensSignup() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(CashSignupActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The launcher must also finish itself after naming the next screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void aStoredProfileOpensTheMap() {
		signUp();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(MapActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
