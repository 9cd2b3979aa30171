/*
 * Boots Spring Boot from this package, so components in com.lc.ibps and its subpackages are
 * scanned and wired together.
 */
package com.lc.ibps;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 程序入口：提供业务数据字典HTTP服务，并运行Quartz调度器
 */
@SpringBootApplication
public class Application {
	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}
}
