/*
 * Holds one RequestContext per thread in a ThreadLocal, so the request id, locale and header can
 * be read anywhere on that thread without being passed along. The static getters fall back to
 * defaults when nothing has been set.
 */
package cn.synoza.throne.steel.common.http;

import java.util.Locale;
import java.util.UUID;

import lombok.Data;

/**
 * 使用ThreadLocal携带requestId, 用于将requestId携带到线程内部,方便后续操作
 */
@Data
public class RequestContext {

    private String request_id;
    private Locale locale;
    private RequestHeader request_header;

    private final static ThreadLocal<RequestContext> holder = new ThreadLocal<RequestContext>();

    /**
     * Passing null clears the slot, the same as reset.
     */
    public static void set(RequestContext context) {
        if (context == null)
            holder.remove();
        else
            holder.set(context);
    }

    public static RequestContext get() {
        return RequestContext.holder.get();
    }

    public static String getRequestId() {
        final RequestContext context = RequestContext.holder.get();
        if (context == null) {
            // Returns a fresh random id on every call, so two calls made without a context get
            // different ids.
            return UUID.randomUUID().toString();
        }

        return context.getRequest_id();
    }

    public static Locale getLocale() {
        final RequestContext context = RequestContext.holder.get();
        if (context == null) {
            return Locale.CHINA;
        }

        return context.locale;
    }

    public static RequestHeader getRequestHeader() {
        final RequestContext context = RequestContext.holder.get();
        if (context == null) {
            return new RequestHeader();
        }

        return context.getRequest_header();
    }

    /**
     * The value stays on the thread until it is removed, so a pooled thread keeps the previous
     * request's context unless this is called.
     */
    public static void reset() {
        RequestContext.holder.remove();
    }
}
