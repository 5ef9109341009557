package com.bea.p13n.util.debug;

/**
 * Debug output for one class, printed to standard out. It is on when the system property
 * "debug." followed by the class name is "true".
 */
public class Debug {
    public boolean ON;
    private final String name;

    private Debug(Class<?> cl) {
        name = cl.getName();
        ON = Boolean.getBoolean("debug." + name);
    }

    public static Debug getInstance(Class<?> cl) {
        return new Debug(cl);
    }

    public void out(String message) {
        if (ON) {
            System.out.println(name + ": " + message);
        }
    }

    public void out(String message, String detail) {
        out(message + detail);
    }

    public void out(Object o) {
        out(String.valueOf(o));
    }
}
