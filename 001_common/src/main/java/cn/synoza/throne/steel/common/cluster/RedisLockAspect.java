/*
 * Around advice for methods annotated with RedisLock: it derives lock keys from one named
 * argument, takes all of them through LockUtil before the method runs and releases them after it
 * returns or throws. The argument is picked by matching the annotation's class_name against the
 * method's parameter names. If param_name is set, that field's value, a String or a List, is read
 * reflectively from the argument's class or its direct superclass; otherwise the argument's
 * toString is used. Each value is inserted into the key pattern with String.format.
 */
package cn.synoza.throne.steel.common.cluster;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class RedisLockAspect {

    private static final Logger log = LoggerFactory.getLogger(RedisLockAspect.class);

    @Autowired
    private LockUtil lock_util;

    @Around("@annotation(RedisLock)")
    public Object lockAround(ProceedingJoinPoint join_point) throws Throwable {
        List<String> values = null;
        Signature signature = join_point.getSignature();
        MethodSignature methodSignature = (MethodSignature) signature;
        Object[] args = join_point.getArgs();
        String[] parameterNames = methodSignature.getParameterNames();
        RedisLock redis_lock = methodSignature.getMethod().getAnnotation(RedisLock.class);
        // ArrayUtils.indexOf returns -1 for a null array or an absent name, which leaves obj null
        // and yields no keys.
        int param_index = ArrayUtils.indexOf(parameterNames, redis_lock.class_name());
        Object obj = null;
        if (param_index >= 0) {
            obj = args[param_index];
        }
        if (obj != null) {
            if (StringUtils.isNotBlank(redis_lock.param_name())) {
                Class<?> obj_class = obj.getClass();
                values = getParam(obj, obj_class, redis_lock.param_name());
                // Null here means the field is not declared on the runtime class or held neither a
                // String nor a List; only one superclass level is searched after that.
                if (values == null) {
                    Class<?> super_class = obj_class.getSuperclass();
                    if (super_class != null) {
                        values = getParam(obj, super_class, redis_lock.param_name());
                    }
                }
            } else {
                values = Lists.newArrayList(obj.toString());
            }
        }
        List<String> locked_keys = new ArrayList<>();
        if (values != null) {
            for (String key : values) {
                // For example, key "order:%s" with values ["7", "9"] gives the keys order:7 and
                // order:9.
                String lock_key = String.format(redis_lock.key(), key);
                locked_keys.add(lock_key);
            }
        }

        // With no derived keys the list is empty and the method runs unlocked; if any key cannot
        // be taken, batchGetLock releases those it took and throws, so proceed is never reached.
        lock_util.batchGetLock(locked_keys, redis_lock.expire_time());
        Object val = null;
        try {
            // 执行连接点方法,即注解所在的方法
            val = join_point.proceed();
        } finally {
            // Release runs in finally so the keys are freed whether the method returns or throws.
            lock_util.batchReleaseLock(locked_keys);
        }
        return val;
    }

    /**
     * 读取对象在指定类中声明的属性值，作为锁key的取值列表
     */
    private List<String> getParam(Object obj, Class<?> obj_class, String param_name) throws IllegalAccessException {
        List<String> values = null;
        log.info("RedisLockAspect getDeclaredFields {}", (Object[]) obj_class.getDeclaredFields());
        // getDeclaredFields sees only fields declared on this exact class, which is why lockAround
        // repeats the search on the superclass.
        for (Field field : obj_class.getDeclaredFields()) {
            //把有可能隐藏的属性设置可见
            field.setAccessible(true);
            String fieldName = field.getName();
            log.info("RedisLockAspect fieldName {}", fieldName);
            if (!fieldName.equals(param_name)) {
                //不是要找的属性，跳过
                continue;
            }
            Object param = field.get(obj);
            if (param instanceof String) {
                values = Lists.newArrayList(param.toString());
            } else if (param instanceof List) {
                values = (List<String>) param;
            }
            // The first field with the matching name ends the search even when its value is
            // neither type, leaving values null.
            break;
        }
        return values;
    }

}
