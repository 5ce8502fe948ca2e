package cn.synoza.throne.steel.server.dhcp.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Hands the Spring beans to the code that Spring does not build, such as the netty handlers
 */
@Component
public class SpringContextUtils implements ApplicationContextAware {

    /**
     * Stays null until Spring calls setApplicationContext, so getBean before then throws
     * NullPointerException.
     */
    private static ApplicationContext application_context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        SpringContextUtils.application_context = applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        // Spring throws when there is no bean of the type, or more than one.
        return application_context.getBean(clazz);
    }
}
