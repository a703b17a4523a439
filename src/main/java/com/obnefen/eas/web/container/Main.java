/*
 * Builds and starts an embedded Jetty server whose one context passes every request through a
 * WebApplication filter on its way to MEjbServlet at /mejb. A bean context registers a management
 * service backed by the platform MBeanServer and holds the WebContainer that the filter refers to,
 * so the container is added to the context before the server starts.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.api.container.WebContainer;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.management.httpmejb.MEjbServlet;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.beans.beancontext.BeanContextServicesSupport;
import java.lang.management.ManagementFactory;
import java.util.EnumSet;
import java.util.Iterator;

import javax.management.MBeanServer;
import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Starts the server: a web container serving MEjbServlet at /mejb.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        // With no argument the port is 8080, a non-numeric argument throws NumberFormatException,
        // and join blocks until the server stops.
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).join();
    }

    public static Server start(int port) throws Exception {
        BeanContextServicesSupport context = new BeanContextServicesSupport();
        // Each lookup gets a new service object, but every one returns the same platform
        // MBeanServer.
        context.addService(J2EEManagementService.class, new BeanContextServiceProvider() {
            public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object serviceSelector) {
                return new J2EEManagementService() {
                    public MBeanServer getMBeanServer() {
                        return ManagementFactory.getPlatformMBeanServer();
                    }
                };
            }

            public void releaseService(BeanContextServices bcs, Object requestor, Object service) {
            }

            public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass) {
                return null;
            }
        });
        WebContainer container = new WebContainer();
        // Adding the container sets its bean context, through which it can reach the service
        // registered above.
        context.add(container);

        ServletContextHandler handler = new ServletContextHandler();
        // Only the REQUEST dispatch type is filtered, so forwarded or included requests are not
        // wrapped a second time.
        handler.addFilter(new FilterHolder(new WebApplication(container)), "/*", EnumSet.of(DispatcherType.REQUEST));
        handler.addServlet(MEjbServlet.class, "/mejb");
        // Port 0 binds a free port, which callers read back from the connector.
        Server server = new Server(port);
        server.setHandler(handler);
        server.start();
        return server;
    }
}
