/*
 * Exercises the alert plug-in against the stubbed RHQ server. startServer points JNDI at RhqServer
 * once per class, and each test drives MyAlertComponent or MyAlertSender. clearScheduled empties
 * the static SCHEDULED list after every test, so recorded operations don't carry over between
 * tests.
 */
package com.bralania.rtiplugin;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.rhq.core.domain.alert.Alert;
import org.rhq.core.domain.alert.AlertDefinition;
import org.rhq.core.domain.alert.notification.ResultState;
import org.rhq.core.domain.alert.notification.SenderResult;
import org.rhq.core.domain.auth.Subject;
import org.rhq.core.domain.configuration.Configuration;
import org.rhq.core.domain.resource.Resource;
import org.rhq.enterprise.server.plugin.pc.ControlResults;

public class MyAlertPluginTest {
	@BeforeClass
	public static void startServer() {
		RhqServer.start();
	}

	@After
	public void clearScheduled() {
		RhqServer.SCHEDULED.clear();
	}

	@Test
	public void componentControlSucceeds() throws Exception {
		MyAlertComponent component = new MyAlertComponent();
		component.initialize(null);
		component.start();
		ControlResults results = component.invoke("test", new Configuration());
		component.stop();
		component.shutdown();
		assertTrue(results.isSuccess());
		assertNull(results.getError());
	}

	private static Alert alertOn(int resourceId) {
		AlertDefinition definition = new AlertDefinition();
		definition.setResource(new Resource(resourceId));
		return new Alert(definition, 0);
	}

	@Test
	public void sendSchedulesViewProcessList() {
		Alert alert = alertOn(10001);
		// Sets the interrupt flag before send, then checks that send leaves it set;
		// Thread.interrupted also clears the flag, so later tests run uninterrupted.
		Thread.currentThread().interrupt();
		SenderResult result = new MyAlertSender().send(alert);
		assertTrue(Thread.interrupted());
		// RhqServer builds this string from the scheduleResourceOperation arguments: subject name,
		// resource id, operation name, timeout and notes.
		assertEquals(Collections.singletonList("user=rhqadmin resource=10001 operation=viewProcessList timeout=240 notes=test"),
				RhqServer.SCHEDULED);
		assertEquals(ResultState.SUCCESS, result.getState());
		assertEquals(Collections.singletonList("PROBLEM: success"), result.getSuccessMessages());
	}

	@Test
	public void sendFailsWithoutUser() {
		// Removing the admin makes getSubjectByName return null; the finally block restores it
		// because USERS is static and shared by every test.
		Subject admin = RhqServer.USERS.remove("rhqadmin");
		try {
			SenderResult result = new MyAlertSender().send(alertOn(10001));
			assertEquals(ResultState.FAILURE, result.getState());
			assertTrue(result.getFailureMessages().get(0).contains("User with name rhqadmin"));
			assertTrue(RhqServer.SCHEDULED.isEmpty());
		} finally {
			RhqServer.USERS.put("rhqadmin", admin);
		}
	}
}
