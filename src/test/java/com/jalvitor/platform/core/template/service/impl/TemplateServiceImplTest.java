/*
 * Tests TemplateServiceImpl in a fresh Spring context for each test, wired with two ordered
 * class-path base packages. The tests cover string rendering with and without caching, rendering
 * an added template by its returned name, lookup across the base packages, and null results for
 * bad or missing input.
 */
package com.jalvitor.platform.core.template.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvitor.platform.core.template.service.TemplateService;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class TemplateServiceImplTest {

	private AnnotationConfigApplicationContext context;

	private TemplateService service;

	@Before
	public void wire() {
		context = new AnnotationConfigApplicationContext();
		// The property is set through bean property values, and the LinkedHashSet keeps the two
		// roots in their listed order.
		context.registerBean(TemplateServiceImpl.class, bean -> bean.getPropertyValues()
				.add("base_package_libs", new LinkedHashSet<String>(Arrays.asList("tpl/first", "tpl/second"))));
		context.refresh();
		service = context.getBean(TemplateService.class);
	}

	@After
	public void close() {
		context.close();
	}

	private static Map<String, Object> name(String name) {
		return Map.<String, Object>of("name", name);
	}

	@Test
	public void rendersAndKeepsStringTemplate() {
		assertEquals("Hi Ana!", service.stringTemplate("Hi ${name}!", name("Ana"), true));
		// Rendering the same content again with caching on must still use the new data.
		assertEquals("Hi Bob!", service.stringTemplate("Hi ${name}!", name("Bob"), true));
	}

	@Test
	public void rendersStringTemplateOnce() {
		assertEquals("Bye Ana", service.stringTemplate("Bye ${name}", name("Ana"), false));
	}

	@Test
	public void rendersAddedStringTemplateByMd5Name() {
		String md5 = service.addStringTemplate("Olá ${name}");
		assertEquals("8822294f9e92dfb14d8e839af4ea7646", md5);
		// The returned hash then works as a template name for class-path lookup.
		assertEquals("Olá Ana", service.classPathTemplate(md5, name("Ana")));
	}

	@Test
	public void firstBasePackageWinsAndLaterOnesAreSearched() {
		// The expected output shows which root supplied each file.
		assertEquals("first Ana", service.classPathTemplate("greet.ftl", name("Ana")));
		assertEquals("only Ana", service.classPathTemplate("only.ftl", name("Ana")));
	}

	@Test
	public void missingOrBrokenTemplatesGiveNull() {
		assertNull(service.stringTemplate(null, name("Ana"), true));
		assertNull(service.addStringTemplate(null));
		assertNull(service.addStringTemplate(""));
		// An unclosed expression must give null, not an exception.
		assertNull(service.stringTemplate("${", name("Ana"), true));
		assertNull(service.classPathTemplate("missing.ftl", name("Ana")));
	}

}
