/*
 * Servlet filter on every path that logs each request and its response as one entry. The entry
 * holds the method, URL, start and end times in epoch milliseconds with their difference, the
 * request body, the request parameters and the response body. Both request and response are
 * wrapped in Spring content-caching wrappers and passed down the chain. The cached bytes are then
 * read in a finally block, so logging also happens when downstream processing throws.
 */
package org.lordazo.util;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.ContentCachingResponseWrapper;

@Order(Ordered.HIGHEST_PRECEDENCE)
@WebFilter(filterName = "Ehe-RequestFilter", urlPatterns={"/*"})
public class LoggingFilter implements Filter {
    private static final Logger logger =  LoggerFactory.getLogger(LoggingFilter.class);

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        // The request wrapper caches body bytes only as downstream code reads them, so a body that
        // nothing consumes is logged as empty.
        ContentCachingRequestWrapper requestWrapper = new ContentCachingRequestWrapper((HttpServletRequest) servletRequest);
        // The response wrapper buffers everything written downstream instead of sending it
        // straight to the client.
        ContentCachingResponseWrapper responseWrapper = new ContentCachingResponseWrapper((HttpServletResponse) servletResponse);
        Long req_timestamp = System.currentTimeMillis();
        try {
            filterChain.doFilter(requestWrapper, responseWrapper);
        } finally {
            Long rsp_timestamp = System.currentTimeMillis();
            // Both bodies are decoded with the platform default charset, not with the encoding the
            // request declares.
            String requestBody = new String(requestWrapper.getContentAsByteArray());
            String responseBody = new String(responseWrapper.getContentAsByteArray());

            String parameterMap = "";
            Enumeration<String> paraNames = requestWrapper.getParameterNames();

            while (paraNames.hasMoreElements()) {
                String k = paraNames.nextElement();
                // Each parameter is logged as "name : value" on its own line; getParameter returns
                // only the first value of a repeated name.
                parameterMap += k + " : " + requestWrapper.getParameter(k) + "\n";
            }

            // Writes the buffered body to the real response; without this call the client would
            // receive an empty body.
            responseWrapper.copyBodyToResponse();

            logger.info(requestWrapper.getMethod() + " " + requestWrapper.getRequestURL() +
                            "\nRequest At " + req_timestamp + " & Responsed At " + rsp_timestamp +
                            " Delta is " + (rsp_timestamp - req_timestamp) + ".\n" +
                            "=================== REQUEST & RESPONSE @Start ===================\n" +
                            requestBody + "\n" +
                            "-----------------------------------------------------------------\n" +
                            parameterMap + "\n" +
                            "-----------------------------------------------------------------\n" +
                            responseBody + "\n" +
                            "=================== REQUEST & RESPONSE @End =====================\n"
            );
        }
    }

    @Override
    public void destroy() {

    }
}
