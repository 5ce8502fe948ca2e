/*
 * Turns exceptions thrown while serving a web request into a RestfulResponse inside a
 * ResponseEntity whose HTTP status matches the error. Each handler first logs the request method,
 * URI, headers, parameters and the exception through log. It then looks up a localized message in
 * the injected MessageSource, mostly with the locale from RequestContext. Bean validation failures
 * go through handleBindingResult and handleFieldErrors, which use getField and
 * getActualTypeOfField to follow nested property paths by reflection, so the reported name is the
 * Gson SerializedName. The Throwable handler answers anything not caught more specifically with
 * INTERNAL and status 500.
 */
package cn.synoza.throne.steel.common.http;

import cn.synoza.throne.steel.common.exception.BusinessException;
import cn.synoza.throne.steel.common.exception.SystemException;
import cn.synoza.throne.steel.common.gson.JsonParseException;

import com.google.common.collect.Iterables;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpMediaTypeException;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.UnsatisfiedServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.multipart.MultipartException;

@ControllerAdvice
public class RestfulErrorHandler {
    private static final Logger log = LoggerFactory.getLogger(RestfulErrorHandler.class);

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Resolves error codes such as INVALID_ARGUMENT into localized text; every handler takes its
     * response message from here.
     */
    @Autowired
    private MessageSource i18n;

    /**
     * Both media type failures are answered alike with 415 and the code UNSUPPORTED_MEDIA_TYPE,
     * including the not-acceptable case.
     */
    @ExceptionHandler({
            HttpMediaTypeException.class,
            HttpMediaTypeNotAcceptableException.class
    })
    @ResponseBody
    public ResponseEntity<RestfulResponse<?>> handleHttpMediaTypeException(HttpServletRequest request,
            HttpMediaTypeException e) {
        log(request, e);

        Locale locale = RequestContext.getLocale();
        String error_code = "UNSUPPORTED_MEDIA_TYPE";
        String message = i18n.getMessage(error_code, null, locale);

        RestfulResponse<?> r = new RestfulResponse<>(HttpStatus.UNSUPPORTED_MEDIA_TYPE, error_code, message);
        return new ResponseEntity<RestfulResponse<?>>(r, HttpStatus.UNSUPPORTED_MEDIA_TYPE);
    }

    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    @ResponseBody
    public ResponseEntity<RestfulResponse<?>> handleHttpRequestMethodNotSupportedException(HttpServletRequest request,
            HttpRequestMethodNotSupportedException e) {
        log(request, e);

        Locale locale = RequestContext.getLocale();
        String error_code = "UNSUPPORTED_HTTP_REQUEST_METHOD";
        // The rejected method, for example "PUT", fills placeholder {0} of the message.
        String message = i18n.getMessage(error_code, new Object[] {e.getMethod()}, locale);

        RestfulResponse<?> r = new RestfulResponse<>(HttpStatus.METHOD_NOT_ALLOWED, error_code, message);
        return new ResponseEntity<RestfulResponse<?>>(r, HttpStatus.METHOD_NOT_ALLOWED);
    }

