/*
 * Wraps an HTTP request for profiling and can strip that wrapping again; unwrap walks down the
 * wrapper chain while each layer is of this type.
 */
package com.obnefen.eas.api.profile.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request wrapper for profiling.
 */
public class ProfileHttpServletRequest extends HttpServletRequestWrapper {

    public ProfileHttpServletRequest(HttpServletRequest request) {
        super(request);
    }

    public static HttpServletRequest unwrap(HttpServletRequest request) {
        // Stops at the first layer of another type, and a null request comes back as null.
        while (request instanceof ProfileHttpServletRequest) {
            request = (HttpServletRequest) ((ProfileHttpServletRequest) request).getRequest();
        }
        return request;
    }
}
