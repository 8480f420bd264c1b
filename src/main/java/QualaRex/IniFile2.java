/*
 * Keeps an INI document as an ordered list of sections, each held by an IniFile, plus a map from
 * lower-cased section name to list position, so lookups ignore case. An unnamed section at
 * position 0 collects lines that come before any header. parse splits UTF-8 text into lines and
 * routes each one to the current section, and write emits every section's text in list order. load
 * and save wrap these around a plain file or a SchemaAccessor stream. escape and unescape convert
 * values to and from a quoted, backslash-escaped form.
 */
package QualaRex;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

//-----------------------------------------------------------------------------
// Class IniFile2
//-----------------------------------------------------------------------------
public class IniFile2
{
	/**
	 * Maps each lower-cased section name to its index in sections; every insertion and removal
	 * must update both together, or lookups land on the wrong section.
	 */
	private final HashMap<String, Integer> sectionIndex = new HashMap<>();
	private final Vector<IniFile> sections = new Vector<>();
	
	public IniFile2()
	{
		// The unnamed section is registered under the empty key, which is also where every
		// accessor routes a null section name.
		sectionIndex.put("", sections.size());
		sections.add(new IniFile(null));
	}
	
	public Vector<String> getSectionNames()
	{
		Vector vector = new Vector();
		for (int i = 0; i < sections.size(); i++)
			vector.add(sections.get(i).getName());
		return vector;
	}
	
	public Vector<String> getKeys(String sectionName)
	{
		return getValues(sectionName, null);
	}
	
	public Vector<String> getValues(String sectionName, String key)
	{
		if (sectionName == null)
			sectionName = "";
		String sectionNameLc = sectionName.toLowerCase();
		
		if (!sectionIndex.containsKey(sectionNameLc))
			return null;
		return sections.get(sectionIndex.get(sectionNameLc)).findKeys(key);
	}
	
	public boolean hasSection(String name)
	{
		if (name == null)
			name = "";
		name = name.toLowerCase();
		return sectionIndex.containsKey(name);
	}
	
	public boolean hasKey(String sectionName, String key)
	{
		if (sectionName == null)
			sectionName = "";
		String sectionNameLc = sectionName.toLowerCase();
		
		if (!sectionIndex.containsKey(sectionNameLc))
			return false;
		return sections.get(sectionIndex.get(sectionNameLc)).containsKey(key);
	}
	
	public String getValue(String sectionName, String key)
	{
		if (sectionName == null)
			sectionName = "";
		String sectionNameLc = sectionName.toLowerCase();
		
		if (!sectionIndex.containsKey(sectionNameLc))
			return null;
		return sections.get(sectionIndex.get(sectionNameLc)).getValue(key);
	}
	
	public void setValue(String sectionName, String key, String value)
	{
		if (sectionName == null)
			sectionName = "";
		String sectionNameLc = sectionName.toLowerCase();
		IniFile section = null;
		
		// A missing section is created only for a non-null value, so removing a key from an absent
		// section leaves the document unchanged.
		if (!sectionIndex.containsKey(sectionNameLc))
		{
			if (value != null)
			{
				section = new IniFile(sectionName);
				sectionIndex.put(sectionNameLc, sections.size());
				sections.add(section);
			}
		}
		else
			section = sections.get(sectionIndex.get(sectionNameLc));
		if (section != null)
			section.setValue(key, value);
	}
	
	public void removeKey(String sectionName, String key)
	{
		setValue(sectionName, key, null);
	}
	
	public void removeSection(String name)
	{
		if (name == null)
			name = "";
		String nameLc = name.toLowerCase();
		if (sectionIndex.containsKey(nameLc))
		{
			// Removing an entry shifts later sections down by one, so every stored index above it
			// is decremented: with a at 1, b at 2 and c at 3, removing b leaves c mapped to 2.
			int index = sectionIndex.get(nameLc);
			sectionIndex.remove(nameLc);
			sections.removeElementAt(index);
			Enumeration enumeration = StringUtil.keysEnumeration(sectionIndex);
			while (enumeration.hasMoreElements())
			{
				String k = (String)enumeration.nextElement();
				int val = ((int)sectionIndex.get(k));
				if (val > index)
					sectionIndex.put(k, val - 1);
			}
		}
	}
	
