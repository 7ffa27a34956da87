/*
 * Spring MVC interceptor that logs each northbound request before its handler runs. For any method
 * other than GET it logs the body read as UTF-8 text; for GET it logs the request URI.
 */
package org.lordazo.util;

import com.google.common.io.CharStreams;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Component
public class NBIInterceptor extends HandlerInterceptorAdapter {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Always returns true, so handling continues to the controller. The GET check ignores case,
     * and getRequestURI leaves out the query string, so GET query parameters are not logged.
     */
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String body = "";
        if(!request.getMethod().equalsIgnoreCase("GET")){
            InputStream inputStream = request.getInputStream();
            body = CharStreams.toString(new InputStreamReader(inputStream, "UTF-8"));
        }else{
            body = request.getRequestURI();
        }

        logger.info("Northbound Request " + request.getMethod() + ": " +body);
        return true;
    }

    /**
     * Adds nothing beyond the adapter's default behaviour.
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        super.postHandle(request, response, handler, modelAndView);
    }
}
