/*
 * Pairs a ModuleManifest with an untyped Vector of entries, both created empty on construction.
 */
package QualaRex;

import java.util.Vector;

class SessionEntry
{
    public ModuleManifest settings;
    
    public Vector entries;

    public SessionEntry()
    {
        this.settings = new ModuleManifest();
        this.entries = new Vector();
    }
}
