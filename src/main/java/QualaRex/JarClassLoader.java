/*
 * Class loader that loads classes found in one jar file itself before asking its parent, while any
 * other class goes through the normal parent-first lookup. The jar's file names are read once at
 * construction into a set. loadClass checks each class name against that set to choose the path.
 */
package QualaRex;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class JarClassLoader extends URLClassLoader
{

    private Set jarEntries;

    public JarClassLoader(String jarname,
            ClassLoader parent)
            throws IOException
    {
        super(new URL[]
        {
            new File(jarname).toURL()
        }, parent);

        loadEntries(jarname);
    }

    private void loadEntries(String jarname) throws IOException
    {
        jarEntries = Collections.synchronizedSet(new HashSet());

        JarFile jar = new JarFile(jarname);
        try
        {
            for (final Enumeration e = jar.entries(); e.hasMoreElements();)
            {
                final JarEntry entry = (JarEntry) e.nextElement();
                if (!entry.isDirectory())
                {
                    jarEntries.add(entry.getName());
                }
            }
        }
        finally
        {
            // Closed in finally so the jar handle is released even if reading the entries fails.
            jar.close();
        }
    }

    private String toResourcePath(String classname)
    {
        // For example a.b.C becomes a/b/C.class, the name used for the entry lookup.
        return classname.replace('.', '/') + ".class";
    }

    @Override
    public Class loadClass(String classname, boolean resolve) throws ClassNotFoundException
    {
        // (1) Check whether the class is in our jar file
        if (!jarEntries.contains(toResourcePath(classname)))
        {
            return super.loadClass(classname, resolve);
        }

        // (2) Check whether the class is already loaded
        Class clazz = findLoadedClass(classname);
        if (clazz == null)
        {
            // The parent is not asked for classes that are in the jar.
            clazz = findClass(classname);
        }

        // (3) Resolve the class
        if (clazz != null)
        {
            if (resolve)
            {
                resolveClass(clazz);
            }
        }

        return clazz;
    }
}
