/*
 * Sets up the DHCP server's web layer. It registers the servlet components in the common http
 * package, method-level validation, and an i18n message source. It starts an embedded Jetty server
 * whose port, thread pool, header size and log path come from properties with defaults. It makes a
 * Gson converter the JSON writer and JSON the default content type.
 */
package cn.synoza.throne.steel.server.dhcp.web;

import cn.synoza.throne.steel.common.gson.DateToStringTypeAdapter;
import cn.synoza.throne.steel.common.gson.IntegerTypeAdapter;
import cn.synoza.throne.steel.common.gson.StringTrimmerTypeAdapter;
import cn.synoza.throne.steel.common.jetty.CustomizerJettyAccesslog;
import cn.synoza.throne.steel.common.jetty.CustomizerJettyConnector;
import cn.synoza.throne.steel.common.jetty.CustomizerJettyThreadPool;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.boot.web.embedded.jetty.JettyServletWebServerFactory;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.boot.web.servlet.server.ServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@ServletComponentScan("cn.synoza.throne.steel.common.http")
public class WebConfiguration implements WebMvcConfigurer {

    @Bean
    public MethodValidationPostProcessor createMethodValidationPostProcessor() {
        return new MethodValidationPostProcessor();
    }

    /**
     * The context looks up its message source by exactly this bean name, so renaming it would
     * leave these bundles unused.
     */
    @Bean(name = "messageSource")
    public ResourceBundleMessageSource createResourceBundleMessageSource() {
        ResourceBundleMessageSource i18n = new ResourceBundleMessageSource();
        i18n.setBasenames("i18n/common", "i18n/message");
        i18n.setDefaultEncoding(StandardCharsets.UTF_8.displayName());
        // A code with no entry in either bundle resolves to the code itself instead of throwing
        // NoSuchMessageException.
        i18n.setUseCodeAsDefaultMessage(true);
        return i18n;
    }

    @Bean
    public ServletWebServerFactory createEmbeddedServletContainerFactory(
        @Value("${jetty.server.port:8002}") final int port,
        @Value("${jetty.thread_pool.max_thread:200}") final int max_thread,
        @Value("${jetty.thread_pool.min_thread:10}") final int min_thread,
        @Value("${jetty.thread_pool.idle_timeout:60000}") final int idle_timeout,
        @Value("${jetty.max.http.header.size:32768}") final int max_http_header_size,
        @Value("${log.path:target/logs}") final String log_path) {
        JettyServletWebServerFactory factory = new JettyServletWebServerFactory(port);
        // The customizers are applied to the Jetty server when the factory builds it.
        factory.addServerCustomizers(new CustomizerJettyConnector(max_http_header_size),
            new CustomizerJettyThreadPool(max_thread, min_thread, idle_timeout),
            new CustomizerJettyAccesslog(log_path));
        return factory;
    }

    @Bean
    public HttpMessageConverters gsonHttpMessageConverters() {
        // Only fields marked @Expose are serialized or deserialized, so an unmarked field is
        // silently left out of both request and response bodies. The three adapters replace Gson's
        // own handling of Date, Integer and String.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(Date.class, new DateToStringTypeAdapter("yyyy-MM-dd HH:mm:ss"))
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(String.class, new StringTrimmerTypeAdapter())
            .create();

        GsonHttpMessageConverter ghmc = new GsonHttpMessageConverter();
        ghmc.setGson(gson);
        // Spring Boot puts these converters ahead of its defaults, so this Gson instance handles
        // JSON bodies.
        return new HttpMessageConverters(ghmc);
    }

    @Override
    public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
        // Used when the request does not name a media type.
        configurer.defaultContentType(MediaType.APPLICATION_JSON);

        Map<String, MediaType> media_types = new HashMap<String, MediaType>();
        // Lets a request that asks for the "json" format resolve to application/json.
        media_types.put("json", MediaType.APPLICATION_JSON);
        configurer.mediaTypes(media_types);
    }
}
