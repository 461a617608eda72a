/*
 * Checks that a session opened from the configured properties is open until closeAgileSession
 * closes it.
 */
package com.garnelix.blackpearl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.agile.api.IAgileSession;

import org.junit.Test;

public class AgileSessionUtilTest {
	@Test
	public void opensASessionFromThePropertiesAndClosesIt() {
		IAgileSession session = AgileSessionUtil.getAgileSession();
		assertTrue(session.isOpen());
		AgileSessionUtil.closeAgileSession(session);
		assertFalse(session.isOpen());

		// Without a server URL, getAgileSession is expected to return null rather than throw.
		assertNull(AgileSessionUtil.getAgileSession(null, "admin", "agile"));
	}
}
