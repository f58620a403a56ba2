// Stand-in for the RHQ server, which is not rebuilt: it answers MyAlertSender's session-bean lookups,
// and its main does the server plug-in container's part.
package com.bralania.rtiplugin;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.rhq.core.domain.alert.Alert;
import org.rhq.core.domain.alert.AlertDefinition;
import org.rhq.core.domain.auth.Subject;
import org.rhq.core.domain.configuration.Configuration;
import org.rhq.core.domain.resource.Resource;

public class RhqServer implements InitialContextFactory {
	/** Users by name, as a fresh server has them. */
	public static final Map<String, Subject> USERS = new HashMap<>();
	/** The operations scheduled. */
	public static final List<String> SCHEDULED = new ArrayList<>();

	static {
		USERS.put("rhqadmin", new Subject("rhqadmin", true, false));
	}

	public static void start() {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, RhqServer.class.getName());
	}

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) proxy(Context.class);
	}

	private static Object proxy(Class<?> type) {
		return Proxy.newProxyInstance(RhqServer.class.getClassLoader(), new Class<?>[] { type },
				(self, method, args) -> answer(method.getName(), args));
	}

	/**
	 * Answers only lookup, close, getSubjectByName and scheduleResourceOperation, and any other
	 * method throws UnsupportedOperationException; scheduleResourceOperation just records a
	 * summary in SCHEDULED instead of running the operation as the RHQ server would.
	 */
	private static Object answer(String method, Object[] args) throws ClassNotFoundException {
		switch (method) {
		case "lookup":
			String name = (String) args[0];
			return proxy(Class.forName(name.substring(name.indexOf('!') + 1)));
		case "close":
			return null;
		case "getSubjectByName":
			return USERS.get(args[0]);
		case "scheduleResourceOperation":
			String operation = "user=" + ((Subject) args[0]).getName() + " resource=" + args[1] + " operation="
					+ args[2] + " timeout=" + args[6] + " notes=" + args[8];
			SCHEDULED.add(operation);
			System.out.println("scheduled: " + operation);
			return null;
		default:
			throw new UnsupportedOperationException(method);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		MyAlertComponent component = new MyAlertComponent();
		component.initialize(null);
		component.start();
		System.out.println("control: " + component.invoke("test", new Configuration()));
		MyAlertSender sender = new MyAlertSender();
		for (String id : args) {
			AlertDefinition definition = new AlertDefinition();
			definition.setResource(new Resource(Integer.parseInt(id)));
			System.out.println("resource " + id + ": " + sender.send(new Alert(definition, System.currentTimeMillis())));
		}
		component.stop();
		component.shutdown();
	}
}
