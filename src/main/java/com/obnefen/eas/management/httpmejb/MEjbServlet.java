/*
 * Runs an MBean operation over HTTP. The target object name, operation name and signature types
 * come from request parameters, and the argument array is read from the request body as a
 * serialized Object[] through a class filter. The MBean server is looked up from the web
 * container's bean context on first use and cached in a field that all requests share. The
 * operation's return value, or the exception it raised, is serialized back as the response body,
 * so a client reads one object and must check whether it is an exception.
 */
package com.obnefen.eas.management.httpmejb;

import com.obnefen.eas.api.container.WebContainer;
import com.obnefen.eas.api.profile.servlet.ProfileHttpServletRequest;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.web.container.HttpServletRequestImpl;

import java.beans.beancontext.BeanContextServices;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.TooManyListenersException;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.RuntimeErrorException;
import javax.management.RuntimeMBeanException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * Servlet that invokes MBean operations over HTTP and returns the
 * serialized result.
 * 
 */
public class MEjbServlet extends HttpServlet {

    private static final Category log = Category.getInstance(MEjbServlet.class);

    /**
     * Patterns ending in .* match classes of that package only, not its subpackages, and the final
     * !* rejects any class not matched earlier, so parameters must be built from these packages.
     */
    private static final ObjectInputFilter PARAMETER_FILTER = ObjectInputFilter.Config.createFilter("java.lang.*;java.math.*;java.util.*;javax.management.*;javax.management.openmbean.*;!*");

    /**
     * Set once by getMBeanServer and then reused for every request.
     */
    private MBeanServer mBeanServer;

    /**
     * GET is handled exactly as POST, so it also reads the serialized parameters from the request
     * body.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ObjectName objectName;
        try {
            // A malformed objectName ends the request with an IOException wrapping the cause,
            // before the body is read.
            objectName = new ObjectName(request.getParameter("objectName"));
        } catch (MalformedObjectNameException e) {
            IOException ex = new IOException("Malformed object name");
            ex.initCause(e);
            throw ex;
        }
        String operationName = request.getParameter("operationName");
        // Signature gives the parameter class names in order; when none are supplied, an empty
        // array is passed, which matches a no-argument operation.
        String[] signature = request.getParameterValues("signature");
        if (signature == null) {
            signature = new String[0];
        }

        ObjectInputStream objectIn = new ObjectInputStream(request.getInputStream());
        // The filter has to be set before readObject, the first read from this stream, or it
        // cannot apply.
        objectIn.setObjectInputFilter(PARAMETER_FILTER);
        Object[] params;
        try {
            // The body must hold an Object[]; any other type fails the cast with a
            // ClassCastException.
            params = (Object[]) objectIn.readObject();
        } catch (ClassNotFoundException e) {
            IOException ex = new IOException("Error reading parameters");
            ex.initCause(e);
            throw ex;
        }
        // Makes sure the mBeanServer field is set before invoke uses it.
        getMBeanServer(request);
        if (log.isDebugEnabled()) {
            log.debug("Invoking " + objectName + "." + operationName);
        }
        Object result;
        try {
            result = mBeanServer.invoke(objectName, operationName, params, signature);
        } catch (RuntimeErrorException e) {
            e.getTargetError().printStackTrace();
            result = new RemoteException("Error: " + e.getTargetError());
        } catch (RuntimeMBeanException e) {
            MBeanException mex = new MBeanException(e.getTargetException());
            try {
                // initCause throws IllegalStateException if the constructor already set the cause;
                // that is ignored because the target exception is kept either way.
                mex.initCause(e.getTargetException());
            } catch (IllegalStateException ex) {
                // ignore
            }
            result = mex;
        } catch (Exception ex) {
            result = ex;
        }

        ObjectOutputStream objectOut = new ObjectOutputStream(response.getOutputStream());
        objectOut.writeObject(result);
        // Closing flushes the serialized result and ends the response body.
        objectOut.close();
    }

    /**
     * The request is unwrapped to the container's own request type so the web container can be
     * reached, and its bean context supplies the management service. If the lookup throws
     * TooManyListenersException, the error is logged and the field stays null, so the next request
     * tries again.
     */
    private MBeanServer getMBeanServer(HttpServletRequest request) {
        if (mBeanServer == null) {
            synchronized (this) {
                if (mBeanServer == null) {
                    request = ProfileHttpServletRequest.unwrap(request);
                    WebContainer container = ((HttpServletRequestImpl) request).getWebApplication().getContainer();
                    BeanContextServices bcs = (BeanContextServices) container.getBeanContext();
                    try {
                        J2EEManagementService j2eeManagementService = (J2EEManagementService) bcs.getService(container, new Object(),
                                J2EEManagementService.class, null, container);
                        mBeanServer = j2eeManagementService.getMBeanServer();
                    } catch (TooManyListenersException ex) {
                        log.error("Unable to discover J2EEManagementService", ex);
                    }
                }
            }
        }
        return mBeanServer;
    }
}