	/**
	 * Unlike setValue, a missing section is created for any non-null text, and the text is handed
	 * to the section's addComment.
	 */
	public void addValue(String sectionName, String value)
	{
		if (value == null)
			return;
		if (sectionName == null)
			sectionName = "";
		String sectionNameLc = sectionName.toLowerCase();
		Object o = null;
		IniFile section;
		
		if (!sectionIndex.containsKey(sectionNameLc))
		{
			section = new IniFile(sectionName);
			sectionIndex.put(sectionNameLc, sections.size());
			sections.add(section);
		}
		else
			section = sections.get(sectionIndex.get(sectionNameLc));
		if (section != null)
			section.addComment(value);
	}
	
	public void save(String fileName) throws FunctionException
	{
		saveTo((SchemaAccessor)null, fileName);
	}
	
	public void saveTo(SchemaAccessor sccAccessor, String fileName) throws FunctionException
	{
		if (StringUtil.isNullOrEmpty(fileName))
			throw new ExceptionWrapper("Filename must be set.");
		OutputStream outputStream = null;
		
		// With no accessor the file is opened directly and truncated by FileOutputStream;
		// otherwise StringUtil.openWrite supplies the stream.
		if (sccAccessor == null)
		{
			try { outputStream = new FileOutputStream(fileName); }
			catch (FileNotFoundException e)
			{
				throw new ExceptionWrapper("Cannot open file: " + StringUtil.getErrorMessage(e));
			}
		}
		else
			outputStream = StringUtil.openWrite(sccAccessor, fileName, true);
		
		try
		{
			// The stream is closed in finally even when writing fails; a close error is swallowed
			// so it cannot replace the write error.
			write(outputStream);
		}
		finally { if (outputStream != null) try { outputStream.close(); } catch(IOException e) { } }
	}
	
	public void write(OutputStream outputStream) throws FunctionException
	{
		if (outputStream == null)
			throw new ExceptionWrapper("OutputStream is null.");
		
		// Sections are written in list order, so the unnamed section comes first and the others
		// keep their creation order; text that converts to null bytes is skipped.
		for (int i = 0; i < sections.size(); i++)
		{
			byte[] bytes = StringUtil.getBytes(sections.get(i).toText(), "utf-8");
			if (bytes != null)
				try { outputStream.write(bytes); } catch (IOException e) { throw new ExceptionWrapper("Write error: " + StringUtil.getErrorMessage(e)); }
		}
	}
	
	public static IniFile2 load(String fileName) throws FunctionException
	{
		return loadFrom((SchemaAccessor)null, fileName);
	}
	
	public static IniFile2 loadFrom(SchemaAccessor sccAccessor, String fileName) throws FunctionException
	{
		IniFile2 result = null;
		if (StringUtil.isNullOrEmpty(fileName))
			throw new ExceptionWrapper("Filename must be set.");
		// The fileExists check runs before the accessor is consulted, so it applies on both paths.
		if (!StringUtil.fileExists(fileName))
			throw new ExceptionWrapper("\"" + fileName + "\" is not exist.");
		
		InputStream inputStream = null;
		if (sccAccessor == null)
		{
			try { inputStream = new FileInputStream(fileName); }
			catch (FileNotFoundException e)
			{
				throw new ExceptionWrapper("Cannot open file: " + StringUtil.getErrorMessage(e));
			}
		}
		else
			inputStream = StringUtil.openRead(sccAccessor, fileName);
		result = parse(inputStream);
		return result;
	}
	
	public static IniFile2 parse(InputStream inputStream) throws FunctionException
	{
		if (inputStream == null)
			throw new ExceptionWrapper("InputStream is null.");
		IniFile2 iniFile2 = new IniFile2();
		String[] lines = StringUtil.splitByString(StringUtil.bytesToString(StringUtil.readAllBytes(inputStream), "utf-8"), false, "\n");
		IniFile iniFile = iniFile2.sections.get(0);
		
		for (int i = 0; i < lines.length; i++)
		{
			String line = StringUtil.trimOrEmpty(lines[i]);
			// A trimmed line in brackets opens a new section named by the text between them, with
			// its case kept. Every other line, blank ones included, goes to the current section,
			// which starts as the unnamed one. A repeated header adds another section, and the map
			// then points at the later one.
			if (line.startsWith("[") && line.endsWith("]"))
			{
				String sectionName = line.substring(1, line.length() - 1);
				iniFile = new IniFile(sectionName);
				iniFile2.sectionIndex.put(sectionName.toLowerCase(), iniFile2.sections.size());
				iniFile2.sections.add(iniFile);
			}
			else
				iniFile.parseLine(line);
		}
		return iniFile2;
	}
	
