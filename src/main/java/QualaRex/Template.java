/*
 * Plain record holding a template's name, text, attributes and parent provider.
 */
package QualaRex;

import java.util.Hashtable;

class Template {
	public String name;
	public String text;
	public Hashtable attributes;
	public QueryProvider parent;
}
