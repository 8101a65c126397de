/*
 * Wraps a file path; isValid opens it as a zip and counts any failure to open, a missing file
 * included, as invalid.
 */
package unnamed;

import java.io.File;
import java.util.zip.ZipFile;

/** A downloaded package file. */
public class ArchiveFile {

    private final File file;

    public ArchiveFile(String path) {
        file = new File(path);
    }

    /** True if the file is a readable zip archive. */
    public boolean isValid() {
        try (ZipFile zip = new ZipFile(file)) {
            // An archive with no entries also counts as invalid.
            return zip.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public File getFile() {
        return file;
    }
}
