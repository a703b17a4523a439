package com.obnefen.eas.api.service;

import javax.management.MBeanServer;

/**
 * Service that gives access to the server's MBeanServer.
 */
public interface J2EEManagementService {

    MBeanServer getMBeanServer();
}
