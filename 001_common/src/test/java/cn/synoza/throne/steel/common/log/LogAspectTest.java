/*
 * Starts a small Spring context that holds the aspect and an annotated bean, then calls the bean
 * through its proxy. It checks the console output, captured by OutputCaptureExtension, for one
 * line with the argument and one with the return value.
 */
package cn.synoza.throne.steel.common.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@ExtendWith(OutputCaptureExtension.class)
class LogAspectTest {

    @EnableAspectJAutoProxy
    public static class Config {
    }

    public static class Greeter {
        @Log
        public String greet(String name) {
            return "hello " + name;
        }
    }

    @Test
    void logsAroundAnAnnotatedMethod(CapturedOutput output) {
        // Auto-proxying from Config wraps Greeter, so the call below goes through LogAspect;
        // try-with-resources closes the context before the output is read.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class, LogAspect.class, Greeter.class)) {
            assertEquals("hello ann", context.getBean(Greeter.class).greet("ann"));
        }

        assertTrue(output.getOut().contains("Greeter.greet with param [ann]"), output.getOut());
        assertTrue(output.getOut().contains("Greeter.greet with out hello ann"), output.getOut());
    }
}
