/*
 * Declares rendering of templates from inline strings or class-path names, and registering strings
 * as named templates.
 */
package com.jalvitor.platform.core.template.service;

import java.util.Map;

public interface TemplateService {

	String stringTemplate(String content,Map<String, Object> data,boolean cache);

	String classPathTemplate(String templatePath,Map<String, Object> data);

	String addStringTemplate(String content);

}