    @ExceptionHandler(ConstraintViolationException.class)
    @ResponseBody
    public ResponseEntity<RestfulResponse<?>> handleConstraintViolationException(HttpServletRequest request,
            ConstraintViolationException e) {
        log(request, e);

        Locale locale = RequestContext.getLocale();
        Set<ConstraintViolation<?>> violations = e.getConstraintViolations();
        // Only one violation is reported: the first in the set's iteration order, which need not
        // be the order the constraints were declared in.
        if (!CollectionUtils.isEmpty(violations)) {
            ConstraintViolation<?> violation = Iterables.get(violations, 0);

            // The violation's message text serves as the i18n key, the rejected value fills {0},
            // and the response code stays INVALID_ARGUMENT whatever the key was.
            String error_code = violation.getMessage();
            Object field_name = violation.getInvalidValue();
            String message = i18n.getMessage(error_code, new Object[] {field_name}, locale);

            RestfulResponse<?> r = new RestfulResponse<>(HttpStatus.BAD_REQUEST, "INVALID_ARGUMENT", message);
            return new ResponseEntity<RestfulResponse<?>>(r, HttpStatus.BAD_REQUEST);
        } else {
            return new ResponseEntity<RestfulResponse<?>>(
                    new RestfulResponse<>(HttpStatus.INTERNAL_SERVER_ERROR, "INTERNAL", i18n.getMessage("INTERNAL", null, locale)),
                    HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @ExceptionHandler(BindException.class)
    @ResponseBody
    public ResponseEntity<RestfulResponse<?>> handleBindException(HttpServletRequest request, BindException e) {
        log(request, e);

        Locale locale = RequestContext.getLocale();
        BindingResult binding_result = e.getBindingResult();

        return handleBindingResult(binding_result, locale);
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseBody
    public ResponseEntity<RestfulResponse<?>> handleBindException(HttpServletRequest request,
            MethodArgumentNotValidException e) {
        log(request, e);

        Locale locale = RequestContext.getLocale();
        BindingResult binding_result = e.getBindingResult();

        return handleBindingResult(binding_result, locale);
    }

    @ExceptionHandler(MissingServletRequestParameterException.class)
    @ResponseBody
    public ResponseEntity<RestfulResponse<?>> handleMissingServletRequestParameterException(HttpServletRequest request,
            MissingServletRequestParameterException e) {
        log(request, e);

        Locale locale = RequestContext.getLocale();
        String parameter_name = e.getParameterName();
        // The missing parameter's name, for example "page", fills {0} of INVALID_ARGUMENT.
        String message = i18n.getMessage("INVALID_ARGUMENT", new String[] {parameter_name}, locale);

        return new ResponseEntity<RestfulResponse<?>>(
                new RestfulResponse<>(HttpStatus.BAD_REQUEST, "INVALID_ARGUMENT", message),
                HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(HttpMessageNotReadableException.class)
    @ResponseBody
    public ResponseEntity<RestfulResponse<?>> handleHttpMessageNotReadableException(HttpServletRequest request,
            HttpMessageNotReadableException e) {
        log(request, e);

        Locale locale = RequestContext.getLocale();
        // getMostSpecificCause gives the deepest cause, or the exception itself when there is
        // none; its message fills {0} by default.
        Throwable specific_case = e.getMostSpecificCause();
        String message = i18n.getMessage("INVALID_ARGUMENT", new Object[] {specific_case.getMessage()}, locale);

        // The project's JsonParseException knows which field failed, so the field name replaces
        // the parser's raw message.
        if (specific_case instanceof JsonParseException) {
            message = i18n.getMessage("INVALID_ARGUMENT", new Object[] {((JsonParseException) specific_case).getField()},
                    locale);
        }

        return new ResponseEntity<RestfulResponse<?>>(
                new RestfulResponse<>(HttpStatus.BAD_REQUEST, "INVALID_ARGUMENT", message),
                HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(HttpStatusCodeException.class)
    @ResponseBody
    public ResponseEntity<RestfulResponse<?>> handleDefaultHttpClientErrorException(HttpServletRequest request,
            HttpStatusCodeException e) {
        log(request, e);

        // A downstream call failed; its body is read back so the caller gets the remote error code
        // and status instead of a generic one.
        String response_body = e.getResponseBodyAsString();
        try {
            @SuppressWarnings("unchecked")
            SpringRestfulResponse<?> response = GSON.fromJson(response_body, SpringRestfulResponse.class);
            // An empty body parses to null and is answered like one that is not JSON
            if (response == null) {
                throw new JsonSyntaxException("empty response body");
            }

            RestfulResponse<?> restful_response = response.compatible();
            // The remote message is the default, so a code with no local translation keeps the
            // remote text; this lookup uses the request's own locale, not RequestContext.
            String message = i18n.getMessage(restful_response.getError().getCode(), new Object[] {},
                    restful_response.getError().getMessage(),
                    request.getLocale());
            restful_response.getError().setMessage(message);

            // The reply carries the downstream status code, for example 404 stays 404.
            return new ResponseEntity<RestfulResponse<?>>(restful_response, e.getStatusCode());
        } catch (JsonSyntaxException ex) {
            // A body that is not JSON is passed back verbatim as the message under code INTERNAL,
            // still with the downstream status.
            return new ResponseEntity<RestfulResponse<?>>(
                    new RestfulResponse<>(e.getStatusCode(), "INTERNAL", response_body),
                    e.getStatusCode());
        }
    }

    @ExceptionHandler(MultipartException.class)
    @ResponseBody
    public ResponseEntity<RestfulResponse<?>> handleMultipartException(HttpServletRequest request,
            MultipartException e) {
        log(request, e);

        Locale locale = RequestContext.getLocale();

        // Every multipart failure is reported as MISSING_MULTIPART with 400, whatever its cause.
        String code = "MISSING_MULTIPART";
        String message = i18n.getMessage(code, null, locale);

        return new ResponseEntity<RestfulResponse<?>>(new RestfulResponse<>(HttpStatus.BAD_REQUEST, code, message),
                HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(UnsatisfiedServletRequestParameterException.class)
    @ResponseBody
    public ResponseEntity<RestfulResponse<?>> handleUnsatisfiedServletRequestParameterException(
            HttpServletRequest request,
            UnsatisfiedServletRequestParameterException e) {
        log(request, e);

        Locale locale = RequestContext.getLocale();
        // Raised when the request's parameters don't meet a mapping's params conditions; answered
        // as INVALID_ACTION with 400.
        String message = i18n.getMessage("INVALID_ACTION", null, locale);

        return new ResponseEntity<RestfulResponse<?>>(
                new RestfulResponse<>(HttpStatus.BAD_REQUEST, "INVALID_ACTION", message),
                HttpStatus.BAD_REQUEST);
    }

    /**
     * The parameter type is SystemException, the common supertype, so one handler serves both
     * exception kinds.
     */
    @ExceptionHandler({
            RestfulException.class,
            BusinessException.class
    })
    @ResponseBody
    public ResponseEntity<RestfulResponse<?>> handleRestfulException(HttpServletRequest request, SystemException e) {
        log(request, e);

        Locale locale = RequestContext.getLocale();
        // String arguments are message keys themselves and get translated first
        Object[] args = e.getArguments();
        // For example the arguments {"k", 5} become {translation of "k", 5}; values of other types
        // are left as they are.
        if (ArrayUtils.isNotEmpty(args)) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof String) {
                    args[i] = i18n.getMessage((String) args[i], null, locale);
                }
            }
        }

        // The response object comes with the exception, so its code and HTTP status are chosen
        // where the exception is thrown; only the message is filled in here.
        RestfulResponse<?> r = e.getResponse();

        String code = r.getError().getCode();
        String message = i18n.getMessage(code, args, locale);
        // Falls back to the exception's own message when the lookup yields null or an empty text.
        if (StringUtils.isEmpty(message)) {
            message = e.getMessage();
        }

        r.getError().setMessage(message);

        return new ResponseEntity<RestfulResponse<?>>(r, e.getHttp_status());
    }

    /**
     * Spring prefers the handler whose exception type is closest, so this one only answers
     * exceptions that no other handler here declares.
     */
    @ExceptionHandler(Throwable.class)
    @ResponseBody
    public ResponseEntity<RestfulResponse<?>> handleError(HttpServletRequest request, Throwable e) {
        log(request, e);

        Locale locale = RequestContext.getLocale();

        String message = i18n.getMessage("INTERNAL", null, locale);
        RestfulResponse<?> r = new RestfulResponse<>(HttpStatus.INTERNAL_SERVER_ERROR, "INTERNAL", message);
        return new ResponseEntity<RestfulResponse<?>>(r, HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @ExceptionHandler(MethodArgumentTypeMismatchException.class)
    @ResponseBody
    public ResponseEntity<RestfulResponse<?>> handlerMethodArgumentTypeMismatchException(HttpServletRequest request,
            MethodArgumentTypeMismatchException e) {
        log(request, e);

        Locale locale = RequestContext.getLocale();
        String field_name = e.getName();
        // The parameter name and the target type fill {0} and {1}, for example "id" and
        // "java.lang.Long".
        String required_type = e.getRequiredType().getTypeName();
        String message = i18n.getMessage("MISMATCH_ARGUMENT_TYPE", new String[] {field_name, required_type}, locale);

        if (StringUtils.isEmpty(message)) {
            message = e.getMessage();
        }

        RestfulResponse<?> response = new RestfulResponse<>(HttpStatus.BAD_REQUEST, "MISMATCH_ARGUMENT_TYPE", message);
        return new ResponseEntity<RestfulResponse<?>>(response, HttpStatus.BAD_REQUEST);
    }

    /**
     * Shared by every handler so that each failure is logged with enough of the request to
     * reproduce it.
     */
    private void log(HttpServletRequest request, Throwable e) {
        String http_method = request.getMethod();
        String uri = request.getRequestURI();
        // The parameter map, name to value array, is written as JSON so multi-valued parameters
        // show up in the log line.
        String parameters = new Gson().toJson(request.getParameterMap());
        RequestHeader headers = RequestHeader.generateRequestHeader(request);
        // Five placeholders and six arguments: SLF4J treats the trailing Throwable as the
        // exception and prints its stack trace.
        log.error("[{}] {} with {} {} failed : {}", http_method, uri, headers, parameters, e.getMessage(), e);
    }

    /**
     * Reports one error only: field errors take precedence over global ones, and a result without
     * errors is answered as 500.
     */
    private ResponseEntity<RestfulResponse<?>> handleBindingResult(BindingResult binding_result, Locale locale) {
        if (!binding_result.hasErrors()) {
            return new ResponseEntity<RestfulResponse<?>>(
                    new RestfulResponse<>(HttpStatus.INTERNAL_SERVER_ERROR, "INTERNAL",
                            i18n.getMessage("INTERNAL", null, locale)),
                    HttpStatus.INTERNAL_SERVER_ERROR);
        }

        if (binding_result.hasFieldErrors()) {
            return handleFieldErrors(binding_result, locale);
        } else if (binding_result.hasGlobalErrors()) {
            ObjectError object_error = binding_result.getGlobalError();

            // A global error's code is used both as the i18n key and as the response code.
            String error_code = object_error.getCode();
            String message = i18n.getMessage(error_code, null, locale);
            return new ResponseEntity<RestfulResponse<?>>(new RestfulResponse<>(HttpStatus.BAD_REQUEST, error_code, message),
                    HttpStatus.BAD_REQUEST);
        }

        return new ResponseEntity<RestfulResponse<?>>(
                new RestfulResponse<>(HttpStatus.INTERNAL_SERVER_ERROR, "INTERNAL",
                        i18n.getMessage("INTERNAL", null, locale)),
                HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * Maps the first field error's validator code to a project error code; the field is named by
     * its JSON name, found by walking the property path on the target's class.
     */
    private ResponseEntity<RestfulResponse<?>> handleFieldErrors(BindingResult binding_result, Locale locale) {
        Class<?> target_class = binding_result.getTarget().getClass();
        FieldError field_error = binding_result.getFieldError();
        Field field = getField(target_class, field_error.getField());
        // When the path can't be resolved, the error's default message becomes both key and code,
        // and the raw path fills {0}.
        if (field == null) {
            String message = i18n.getMessage(field_error.getDefaultMessage(), new Object[] {field_error.getField()},
                    locale);
            return new ResponseEntity<RestfulResponse<?>>(
                    new RestfulResponse<>(HttpStatus.BAD_REQUEST, field_error.getDefaultMessage(), message),
                    HttpStatus.BAD_REQUEST);
        }

        String field_name = getSerializedName(field);

        String error_code = field_error.getCode();
        // For @Range(min = 1, max = 10) the range text is "[1,10]" under OUT_OF_RANGE; without the
        // annotation the code falls through to the default case at the end.
        if ("Range".equals(error_code)) {
            Range range = field.getAnnotation(Range.class);
            if (range != null) {
                String range_format = String.format("[%d,%d]", range.min(), range.max());
                String message = i18n.getMessage("OUT_OF_RANGE", new Object[] {field_name, range_format}, locale);
                return new ResponseEntity<RestfulResponse<?>>(
                        new RestfulResponse<>(HttpStatus.BAD_REQUEST, "OUT_OF_RANGE", message),
                        HttpStatus.BAD_REQUEST);
            }
        } else if ("Length".equals(error_code)) {
            Length length = field.getAnnotation(Length.class);
            if (length != null) {
                // Length bounds are formatted exactly like Range bounds and reported with the same
                // OUT_OF_RANGE code.
                String length_format = String.format("[%d,%d]", length.min(), length.max());
                String message = i18n.getMessage("OUT_OF_RANGE", new Object[] {field_name, length_format}, locale);
                return new ResponseEntity<RestfulResponse<?>>(
                        new RestfulResponse<>(HttpStatus.BAD_REQUEST, "OUT_OF_RANGE", message),
                        HttpStatus.BAD_REQUEST);
            }
        } else if ("NotNull".equals(error_code)
                || "NotBlank".equals(error_code)
                || "NotEmpty".equals(error_code)) {
            // All three emptiness constraints are reported alike as MISSING_ARGUMENT with the JSON
            // field name.
            String message = i18n.getMessage("MISSING_ARGUMENT", new Object[] {field_name}, locale);
            return new ResponseEntity<RestfulResponse<?>>(
                    new RestfulResponse<>(HttpStatus.BAD_REQUEST, "MISSING_ARGUMENT", message),
                    HttpStatus.BAD_REQUEST);
        } else if ("typeMismatch".equals(error_code)) {
            String message = i18n.getMessage("INVALID_ARGUMENT", new Object[] {field_name}, locale);
            return new ResponseEntity<RestfulResponse<?>>(
                    new RestfulResponse<>(HttpStatus.BAD_REQUEST, "INVALID_ARGUMENT", message),
                    HttpStatus.BAD_REQUEST);
        }

        // Any other constraint uses its default message as key and code, with the rejected value
        // in {0}.
        String default_code = field_error.getDefaultMessage();
        String message = i18n.getMessage(default_code, new Object[] {field_error.getRejectedValue()}, locale);
        return new ResponseEntity<RestfulResponse<?>>(
                new RestfulResponse<>(HttpStatus.BAD_REQUEST, default_code, message),
                HttpStatus.BAD_REQUEST);
    }

    /**
     * Returns the Gson SerializedName value, otherwise the Java field name; null only for a null
     * field.
     */
    private String getSerializedName(Field field) {
        if (field != null) {
            SerializedName annotation = field.getAnnotation(SerializedName.class);
            if (annotation != null) {
                return annotation.value();
            }
            return field.getName();
        }
        return null;
    }

    // Resolves nested property paths such as "items[0].name" down to the innermost field
    private Field getField(Class<?> clazz, String field_name) {
        // Recursion ends here: the last path segment leaves sub_field_name null, and a null class
        // stops the walk.
        if (clazz == null || StringUtils.isBlank(field_name)) {
            return null;
        }

        Class<?> sub_clazz = null;
        String sub_field_name = null;
        // "items[0].name" splits at the first dot into "items[0]" and the rest "name"; the index
        // is then stripped, leaving "items".
        if (field_name.contains(".")) {
            int index = field_name.indexOf('.');
            sub_field_name = field_name.substring(index + 1);
            field_name = field_name.substring(0, index);
        }
        field_name = field_name.replaceAll("\\[\\d+\\]", "");

        // ReflectionUtils.findField also searches superclasses, so inherited fields resolve.
        Field field = ReflectionUtils.findField(clazz, field_name);
        if (field != null) {
            sub_clazz = getActualTypeOfField(field);
            Field sub_field = getField(sub_clazz, sub_field_name);
            // If the rest of the path can't be resolved, the outer field is kept, so the error is
            // at least named by its nearest known field.
            if (sub_field != null) {
                field = sub_field;
            }
        }

        return field;
    }

    /**
     * For a field declared exactly as List<X> returns X so the path can continue into the element
     * class; any other type, including arrays and other collections, is returned as declared.
     */
    private static Class<?> getActualTypeOfField(Field field) {
        Class<?> type = field.getType();
        if (type == List.class) {
            Type generic_type = field.getGenericType();
            if (generic_type instanceof ParameterizedType) {
                Type[] type_arguments = ((ParameterizedType) generic_type).getActualTypeArguments();
                if (type_arguments != null && type_arguments.length > 0) {
                    return (Class<?>) type_arguments[0];
                }
            }
        }

        return type;
    }
}
