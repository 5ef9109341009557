/*
 * Stand-in for the application server's class of the same name, which can't be had here:
 * a session that also holds internal attributes, kept apart from the ordinary ones.
 */
package weblogic.servlet.internal.session;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.springframework.mock.web.MockHttpSession;

public class SessionInternal extends MockHttpSession {
    private final Map<String, Object> internalAttributes = new ConcurrentHashMap<String, Object>();

    public SessionInternal(ServletContext context) {
        super(context);
    }

    public boolean isValid() {
        return !isInvalid();
    }

    public void setInternalAttribute(String key, Object value) {
        internalAttributes.put(key, value);
    }

    public Object getInternalAttribute(String key) {
        return internalAttributes.get(key);
    }

    public void removeInternalAttribute(String key) {
        internalAttributes.remove(key);
    }

    public String getInternalId() {
        return getId();
    }

    public Enumeration<String> getInternalAttributeNames() {
        return Collections.enumeration(internalAttributes.keySet());
    }
}
