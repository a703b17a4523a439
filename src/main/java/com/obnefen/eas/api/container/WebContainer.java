package com.obnefen.eas.api.container;

import java.beans.beancontext.BeanContextChildSupport;

/**
 * Web container, a member of the server's bean context.
 */
public class WebContainer extends BeanContextChildSupport {
}
