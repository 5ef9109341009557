/*
 * Class loader for portlet code that sends portlet framework, JDK and WebLogic classes straight to
 * the parent loader. Every other class is resolved by the change-aware loader using its
 * WebInf-preference setting.
 */
package com.bea.portlet.container;

import weblogic.utils.classloaders.ChangeAwareClassLoader;
import weblogic.utils.classloaders.ClassFinder;

public class PortletClassLoader extends ChangeAwareClassLoader {
    public PortletClassLoader(ClassFinder finder, boolean preferWebInfClasses, ClassLoader parent) {
        super(finder, preferWebInfClasses, parent);
    }

    @Override
    public Class loadClass(String name) throws ClassNotFoundException {
        /**
          * Portlet framework, JDK (except javax.xml) and WebLogic classes are
          * always delegated to the parent loader.
          */
        if (name.startsWith("com.bea.portlet.") ||
            name.startsWith("java.") ||
            (name.startsWith("javax.") && !name.startsWith("javax.xml")) ||
            name.startsWith("weblogic.")) {
            return getParent().loadClass(name);
        } else {
            // For example, javax.xml.parsers.SAXParser and application classes land here, so a
            // copy packaged with the application may be used.
            return super.loadClass(name);
        }
    }

}
