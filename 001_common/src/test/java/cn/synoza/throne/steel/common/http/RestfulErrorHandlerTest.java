/*
 * Runs RestfulErrorHandler as controller advice on a standalone MockMvc whose controller fails on
 * purpose. Messages come from a StaticMessageSource, and the body is written by a Gson converter
 * that writes only @Expose fields. The tests check the status and JSON error for a
 * RestfulException, a missing or mistyped parameter, an unexpected exception, and a downstream
 * HttpClientErrorException.
 */
package cn.synoza.throne.steel.common.http;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.HttpClientErrorException;

class RestfulErrorHandlerTest {

    @RestController
    public static class FailingController {
        @GetMapping("/thing")
        public String thing() {
            // The test expects both NOT_FOUND and the argument THING to be looked up as messages,
            // giving "the thing is not found" with status 404.
            throw new RestfulException(ErrorCode.NOT_FOUND, "no thing", HttpStatus.NOT_FOUND, "THING");
        }

        @GetMapping("/count")
        public String count(@RequestParam("count") Integer count) {
            return "ok";
        }

        @GetMapping("/broken")
        public String broken() {
            // An exception of a type the handler has no rule for, expected to come back as
            // INTERNAL with status 500.
            throw new IllegalStateException("boom");
        }

        @GetMapping("/downstream")
        public String downstream(@RequestParam("body") String body) {
            // Simulates a failed downstream call with status 409 whose body is chosen by each
            // test.
            throw HttpClientErrorException.create(HttpStatus.CONFLICT, "Conflict", null, body.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        }
    }

    private MockMvc mvc;

    @BeforeEach
    void setUp() {
        StaticMessageSource messages = new StaticMessageSource();
        // An unknown code resolves to the code itself instead of throwing, so codes such as
        // INTERNAL need no entry.
        messages.setUseCodeAsDefaultMessage(true);
        // The expected texts below depend on these lookups succeeding under Locale.CHINA.
        messages.addMessage("NOT_FOUND", Locale.CHINA, "{0} is not found");
        messages.addMessage("THING", Locale.CHINA, "the thing");
        messages.addMessage("MISMATCH_ARGUMENT_TYPE", Locale.CHINA, "{0} must be {1}");
        messages.addMessage("INVALID_ARGUMENT", Locale.CHINA, "{0} is invalid");
        RestfulErrorHandler handler = new RestfulErrorHandler();
        // i18n is a private field of the handler, set by reflection because no Spring context is
        // running.
        ReflectionTestUtils.setField(handler, "i18n", messages);
        // Only the @Expose fields of the response and error classes are written to the JSON.
        GsonHttpMessageConverter converter = new GsonHttpMessageConverter(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create());
        // The filter is in the chain, and the first test expects the request-id header it sends to
        // show up as requestId in the body.
        mvc = MockMvcBuilders.standaloneSetup(new FailingController()).setControllerAdvice(handler)
                .setMessageConverters(converter).addFilters(new DiagnosticLogFilter()).build();
    }

    @Test
    void turnsARestfulExceptionIntoItsJsonErrorWithTheRequestId() throws Exception {
        mvc.perform(get("/thing").header(RequestHeader.HEADER_X_SYNOZA_REQUEST_ID, "rid-7"))
                .andExpect(status().isNotFound())
                .andExpect(jsonPath("$.requestId").value("rid-7"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.error.code").value("NOT_FOUND"))
                .andExpect(jsonPath("$.error.http_status").value(404))
                .andExpect(jsonPath("$.error.message").value("the thing is not found"));
    }

    @Test
    void answersOtherFailuresWithTheirOwnCodes() throws Exception {
        mvc.perform(get("/count"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.error.code").value("INVALID_ARGUMENT"))
                .andExpect(jsonPath("$.error.message").value("count is invalid"));
        // "many" cannot become an Integer, and the message names the parameter and the type
        // java.lang.Integer.
        mvc.perform(get("/count").param("count", "many"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.error.code").value("MISMATCH_ARGUMENT_TYPE"))
                .andExpect(jsonPath("$.error.message").value("count must be java.lang.Integer"));
        mvc.perform(get("/broken"))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.error.code").value("INTERNAL"));
    }

    @Test
    void relaysADownstreamErrorWithItsStatus() throws Exception {
        // The downstream body has the SpringRestfulError shape: its title in_use is expected back
        // as the code IN_USE with the message kept, under the downstream 409.
        mvc.perform(get("/downstream").param("body", "{\"error\":{\"code\":409,\"title\":\"in_use\",\"message\":\"taken\"}}"))
                .andExpect(status().isConflict())
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.error.code").value("IN_USE"))
                .andExpect(jsonPath("$.error.message").value("taken"));
        // An empty body holds no error to relay, so the status stays 409 but the code becomes
        // INTERNAL.
        mvc.perform(get("/downstream").param("body", ""))
                .andExpect(status().isConflict())
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.error.code").value("INTERNAL"));
    }
}
