/*
 * Wraps every method annotated with @Log, logging its declaring class, name and arguments at INFO
 * before the call and its return value after it.
 */
package cn.synoza.throne.steel.common.log;

import java.util.Arrays;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * auto process @Log event, to print logs
 */
@Aspect
@Component
public class LogAspect {

    private static final Logger log = LoggerFactory.getLogger(LogAspect.class);

    @Around("@annotation(Log)")
    public Object logAround(ProceedingJoinPoint join_point) throws Throwable {
        Signature signature = join_point.getSignature();
        String clazz = signature.getDeclaringTypeName();
        String method = signature.getName();
        Object[] args = join_point.getArgs();
        String params = Arrays.toString(args);
        log.info("{}.{} with param {}", clazz, method, params);
        // If the method throws, the exception passes through unchanged and the second line is not
        // logged; void methods log null as their output.
        Object val = join_point.proceed();
        log.info("{}.{} with out {}", clazz, method, val);
        return val;
    }
}
