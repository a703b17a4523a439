package com.obnefen.eas.web.container;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request as the web container hands it to a servlet.
 */
public class HttpServletRequestImpl extends HttpServletRequestWrapper {

    private final WebApplication webApplication;

    public HttpServletRequestImpl(HttpServletRequest request, WebApplication webApplication) {
        super(request);
        this.webApplication = webApplication;
    }

    public WebApplication getWebApplication() {
        return webApplication;
    }
}
