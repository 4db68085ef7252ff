/*
 * Wraps a commons-logging Log bound to a given class, logging exceptions at error level with their
 * message and stack trace.
 */
package com.jalvitor.platform.core.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DebugUtil {

	private Log log;

	private DebugUtil(Class<?> clazz) {
		this.log = LogFactory.getLog(clazz);
	}

	public static DebugUtil getInstance(Class<?> clazz) {
		return new DebugUtil(clazz);
	}

	public void error(Exception e) {
		log.error(e.getMessage(), e);
	}

}
