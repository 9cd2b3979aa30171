/*
 * Looks up a message for the current thread's locale. A missing key makes MessageSource throw
 * NoSuchMessageException.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 按当前语言取messages中的文字
 */
public class I18nUtil {
	public static String getMessage(String key) {
		return AppUtil.getBean(MessageSource.class).getMessage(key, null, LocaleContextHolder.getLocale());
	}
}
