/*
 * Routes each connection request to a data source chosen by the alias the current thread set in
 * DbContextHolder. The nested Config registers this router as the primary DataSource, built from
 * the standard datasource properties plus one target for each entry under com.lc.datasources.
 */
package com.lc.ibps.base.datasource.dynamic;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 按DbContextHolder的别名路由的数据源：主数据源为默认，com.lc.datasources下每个别名各一个
 */
public class DynamicDataSource extends AbstractRoutingDataSource {
	@Override
	protected Object determineCurrentLookupKey() {
		// A null key makes the router use the default target.
		return DbContextHolder.getDataSource();
	}

	@Configuration
	public static class Config {
		@Bean
		@Primary
		public DataSource dataSource(DataSourceProperties properties, Environment environment) {
			Map<Object, Object> targets = new HashMap<>();
			// ifBound adds nothing when there are no com.lc.datasources entries, which leaves only
			// the default target.
			Binder.get(environment).bind("com.lc.datasources", Bindable.mapOf(String.class, DataSourceProperties.class))
					.ifBound(aliases -> aliases.forEach((alias, p) -> targets.put(alias, p.initializeDataSourceBuilder().build())));
			DynamicDataSource dataSource = new DynamicDataSource();
			dataSource.setDefaultTargetDataSource(properties.initializeDataSourceBuilder().build());
			dataSource.setTargetDataSources(targets);
			// With lenient fallback off, an alias that is set but has no target throws
			// IllegalStateException instead of silently using the default.
			dataSource.setLenientFallback(false);
			return dataSource;
		}
	}
}
