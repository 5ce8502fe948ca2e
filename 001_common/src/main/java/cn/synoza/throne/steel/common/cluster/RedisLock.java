package cn.synoza.throne.steel.common.cluster;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * 注解形式实现redis锁
 */

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RedisLock {

    // 获取锁的key，需要格式化
    String key() default "";

    // 提供锁key的方法参数名
    String class_name() default "";

    // 获取锁的参数
    String param_name() default "";

    // 锁的过期时间
    int expire_time() default 0;

}
