/*
 * Servlet filter that runs first on every URL and sets up per-request diagnostics before the rest
 * of the chain. It takes a request id and a locale from request headers, filling in defaults when
 * they are missing. It stores both in a RequestContext and puts the id into the SLF4J MDC, so code
 * and logging further down the chain can read them. Both are cleared after the chain returns.
 */
package cn.synoza.throne.steel.common.http;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.MDC;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.util.StringUtils;

@Order(Ordered.HIGHEST_PRECEDENCE)
@WebFilter(urlPatterns = "/*")
public class DiagnosticLogFilter implements Filter {
    private static final String LOG_FIELDNAME_REQUEST_ID = "request_id";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Request Id
        HttpServletRequest req = (HttpServletRequest) request;
        // A missing or empty id header gets a random UUID, so every request has an id in its log
        // lines.
        String request_id = req.getHeader(RequestHeader.HEADER_X_SYNOZA_REQUEST_ID);
        if (StringUtils.isEmpty(request_id))
            request_id = UUID.randomUUID().toString();

        // Language
        Locale locale = null;
        String language = req.getHeader(RequestHeader.HEADER_X_SYNOZA_LANGUAGE);
        // Underscores become hyphens, so "zh_CN" is read as the tag "zh-CN"; with no header the
        // locale falls back to Locale.CHINA.
        if (!StringUtils.isEmpty(language))
            locale = Locale.forLanguageTag(language.replaceAll("_", "-"));
        if (locale == null)
            locale = Locale.CHINA;

        RequestContext context = new RequestContext();
        context.setRequest_id(request_id);
        context.setLocale(locale);
        // The context must be set before the chain runs so that handlers see this request's id and
        // locale.
        RequestContext.set(context);

        // Log lines written during the chain carry the id under the "request_id" key.
        MDC.put(LOG_FIELDNAME_REQUEST_ID, request_id);
        chain.doFilter(request, response);
        RequestContext.reset();
        MDC.remove(LOG_FIELDNAME_REQUEST_ID);
    }

    @Override
    public void destroy() {

    }
}
