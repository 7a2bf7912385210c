/*
 * Copies a classpath resource into the current working directory so it exists as a real file, and
 * returns that file's path.
 */
package mavenbuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ResourceManager {

    /** Copies a resource into the working folder under its own name; returns the copy's path. */
    public static String extract(String resource) throws IOException {
        // Only the last path segment is kept, so "/a/b/x.txt" becomes "x.txt" in the directory
        // from the user.dir property.
        File target = new File(System.getProperty("user.dir"), new File(resource).getName());
        try (InputStream in = ResourceManager.class.getResourceAsStream(resource)) {
            // REPLACE_EXISTING makes repeated calls overwrite the earlier copy rather than fail.
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return target.getPath();
    }
}
