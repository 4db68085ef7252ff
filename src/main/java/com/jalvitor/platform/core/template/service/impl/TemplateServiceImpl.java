/*
 * Renders FreeMarker templates from classpath packages and from raw strings through one shared
 * Configuration. init needs the package set from setBase_package_libs before it runs; it chains
 * one classpath loader per package and puts a string loader last, and every other method relies on
 * that chain. String templates live in that last loader under the MD5 digest of their text, so
 * identical text maps to one name. classPathTemplate searches the whole chain in order, so a
 * digest from addStringTemplate also renders there unless a package holds a file of that name.
 */
package com.jalvitor.platform.core.template.service.impl;

import com.jalvitor.platform.core.template.service.TemplateService;
import com.jalvitor.platform.core.utils.DebugUtil;
import com.jalvitor.platform.core.utils.security.MD5Util;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.StringTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;

public class TemplateServiceImpl implements TemplateService {
	
	private DebugUtil debug = DebugUtil.getInstance(TemplateServiceImpl.class);

	//类路径下的模板基础包
	private Set<String> base_package_libs;

	/**
	 * Until init runs, this configuration has no loader from this class, so no template can be
	 * resolved yet.
	 */
	private Configuration configuration = new Configuration(Configuration.VERSION_2_3_25);

	private MultiTemplateLoader multiTemplateLoader; 
	
	@PostConstruct
	public void init() {
		List<TemplateLoader> templateLoaders = new ArrayList<TemplateLoader>();
		if(base_package_libs != null && base_package_libs.size()>0){
			for(String _package : base_package_libs){
				ClassTemplateLoader templateLoader = new ClassTemplateLoader(TemplateServiceImpl.class.getClassLoader(), _package);			
				templateLoaders.add(templateLoader);
			}
		}
		//字符串模板加载器始终放在最后
		templateLoaders.add(new StringTemplateLoader());
		// Loaders are asked in list order, so a classpath file wins over a string template of the
		// same name.
		multiTemplateLoader = new MultiTemplateLoader(templateLoaders.toArray(new TemplateLoader[templateLoaders.size()]));
		configuration.setDefaultEncoding("UTF-8");
		configuration.setTemplateLoader(multiTemplateLoader);
		
	}
	
	@Override
	public synchronized String stringTemplate(String content,Map<String, Object> data,boolean cache) {
		if(content == null)return null;
		// Init always appends the string loader last, so count minus one finds it; otherwise the
		// method returns null.
		TemplateLoader templateLoader = multiTemplateLoader.getTemplateLoader(multiTemplateLoader.getTemplateLoaderCount()-1);
		if(templateLoader != null && templateLoader instanceof StringTemplateLoader){
			StringTemplateLoader stringTemplateLoader = (StringTemplateLoader)templateLoader;
			String md5 = MD5Util.md5(content);
			// Records whether the digest was already stored, for example by addStringTemplate, so
			// the cleanup at the end leaves such entries in place.
			boolean registered = stringTemplateLoader.findTemplateSource(md5) != null;
			Template _template = null ;
			if(cache){
				try { 
					// A miss or error here is ignored and leaves _template null, which leads to
					// the registration below.
					_template = configuration.getTemplate(md5, "UTF-8");
				} catch (Exception e) {
				}
			}
			if(_template==null){
				stringTemplateLoader.putTemplate(md5, content);
				try {
					// Drop a failed lookup of this name that the template cache remembers.
					configuration.removeTemplateFromCache(md5, "UTF-8");
					// If this also fails, the error is logged and processing below gives null.
					_template = configuration.getTemplate(md5, "UTF-8");
				} catch (Exception e) {
					debug.error(e);
				}
			}
			String result = null ;
			try {
				// Rendering errors, including a null _template, are logged and leave result null.
				result = FreeMarkerTemplateUtils.processTemplateIntoString(_template, data);
			} catch (Exception e) {
				debug.error(e);
			}
			// Uncached content that was not registered before is unregistered after rendering so
			// the loader does not keep it.
			if(!cache && !registered)stringTemplateLoader.removeTemplate(md5);
			return result ;
		}
		return null;
	}
	
	@Override
	public String classPathTemplate(String templatePath,Map<String, Object> data){
		try {
			Template template = configuration.getTemplate(templatePath);
			StringWriter writer= new StringWriter();
			template.process(data,writer);
			return writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null ;
	}
	
	@Override
	public synchronized String addStringTemplate(String content) {
		// Empty text is refused here, although stringTemplate accepts it.
		if(content == null || "".equals(content))return null;
		TemplateLoader templateLoader = multiTemplateLoader.getTemplateLoader(multiTemplateLoader.getTemplateLoaderCount()-1);
		if(templateLoader != null && templateLoader instanceof StringTemplateLoader){
			StringTemplateLoader stringTemplateLoader = (StringTemplateLoader)templateLoader;
			String md5 = MD5Util.md5(content);
			stringTemplateLoader.putTemplate(md5, content);
			// The digest is the name for later lookups; adding the same text again overwrites one
			// entry.
			return md5 ;
		}
		return null ;
	}

	/**
	 * Must be set before init, which reads the set only once.
	 */
	public void setBase_package_libs(Set<String> base_package_libs) {
		this.base_package_libs = base_package_libs;
	}
	
}