	public static String escape(String text)
	{
		if (StringUtil.isNullOrEmpty(text))
			return "";
		int i = 0;
		StringBuffer result = new StringBuffer();
		
		// Quoting is needed when trimming would change the text or when it contains ; # = : or a
		// quote; for example " a" and "k=v" come out quoted, while "abc" does not.
		boolean useQuotes = StringUtil.trimOrEmpty(text).length() != text.length();
		if (!useQuotes)
			useQuotes = text.contains(";") || text.contains("#") || text.contains("=") || text.contains(":") || text.contains("\"") || text.contains("'");
		if (useQuotes)
			result.append('\"');
		
		for (int index = 0; index < text.length(); index++)
		{
			char ch = text.charAt(index);
			switch (ch)
			{
			case '\\':
				result.append("\\\\");
				break;
			// Because any double quote forces quoting above, this branch always adds the
			// backslash.
			case '\"':
				if (useQuotes)
					result.append('\\');
				result.append(ch);
				break;
			case '\0':
				result.append("\\0");
				break;
			case '\b':
				result.append("\\b");
				break;
			case '\t':
				result.append("\\t");
				break;
			case '\f':
				result.append("\\f");
				break;
			case '\r':
				result.append("\\r");
				break;
			case '\n':
				result.append("\\n");
				break;
			default:
				// Other control characters, 0x80–0x9F and 0x2000–0x20FF are written as \x plus
				// four hex digits: "000" is prepended to the hex text and the last four characters
				// are kept, so hex text 1b becomes 001b.
				if (ch < 32 || (ch >= 0x80 && ch < 0xa0) || (ch >= 0x2000 && ch < 0x2100))
				{
					String zeros = "000" + StringUtil.longToHex(ch, 4, false);
					result.append("\\x" + zeros.substring(zeros.length() - 4));
				}
				else
					result.append(ch);
				break;
			}
		}
		
		if (useQuotes)
			result.append('\"');
		return result.toString();
	}
	
	public static String unescape(String text)
	{
		StringBuffer result = new StringBuffer();
		if (text == null)
			return result.toString();
		// Matching double or single quotes around the value are stripped before escapes are
		// processed; the length check leaves a lone quote character as it is.
		if (text.length() >= 2 && ((text.startsWith("\"") && text.endsWith("\"")) || (text.startsWith("\'") && text.endsWith("\'"))))
			text = text.substring(1, text.length() - 1);
		
		for (int index = 0; index < text.length(); index++)
		{
			char ch = text.charAt(index);
			// A backslash in last position has no partner and is copied as it is. One followed by
			// an unrecognised character is copied too, and that next character is then handled on
			// its own pass.
			if (ch == '\\' && index < text.length() - 1)
			{
				char ch2 = text.charAt(index + 1);
				switch (ch2)
				{
				case ':':
				case ';':
				case '\\':
				case '\"':
				case '\'':
				case '#':
				case '=':
					result.append(ch2);
					index++;
					continue;
				case '0':
					result.append('\0');
					index++;
					continue;
				case 'b':
					result.append('\b');
					index++;
					continue;
				case 't':
					result.append('\t');
					index++;
					continue;
				case 'n':
					result.append('\n');
					index++;
					continue;
				case 'f':
					result.append('\f');
					index++;
					continue;
				case 'r':
					result.append('\r');
					index++;
					continue;
				default:
					// The index check makes sure four characters follow the x, and all four must
					// be hex: \x0041 yields A, while \x00G1 leaves the backslash and the text
					// unchanged.
					if (ch2 == 'x' && index < text.length() - 5)
					{
						char ch3 = text.charAt(index + 2);
						char ch4 = text.charAt(index + 3);
						char ch5 = text.charAt(index + 4);
						char ch6 = text.charAt(index + 5);
						if (isHexDigit(ch3) && isHexDigit(ch4) && isHexDigit(ch5) && isHexDigit(ch6))
						{
							int result_ = (hexValue(ch3) << 12) + (hexValue(ch4) << 8) + (hexValue(ch5) << 4) + hexValue(ch6);
							result.append((char)result_);
							index += 5;
							continue;
						}
					}
					break;
				}
			}
			result.append(ch);
		}
		return result.toString();
	}
	
	private static boolean isHexDigit(char ch)
	{
		return (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F') || (ch >= 'a' && ch <= 'f');
	}
	
	/**
	 * Starts from the offset past '0', maps lower case onto upper case, then closes the gap
	 * between '9' and 'A'; for c, 51 minus 32 is 19, and minus 7 is 12.
	 */
	private static int hexValue(char ch)
	{
		int result = ch - '0';
		if (ch >= 'a' && ch <= 'f')
			result -= 'a' - 'A';
		if (result > 9)
			result -= 'A' - '0' - 10;
		return result;
	}
}
