/*
 * Stand-in for the application server's class of the same name, which can't be had here:
 * a file that the server serves or loads a class from.
 */
package weblogic.utils.classloaders;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Source {
    private final File file;

    public Source(File file) {
        this.file = file;
    }

    public long lastModified() {
        return file.lastModified();
    }

    public byte[] getBytes() throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
