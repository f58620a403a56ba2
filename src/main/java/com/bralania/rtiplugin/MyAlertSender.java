/*
 * When an alert fires, this sender schedules a "viewProcessList" operation on the resource that
 * owns the alert's definition, running it as the rhqadmin subject in a new session. It then blocks
 * the sending thread for five minutes before it reports success. Any exception or error on the
 * way, including a missing user, becomes a failure SenderResult that carries the exception text.
 */
package com.bralania.rtiplugin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.rhq.core.domain.alert.Alert;
import org.rhq.core.domain.alert.notification.SenderResult;
import org.rhq.core.domain.auth.Subject;
import org.rhq.core.domain.configuration.Configuration;
import org.rhq.enterprise.server.auth.SessionManager;
import org.rhq.enterprise.server.plugin.pc.alert.AlertSender;
import org.rhq.enterprise.server.util.LookupUtil;

public class MyAlertSender extends AlertSender<MyAlertComponent> {
	public static final String PREFIX = "PROBLEM: ";

	private static final Log log = LogFactory.getLog(MyAlertSender.class);

	/**
	 * 1000 * 60 * 5 = 300000 ms, which is the five minute wait after the operation is scheduled.
	 */
	private static final long DELAY_MS = 1000 * 60 * 5;

	private static final String USER_NAME = "rhqadmin";
	private static final int DEFAULT_OPERATION_TIMEOUT = 240;
	private static final long DEFAULT_SESSION_TIMEOUT = 3000000;

	@Override
	public SenderResult send(Alert alert) {
		log.info(PREFIX + "send:");

		try {
			LookupUtil.getAlertManager();
			LookupUtil.getResourceManager();

			// Get resource from alertDefinition
			int resourceId = alert.getAlertDefinition().getResource().getId();

			// Get subject
			Subject user = LookupUtil.getSubjectManager().getSubjectByName(USER_NAME);
			if (user == null) {
				throw new IllegalArgumentException("User with name " + USER_NAME + " doesn't exist anymore.");
			}
			// The subject returned by put, not the looked-up user, is the one passed to the
			// schedule call below.
			Subject subject = SessionManager.getInstance().put(user, DEFAULT_SESSION_TIMEOUT);

			Configuration parameters = new Configuration();

			// The operation is given an empty Configuration, so it runs with no parameters, and
			// "test" is the final, description argument.
			LookupUtil.getOperationManager().scheduleResourceOperation(subject, resourceId, "viewProcessList", 0, 0, 0,
					DEFAULT_OPERATION_TIMEOUT, parameters, "test");

			log.info(PREFIX + "wait " + DELAY_MS);
			try {
				// An interrupt ends the wait early and is kept set; the operation is already
				// scheduled, so the result is success.
				Thread.sleep(DELAY_MS);
			} catch (Exception ex) {
				Thread.currentThread().interrupt();
			}

			return SenderResult.getSimpleSuccess(PREFIX + "success");
		} catch (Throwable e) {
			// Catching Throwable means that a null alert definition or resource (a
			// NullPointerException) and even Errors come back as a failure result instead of
			// propagating.
			return SenderResult.getSimpleFailure(PREFIX + "failed - cause: " + e);
		}
	}
}
