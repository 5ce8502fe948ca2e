package cn.synoza.throne.steel.common.cluster;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 计划任务分布式锁注解
 *
 */

@Target({ ElementType.METHOD, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface SchedulerLock {

    // 计划任务标识
    String name() default "";

    // 计划任务分组
    String namespace() default "";
}
