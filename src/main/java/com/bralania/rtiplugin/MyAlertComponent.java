/*
 * A server plugin component whose four lifecycle callbacks and control entry point each write one
 * info log line tagged with PREFIX, and do no other work. The invoke method always returns a new
 * ControlResults, and records an exception on it only if the logging step throws.
 */
package com.bralania.rtiplugin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.rhq.core.domain.configuration.Configuration;
import org.rhq.enterprise.server.plugin.pc.ControlFacet;
import org.rhq.enterprise.server.plugin.pc.ControlResults;
import org.rhq.enterprise.server.plugin.pc.ServerPluginComponent;
import org.rhq.enterprise.server.plugin.pc.ServerPluginContext;

public class MyAlertComponent implements ServerPluginComponent, ControlFacet {
	public static final String PREFIX = "PROBLEM: ";

	private final Log log = LogFactory.getLog(MyAlertComponent.class);

	@Override
	public void initialize(ServerPluginContext serverPluginContext) throws Exception {
		log.info(PREFIX + "init:");
	}

	@Override
	public void start() {
		log.info(PREFIX + "start:");
	}

	@Override
	public void stop() {
		log.info(PREFIX + "stop:");
	}

	@Override
	public void shutdown() {
		log.info(PREFIX + "shutdown:");
	}

	@Override
	public ControlResults invoke(String name, Configuration configuration) {
		// Nothing is added to these results, so the caller gets an empty result unless the catch
		// below records an error on it.
		ControlResults results = new ControlResults();

		try {
			log.info(PREFIX + "invoke = " + name);
		} catch (Exception e) {
			log.error(PREFIX + "Operation failed: " + name + " Cause - " + e.getMessage());
			e.printStackTrace();
			results.setError(e);
		}

		return results;
	}
}
