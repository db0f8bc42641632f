/*
 * Meta-annotation for methods or types that Spring's @Async should run on the executor bean named
 * boundedEventTaskExecutor; it is retained at runtime so Spring can find it.
 */
package com.dravanix.dataroom.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.scheduling.annotation.Async;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Async("boundedEventTaskExecutor")
public @interface DataroomAsync {
}
