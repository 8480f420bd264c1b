/*
 * Pairs a name with the absolute path of a file, and derives a package name from a dotted class
 * name.
 */
package QualaRex;

import java.io.File;

class ClassSource {

    private String name;
    private String path;

    public ClassSource(String name, File path) {
        this.name = name;
        this.path = path.getAbsolutePath();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the text before the last dot, so "a.b.C" gives "a.b". A name with no dot gives
     * "anonymous".
     */
    public static String getPackageName(String className) {
        String packagePath = "";
        int pos = className.lastIndexOf('.'); //$NON-NLS-1$
        if (pos != -1) {
            packagePath = className.substring(0, pos);
        } else {
            packagePath = "anonymous"; //$NON-NLS-1$
        }
        return packagePath;
    }
}
