/*
 * Stand-in for the application server's class of the same name, which can't be had here:
 * finds class files in a web app's class directories, in their order.
 */
package weblogic.utils.classloaders;

import java.io.File;

public class ClassFinder {
    private final File[] classDirectories;

    public ClassFinder(File... classDirectories) {
        this.classDirectories = classDirectories;
    }

    public Source getClassSource(String className) {
        for (File directory : classDirectories) {
            File file = new File(directory, className.replace('.', '/') + ".class");
            if (file.isFile()) {
                return new Source(file);
            }
        }
        return null;
    }
}
