package QualaRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents a configuration object from file storage. This object
 * can be converted from and to XML format. 
 *
 */
public class ConfigNode
{
	private String filePath;
	private String rootName;
	private Hashtable children = new Hashtable();
	private Hashtable nameCounts = new Hashtable();
	
	public ConfigNode()
		throws Exception
	{
		this(true);
	}
	
	public ConfigNode(boolean autoLoad)
		throws Exception
	{
		// The default constructors use this fixed root element name and file name.
		setRootName("Corvana.SQLBroker.xml", "CorvanaSQLBroker");

		if (autoLoad)
			load();
	}

	
	public ConfigNode(String name)
	{
		setRootName(null, name);
	}
	
	/**
	 * Loads the node and its children from file.
	 */
	public void load()
		throws Exception
	{
		// With no file path, load and save do nothing, and an existing children table is kept.
		if ( 
			filePath == null ||
			filePath.length() <= 0)
			return;
		
		children = new Hashtable();
		nameCounts = new Hashtable();
		
		FileInputStream fs = null;
		
		try
		{
			File file = new File(filePath);

			if (!file.exists())
				return;
			
			InfoParser ip = new InfoParser(this,this);											
			ip.setBuildDom(true);
			
			fs = new FileInputStream(filePath);
			
			// Reads once, sized by available(), and the count actually read is not checked.
			byte[] oData = new byte[fs.available()];
			fs.read(oData, 0, oData.length);
			
			ip.parse(StringCodec2.bytesToString(oData));
			
			readNode(ip, "/" + rootName + "/");		
		}
		finally
		{
			if (fs != null)
				fs.close();
			fs = null;
		}
	}
	
	
	/**
	 * Saves the node and its children to file.
	 * @throws Exception 
	 */
	public void save() 
		throws Exception
	{
		if ( 
			filePath == null ||
			filePath.length() <= 0)
			return;
		
		FileOutputStream fs = null;
		
		try
		{
			StringBuilder sb = new StringBuilder();
					
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			sb.append("\n");
			writeNode(sb, "", rootName, children);

			File deleteFile = new File(filePath);
			
			// The old file is deleted before writing, so a failed write leaves no file.
			if (deleteFile.exists())
				deleteFile.delete();

			// create the parent directory of the file
			deleteFile = (new File(filePath)).getAbsoluteFile().getParentFile();
			
			deleteFile.mkdirs();
			
			fs = new FileOutputStream(filePath);
			
			byte[] oData = StringCodec2.stringToBytes(sb.toString());
			fs.write(oData, 0, oData.length);
		}
		finally
		{
			if (fs != null)
				fs.close();
			fs = null;
		}
	}
	
	/**
	 * Indicates the number of children with the specified node name.
	 * 
	 * @param name
	 * @return
	 */
	public int getCount(String name)
	{
		String lowerName = name.toLowerCase();
		
		if (nameCounts.containsKey(lowerName))
			return ((Integer)nameCounts.get(name.toLowerCase())).intValue();
		else
			return 0;
	}
	
	/**
	 * Returns the child node with the specified name.
	 * 
	 * @param name
	 * @return
	 */
	public ConfigNode getChild(String name)
	{
		return getIndexedChild(name, 0);
	}
	
	/**
	 * Returns the child node with the specified name and index.
	 * 
	 * @param name
	 * @return
	 */
	public ConfigNode getIndexedChild(String name, int index)
	{
		String key = name;
		
		// The first child of a name has a bare key; later ones are stored as name[n] with n
		// counting from 2. Example: index 1 gives "name[2]".
		if (index > 0)
		{
			key += "["+(index+1)+"]";
		}

		key = key.toLowerCase();
		
		return (ConfigNode)children.get(key);
	}	
	
	
	/**
	 * Adds a child node with the specified name.
	 * 
	 * @param name
	 */
	public ConfigNode addChild(String name)
	{
		String key = name.toLowerCase();
		
		ConfigNode node = new ConfigNode(name);
		
		// Read before the increment: the first child gets the bare key, the second gets [2].
		int count = getCount(name);				
		
		nameCounts.put(key, new Integer(count + 1));
		
		if (count > 0)
		{
			key = key + "[" + (count + 1) + "]";
		}
		
		children.put(key, node);
		
		return node;
	}
	
	
	/**
	 * Returns the value with the specified name.
	 * 
	 * @param name
	 * @return
	 */
	public String getValue(String name)
	{
		return getValueOrDefault(name, null);
	}
	
