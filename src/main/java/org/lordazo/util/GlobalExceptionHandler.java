/*
 * Turns any RestControllerException thrown by a controller into an HTTP 400 reply. The reply body
 * is an ErrorInfo carrying the exception message, written as the response body through
 * @ResponseBody.
 */
package org.lordazo.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
public class GlobalExceptionHandler {


    /**
     * Only RestControllerException is handled here; other exception types fall through to the
     * default handling.
     */
    @ExceptionHandler(value = RestControllerException.class)
    @ResponseBody
    public ErrorInfo<String> jsonErrorHandler(HttpServletRequest req, HttpServletResponse res, RestControllerException e) throws Exception {
        ErrorInfo<String> r = new ErrorInfo<String>();
        r.setMessage(e.getMessage());
        res.setStatus(HttpStatus.BAD_REQUEST.value());
        return r;
    }


}
