/*
 * Declares a Bean Validation constraint whose check is done by ListStringPatternValidator; it can
 * be placed on fields, getters, parameters and other annotations.
 */
package cn.synoza.throne.steel.common.http.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Every string of the annotated list must match regexp.
 */
@Documented
@Constraint(validatedBy = ListStringPatternValidator.class)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ListStringPattern {

    // This has no default, so every use of the annotation must supply the expression that each
    // element is matched against.
    String regexp();

    // The default message is the error code INVALID_ARGUMENT itself.
    String message() default "INVALID_ARGUMENT";

    // groups and payload are members that every Bean Validation constraint must declare.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
