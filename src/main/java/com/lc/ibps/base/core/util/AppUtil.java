/*
 * Exposes the Spring context statically. Spring injects the context into this component at
 * startup, and the static helpers then look up beans and environment properties for any code.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有Spring上下文，供非Spring管理的对象（如Quartz任务）获取Bean和配置
 */
@Component
public class AppUtil implements ApplicationContextAware {
	/**
	 * Static so that objects Spring does not manage can reach it. Until Spring sets it, every
	 * helper throws NullPointerException.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> cls) {
		return context.getBean(cls);
	}

	public static String getProperty(String key) {
		return context.getEnvironment().getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return context.getEnvironment().getProperty(key, defaultValue);
	}

	/**
	 * Converts the property to targetType and returns defaultValue when the property is absent.
	 */
	public static <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
		return context.getEnvironment().getProperty(key, targetType, defaultValue);
	}
}
