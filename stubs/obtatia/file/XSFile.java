// Stand-in for the maker's framework class obtatia.file.XSFile, which can't be had.
package obtatia.file;

import java.io.File;

public class XSFile {

    public void createDir(String path) {
        new File(path).mkdirs();
    }
}