	/**
	 * Returns the value with the specified name. 
	 * If not found, returns the default value.
	 * 
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public String getValueOrDefault(String name, String defaultValue)
	{
		String key = name.toLowerCase();
		
		if (children.containsKey(key))
			return ((NameValuePair4)children.get(key)).value;
		else
			return defaultValue;
	}
	
	/**
	 * Returns the integer value with the specified name.
	 * If not found or not a number, returns the value of the default argument.
	 * 
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public int getInt(String name, int defaultValue)
	{
		String sInt = getValue(name);
		
		if (sInt == null)
			return defaultValue;
		
		try
		{
			if (sInt == null)
				return defaultValue;
			else
				return Integer.parseInt(sInt);
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}
	
	/**
	 * Returns the boolean value with the specified name.
	 * If not found, returns the value of the default argument.
	 * 
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public boolean getBoolean(String name, boolean defaultValue)
	{
		String sBoolean = getValue(name);
		
		if (sBoolean == null)
			return defaultValue;
		
		try
		{
			boolean value;
			// Any text other than "true", ignoring case, gives false, not the default.
			value = Boolean.parseBoolean(sBoolean);
			return value;
		}
		catch (Exception e)
		{
		}
		
		return defaultValue;
	}

	public boolean isRunAsService()
	{
		return getBoolean("RunAsAService", false);
	}

	/**
	 * Sets a value with the specified name.
	 * 
	 * @param name
	 * @param value
	 */
	public void setValue(String name, String value)
	{
		// Replaces an existing value or child that has the same case-insensitive name.
		children.put(name.toLowerCase(), new NameValuePair4(name, value));
	}
	
	/**
	 * Sets a boolean value with the specified name.
	 * 
	 * @param name
	 * @param value
	 */
	public void setBoolean(String name, boolean value)
	{
		setValue(name, value ? "true" : "false");
	}
	
	/**
	 * Sets an int value with the specified name.
	 * 
	 * @param name
	 * @param value
	 */
	public void setInt(String name, int value)
	{
		setValue(name, "" + value);
	}
	
	
	private void setRootName(String fileName, String rootName)
	{
		this.filePath = fileName;
		this.rootName = rootName;
	}
	
	
	private void readNode (InfoParser ip, String parentPath) throws SourceLocatedException
	{
		ip.setXPath(parentPath);
		
		// Positions are 1-based; the parser's path is restored after each child.
		for (int i=1; i <= ip.getChildCount(); i++)
		{
			String path = parentPath + "["+i+"]";
			ip.setXPath(path);
			String name = ip.getElementName();
			String keyName = name.toLowerCase();
			int nextNum = 0;
			
			if (nameCounts.containsKey(keyName))
				nextNum = ((Integer)nameCounts.get(keyName)).intValue();
			
			// Uses the same bare, then [2], [3] numbering as addChild; load starts the counts
			// afresh.
			nameCounts.put(keyName, new Integer(++nextNum));
			
			String numStr = "";

			if (nextNum > 1)
				numStr = "[" + nextNum + "]";
			
			Object obj;
			
			// Elements with children become nested nodes; the rest become text values.
			if (ip.getChildCount() > 0)
			{
				obj = new ConfigNode(name);
				((ConfigNode)obj).readNode(ip, path + "/");
			}
			else
			{
				obj = new NameValuePair4(name, ip.getText());
			}
			
			children.put(keyName + numStr, obj);
			
			ip.setXPath(parentPath);
		}
	}
	
	private void writeNode (StringBuilder sb, String tabs, String name, Hashtable children)
	{
		sb.append(tabs + "<" + name + ">\n");
		
		// Hashtable order is unspecified, so saved element order may differ from the order loaded.
		for (Enumeration e = children.keys(); e.hasMoreElements();)
		{
			Object node = children.get(e.nextElement());
			
			if (node instanceof NameValuePair4)
			{
				String objName = ((NameValuePair4)node).name;
				String objValue = ((NameValuePair4)node).value;
				if (objValue == null)
				    objValue = "";
				
				// Values are written with XML escaping; names are written as they are.
				sb.append(tabs + "  " + "<" + objName + ">" + StringUtil.encodeXmlEntities(objValue) + "</" + objName + ">\n" );
			}
			else if (node instanceof ConfigNode)
			{
				writeNode(sb, tabs + "  ", ((ConfigNode)node).rootName, ((ConfigNode)node).children);
			}
		}
		
		sb.append(tabs + "</" + name + ">\n");
	}
}
