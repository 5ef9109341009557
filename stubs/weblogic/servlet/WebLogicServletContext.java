/*
 * Stand-in for the application server's type of the same name, which can't be had here:
 * a servlet context whose web app may take files from library modules.
 */
package weblogic.servlet;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;

public interface WebLogicServletContext extends ServletContext {
    /**
     * Every copy of a path: the web app's own, then those its library modules hold.
     */
    URL[] getResources(String path) throws MalformedURLException;
}
