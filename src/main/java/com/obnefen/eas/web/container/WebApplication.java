/*
 * Servlet filter standing for one web application: each request passing through is wrapped in an
 * HttpServletRequestImpl that points back to this filter, and through getContainer to the
 * WebContainer it was built with.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.api.container.WebContainer;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Web application; wraps each request as an HttpServletRequestImpl.
 */
public class WebApplication implements Filter {

    private final WebContainer container;

    public WebApplication(WebContainer container) {
        this.container = container;
    }

    public WebContainer getContainer() {
        return container;
    }

    public void init(FilterConfig config) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The cast throws ClassCastException for a non-HTTP request, and the response goes on
        // unwrapped.
        chain.doFilter(new HttpServletRequestImpl((HttpServletRequest) request, this), response);
    }

    public void destroy() {
    }
}
