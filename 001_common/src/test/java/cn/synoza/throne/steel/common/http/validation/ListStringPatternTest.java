/*
 * Checks the ListStringPattern constraint through a default Bean Validation validator: Request
 * carries the annotated list, and messages() validates it and returns the distinct violation
 * messages, so each assertion compares a set of message texts.
 */
package cn.synoza.throne.steel.common.http.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.jupiter.api.Test;

class ListStringPatternTest {

    public static class Request {
        @ListStringPattern(regexp = "i-[a-z0-9]+", message = "INVALID_INSTANCE_ID")
        private final List<String> instance_ids;

        Request(List<String> instance_ids) {
            this.instance_ids = instance_ids;
        }
    }

    private static Set<String> messages(List<String> instance_ids) {
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        // Collected into a set, so several failing elements with the same message give a single
        // entry.
        return validator.validate(new Request(instance_ids)).stream().map(ConstraintViolation::getMessage).collect(Collectors.toSet());
    }

    @Test
    void validatesEveryStringOfAList() {
        assertTrue(messages(List.of("i-1a", "i-2b")).isEmpty());
        assertTrue(messages(null).isEmpty());
        assertEquals(Set.of("INVALID_INSTANCE_ID"), messages(List.of("i-1a", "I-2B")));
        // An empty list is rejected with its own message, while a null list on the line above
        // passes.
        assertEquals(Set.of("list size is 0"), messages(List.of()));
    }
}
