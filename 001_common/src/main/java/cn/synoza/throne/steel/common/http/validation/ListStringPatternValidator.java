/*
 * Bean Validation check for a List<String> annotated with ListStringPattern: every element must
 * fully match the annotation's regexp, and each failure replaces the default violation with its
 * own message.
 */
package cn.synoza.throne.steel.common.http.validation;

import java.util.List;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class ListStringPatternValidator implements ConstraintValidator<ListStringPattern, List<String>> {
    private String pattern;
    private String message;
    @Override
    public void initialize(ListStringPattern constraintAnnotation) {
        this.pattern = constraintAnnotation.regexp();
        this.message = constraintAnnotation.message();
    }

    @Override
    public boolean isValid(List<String> list, ConstraintValidatorContext constraintContext) {
        // A null list passes, which leaves null checks to other constraints.
        if (list == null) {
            return true;
        }
        // An empty list fails with its own message rather than passing vacuously.
        if(list.size() == 0) {
            constraintContext.disableDefaultConstraintViolation();
            constraintContext.buildConstraintViolationWithTemplate("list size is 0").addConstraintViolation();
            return false;
        }
        if(StringUtils.isBlank(pattern)) {
            constraintContext.disableDefaultConstraintViolation();
            constraintContext.buildConstraintViolationWithTemplate("pattern is blank").addConstraintViolation();
            return false;
        }
        // String.matches needs the whole element to match the trimmed pattern, so with [a-z]+ the
        // element abc passes but abc1 fails; the first mismatch returns with the annotation's
        // message.
        for(String s: list) {
            if(!s.matches(pattern.trim())) {
                constraintContext.disableDefaultConstraintViolation();
                constraintContext.buildConstraintViolationWithTemplate(message).addConstraintViolation();
                return false;
            }
        }
        return true;
    }
}
