/*
 * Stand-in for the application server's class of the same name, which can't be had here:
 * a class loader that defines classes from a ClassFinder and can tell whether any of their
 * class files changed since they were loaded. With preferWebInfClasses its own classes come
 * before its parent's.
 */
package weblogic.utils.classloaders;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChangeAwareClassLoader extends ClassLoader {
    private final ClassFinder finder;
    private final boolean preferWebInfClasses;
    private final Map<Source, Long> loadedSources = new ConcurrentHashMap<Source, Long>();
    private volatile long lastChecked = System.currentTimeMillis();

    public ChangeAwareClassLoader(ClassFinder finder, boolean preferWebInfClasses, ClassLoader parent) {
        super(parent);
        this.finder = finder;
        this.preferWebInfClasses = preferWebInfClasses;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (preferWebInfClasses && finder.getClassSource(name) != null) {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : findClass(name);
            }
        }
        return super.loadClass(name, resolve);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        Source source = finder.getClassSource(name);
        if (source == null) {
            throw new ClassNotFoundException(name);
        }
        try {
            long lastModified = source.lastModified();
            byte[] bytes = source.getBytes();
            Class<?> cl = defineClass(name, bytes, 0, bytes.length);
            loadedSources.put(source, lastModified);
            return cl;
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /**
     * Whether every class file this loader defined a class from is as it was then; this counts
     * as a check.
     */
    public boolean upToDate() {
        lastChecked = System.currentTimeMillis();
        for (Map.Entry<Source, Long> loaded : loadedSources.entrySet()) {
            if (loaded.getKey().lastModified() != loaded.getValue()) {
                return false;
            }
        }
        return true;
    }

    public long getLastChecked() {
        return lastChecked;
    }
}
