package QualaRex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class StringUtil {
    private static final SimpleDateFormat BACKUP_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHH-mmss");

    public static String lineSeparator = System.getProperty("line.separator");

	public static final String ASCII_CHARSET_NAME = "US-ASCII";
	public static final String UTF8_CHARSET_NAME = "utf-8";
	private static final String EMPTY_STRING = "";
	
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String ISO_DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	
	private static final int KILOBYTE = 1024;
	private static final int MEGABYTE = KILOBYTE * KILOBYTE;
	private static final int GIGABYTE = KILOBYTE * MEGABYTE;
	private static final String[] SIZE_SUFFIXES = { "k", "kb", "m", "mb", "g", "gb" };
	private static final int[] SIZE_MULTIPLIERS = { KILOBYTE, KILOBYTE, MEGABYTE, MEGABYTE, GIGABYTE, GIGABYTE };

	private static Hashtable XML_ENTITIES = null;

	private static final char[] LOWER_HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private static final char[] UPPER_HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' }; 
	
	private static final String HTTP_SERVICE_KEY = "http.service";
	private static final String FILE_SERVICE_KEY = "file.service";

	public static InputStream openRead(SchemaAccessor requestContext, String filePath) throws FunctionException {
		try {
			return getFileService(requestContext).openInputStream(filePath, "r", false);
		}
		catch (Exception e) {
			throw new ExceptionWrapper(e);
		}
	}
	
	public static OutputStream openWrite(SchemaAccessor requestContext, String filePath) throws FunctionException {
		return openWrite(requestContext, filePath, false);
	}

    public static OutputStream openWrite(SchemaAccessor requestContext, String filePath, boolean append) throws FunctionException {
    	try {
    	    return getFileService(requestContext).openOutputStream(filePath, "frw", append);
    	}
    	catch (Exception e) {
    		throw new ExceptionWrapper(e.getMessage());
    	}
    }
    
    public static String resolvePath(SchemaAccessor requestContext, String canonicalPath) throws IOException, FunctionException {
    	return getFileService(requestContext).readText(canonicalPath);
    }
    
    public static void toLowerCaseKeys(HashMap hashTable) {
        if (hashTable == null)
        return;

        HashMap copy = new HashMap();

        Enumeration keys = keysEnumeration(hashTable);
        while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        Object value = hashTable.get(key);

        if (key instanceof String)
            copy.put(((String)key).toLowerCase(), value);
        else
            copy.put(key, value);
        }

        hashTable.clear();

        keys = keysEnumeration(copy);
        while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        hashTable.put(key, copy.get(key));
        }
    }

    
    public static String getFileName(String canonicalPath) throws IOException {
        return (new java.io.File(toCanonicalPath(canonicalPath))).getName();
    }
    
    public static long getLastModified(String canonicalPath) throws IOException {
        return (new java.io.File(toCanonicalPath(canonicalPath))).lastModified();
    }
    
    static class FileNameFilter implements FileFilter{
    	public static final int FILES_ONLY = 1;
    	public static final int DIRECTORIES_ONLY = 2;
    	public static final int ANY_TYPE = -1;
    	private String namePattern = "*";
    	private int fileType = FILES_ONLY;
    	
    	public FileNameFilter (String namePattern) {
    		this (namePattern, FILES_ONLY);
    	}
    	
    	public FileNameFilter (String namePattern, int fileType) {
    		super();
    		this.namePattern = namePattern;
    		this.fileType = fileType;
    	}
    	
        public boolean accept(File file) {
        	return acceptType(file) && GlobMatcher.matches(file.getName(), namePattern);
        }
        
        private boolean acceptType (File file) {
        	switch (fileType) {
        		case FILES_ONLY: 
        			return file.isFile();
        		case DIRECTORIES_ONLY: 
        			return file.isDirectory();
        		case ANY_TYPE: 
        			return true;
        	}
        	return true;
        }
    }

	public static String toCanonicalPath(String path) {
        String str = path;

        boolean suffix = true;
        if (File.separator.equals("\\"))
            suffix = false;

        if (suffix) {
            try {
            	str = new PathNormalizer(path).getNormalizedPath();
            }
            catch (Exception exception) {}
        }
    	return str;
    }

    public static void waitFor(Object sync, int milliseconds, boolean throwInterruptedException) throws FunctionException {
		synchronized (sync) {
			if (milliseconds < 0)
			    throw new FunctionException("UtilitiesDoEvents", "Timeout.");
			if (milliseconds > 0) {
				try {
				    sync.wait((milliseconds > 20) ? 20 : milliseconds);
	    		}
	    		catch (InterruptedException ie) {}
			}	
		}
	}
    
    public static String acquireLockFile(String baseDir, String fileName) throws IOException, FunctionException {
    	if (baseDir == null)
    		baseDir = getParentDirectory(fileName);
    	
    	String lockFileName = resolveAgainst(baseDir, getFileName(fileName) + ".lock");

    	if (fileExists(lockFileName))
    		return "";
    	else {
    		ensureDirectory(baseDir);
    		
    		boolean result = (new File(lockFileName)).createNewFile();
    		return result ? lockFileName : "";
    	}
    }

    public static void deleteFile(String fileName) throws IOException, FunctionException {
    	if (fileExists(fileName))
    	    (new java.io.File(fileName)).delete();
    }
    
    public static byte[] readBytes(SchemaAccessor requestContext, String fileName) throws FunctionException {
    	try {
    		return readAllBytes(getFileService(requestContext).openInputStream(fileName, "r", false));
    	}
    	catch (Exception e) {
    		throw new ExceptionWrapper(e);
    	}
    }
    
    public static byte[] readAllBytes(InputStream inputStream) throws FunctionException {
        ByteArrayBuilder outputStream = new ByteArrayBuilder();

        try {
            byte[] buffer = new byte[10 * KILOBYTE];
            int length = 0;

            while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
                outputStream.append(buffer, 0, length);
            }
        }
        catch (Exception ex) {
        	throw new ExceptionWrapper(ex);
        }
	    finally {
    	    try {
		    	if (inputStream != null)
		    	    inputStream.close();
		    }
		    catch (Exception ex) {}
	    }
	    
        return outputStream.toByteArray();
    }
    
    public static void writeBytes (SchemaAccessor requestContext, byte[] bytes, String filePath) throws FunctionException {
		writeBytes(requestContext, bytes, filePath, true);
	}
	
    public static void writeBytes (SchemaAccessor requestContext, byte[] bytes, String filePath, boolean append) throws FunctionException {
    	writeBytes(requestContext, bytes, filePath, append, false);
    }
    
    public static void writeBytes (SchemaAccessor requestContext, byte[] bytes, String filePath, boolean append, boolean sync) throws FunctionException {
		writeBytesRange(requestContext, bytes, filePath, append, sync, 0, bytes.length);
	}
	
	
	private static void writeBytesRange (SchemaAccessor requestContext, byte[] bytes, String filePath, boolean append, boolean sync, int off, int len) throws FunctionException {
		OutputStream outputStream = null;
		
		try {
			RemoteFileAccess fileService = getFileService(requestContext);
			String mode = "fw";
	    	if (sync)
	    		mode += "+";
			outputStream = fileService.openOutputStream(filePath, mode, append);
			outputStream.write(bytes, off, len);
		}
		catch (IOException e) {
			throw new ExceptionWrapper(e);
		}
		finally {
			try {
				if (outputStream != null)
					outputStream.close();
			}
			catch (Exception e) {}
		}
	}
	
    public static void appendBytesRotating (SchemaAccessor requestContext, byte[] bytes, String filePath, boolean append, boolean sync) throws FunctionException {
 	   	Long sizeLimit = parseSize(requestContext.getConfig("maxlogfilesize"));
 	   	
 	   	int bytesToWrite = bytes.length;
    	
    	if (sizeLimit <= 0L) {
    		writeBytes(requestContext, bytes, filePath, append, sync);
    	} else {
		    int offset = 0;

		    while (bytesToWrite > 0) {
		        // Only write what fits in the current file
	            long curLength = getFileSize(filePath);
		        int bytesToWriteThisTime = (int)Math.min(sizeLimit - curLength, bytesToWrite);

    	        // Create the new file if necessary and put any bytes in
		        // that fit.
	            if (bytesToWriteThisTime > 0) {
	        	    writeBytesRange(requestContext, bytes, filePath, append, sync, offset, bytesToWriteThisTime);
	        	    offset += bytesToWriteThisTime;
	        	    bytesToWrite -= bytesToWriteThisTime;
	            }

	           	// Rename the filled up log file and create a new one
			    rotateIfExceeds(filePath, sizeLimit);
			}
		}
	}
    
    public static void rotateLogFileBySize (String filePath, String maxLength) {
    	rotateIfExceeds(filePath, parseSize(maxLength));
    }
    
    public static void rotateIfExceeds (String filePath, long sizeLimit) {
    	if (sizeLimit <= 0)
    		return;
    		
		// Rename the filled up log file and create a new one
	    java.io.File originalFile = new java.io.File(filePath);
	    if (originalFile.length() >= sizeLimit)
	    	renameWithTimestamp(filePath);
    }
    
    public static void renameWithTimestamp (String filePath) {
		File originalFile, newFile;
		
		originalFile = new File(filePath);
		do {
			String timestamp = BACKUP_TIMESTAMP_FORMAT.format(new Date());
			
			String originalName = originalFile.getName();
			String fileExt = "";
			int extPos = originalName.indexOf(".");
			
			if (extPos > -1) {
				fileExt = originalName.substring(extPos + 1);
				originalName = originalName.substring(0, extPos);
			}

			String newName = originalName + "-" + timestamp;
			if (fileExt.length() > 0)
				newName += "." + fileExt;

			newFile = new File(originalFile.getParent(), newName);
		} while (newFile.exists());
		
		originalFile.renameTo(newFile);
    }
	
	public static long parseSize (String sizeExpression) {
		if (sizeExpression == null || sizeExpression.length() <= 0)
			return -1;
		
		String sizeLC = sizeExpression.toLowerCase();
		
		int multiplier = 1;
		String sizeStr = sizeLC;
		
		for (int i = 0; i < SIZE_SUFFIXES.length; i++) {
			if (sizeLC.endsWith(SIZE_SUFFIXES[i])) {
				sizeStr = sizeStr.substring(0, sizeStr.length() - SIZE_SUFFIXES[i].length());
				multiplier = SIZE_MULTIPLIERS[i];
				break;
			}
		}
		
		try {
			return Math.max(100L, multiplier * Long.parseLong(sizeStr));
		}
		catch (Exception ex) {
		}

		return -1;
	}

    public static String readTextFile(String fileName) throws FunctionException {
        try {
            FileReader fileReader = new FileReader(fileName);
            BufferedReader reader = new BufferedReader(fileReader);

            try {
                StringBuffer content = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line).append(System.getProperty("line.separator"));
                }
                return content.toString();
            }
            catch (Exception e) {
                throw new ExceptionWrapper(e.getMessage());
            }
            finally {
                reader.close();
            }
        }
        catch (Exception e) {
            throw new ExceptionWrapper(e.getMessage());
        }
    }

    public static void writeText(SchemaAccessor requestContext, String content, String fileName) throws FunctionException {
   		writeText(requestContext, content, fileName, true);
    }
    
    public static void writeText(SchemaAccessor requestContext, String content, String fileName, boolean append) throws FunctionException {
    	byte[] buffer;
    	buffer = getBytes(content, ASCII_CHARSET_NAME);

    	OutputStream outputStream = null;

    	try {
			RemoteFileAccess fileService = getFileService(requestContext);
			String mode = "fw";
			if (append)
				mode += "+";
    	    outputStream = fileService.openOutputStream(fileName, mode, !append);
    	    outputStream.write(buffer, 0, buffer.length);
    	}
    	catch (IOException e) {
    		throw new ExceptionWrapper(e);
    	}
    	finally {
    		try {
    	    	if (outputStream != null)
    	    	    outputStream.close();
    	    }
    	    catch (Exception e) {}
    	}
    }
    
    public static void appendLine(String content, String fileName) throws FunctionException {
        FileWriter fileWriter = null;
        BufferedWriter out = null;

        try {
            fileWriter = new FileWriter(fileName, true);
            out = new BufferedWriter(fileWriter);
            out.write(content);
            out.write(System.getProperty("line.separator"));
        }
        catch (Exception e) {
            throw new ExceptionWrapper(e.getMessage());
        }
        finally {
            try {
                if (out != null)
                    out.close();
            }
            catch (Throwable t) {
            }
        }
    }
    
    public static void createDirectories(String directory) throws FunctionException {
        boolean result = false;
        String errorMsg = "The specified directory \"" + directory + "\" could not be created.";
        result = (new File(directory)).mkdirs();
        if (!result)
            throw new ExceptionWrapper(errorMsg);
    }
    
    public static String resolveAgainst(String path, String subpath) {
        if (subpath == null)
        	return null;
        
        if (isNullOrEmpty(path))
        	return subpath;
        
        String result = subpath;
        
        File subpathFile = new File(subpath);
        
        if (path != null && !subpathFile.isAbsolute()) {
        	File file = new File(path);
        	if (file.isFile())
        		file = file.getParentFile();
        	
        	File output = new File(file, subpath);
        	try {
        		result = output.getCanonicalPath();
            }
        	catch (IOException e) {
           		result = output.getAbsolutePath();
        	}
        	
        	if (subpath.endsWith("\\") || subpath.endsWith("/"))
        	    result += File.separator;
        }

        return result;
    }
    
    public static long getFileSize(String filePath) {
    	return new File(filePath).length();
    }
    
    public static String getFileExtension(String filePath) {
    	String fileName = new File(filePath).getName();
    	
    	int dotPos = fileName.lastIndexOf('.');
    	
    	if (dotPos > 0)
    		return fileName.substring(dotPos);
    	else
    		return "";
    }
    
    public static boolean fileExists(String filePath) {
        try {
            return new File(filePath).exists();
        }
        catch (Exception e) {
        	return false;
        }
    }
    
    public static String getParentDirectory(String path) {
    	return new File(path).getParentFile().getAbsolutePath();
    }
    
    public static void deleteFileViaService(SchemaAccessor requestContext, String file) throws FunctionException, IOException {
		RemoteFileAccess fileService = getFileService(requestContext);
		File localFile = new File(file);
		if (!localFile.isDirectory())
		    fileService.deleteFile(file);
	}
	
	public static void ensureDirectory(String dir) {
		File file = new File(dir);

		if (!file.isDirectory()) {
			file.mkdirs();
		}
	}
	
	public static boolean renameFile(String file, String newFile) {
		return (new File(file)).renameTo(new File(newFile));
	}

	public static boolean moveFile(String source, String dest) {
		boolean result = false;
		File destFile = new File(dest);
	    
	    File sourceFile = new File(source);
	    
	    if (destFile.isDirectory())
	    	result = sourceFile.renameTo(new java.io.File(destFile, sourceFile.getName()));
	    else
	    	result = sourceFile.renameTo(destFile);
	    
	    if (!result) {
		    FileInputStream fis = null;
		    FileOutputStream fos = null;
		    
		    try {
		    	fis = new FileInputStream(sourceFile);
		    	fos = new FileOutputStream(destFile.isDirectory() ? new File(destFile, sourceFile.getName()) : destFile);
		    	
		    	byte[] buf = new byte[4096];
		    	int i = 0;
		    	while((i = fis.read(buf)) != -1) {
		    	    fos.write(buf, 0, i);
		    	}
		    	
		    	result = sourceFile.delete();
		    }
		    catch(Exception e) {
		    	result = false;
		    }
		    finally {
		    	if(fis != null) {
		    	    try {
		    	    	fis.close();
		    	    }
		    	    catch(IOException e) {}
	    	}
		    	
		    	if(fos != null) {
		    	    try {
		    	    	fos.close();
		    	    }
		    	    catch(IOException e) {}
		    	}
		    }
	    }
		
		return result;
	}
	
	public static void copyFile(String source, String dest, boolean overwrite) throws ExceptionWrapper {
	    File sourceFile = new File(source);
	    if (!sourceFile.exists())
	        throw new ExceptionWrapper("Source file is not exist.");
	    if (sourceFile.isDirectory())
	        throw new ExceptionWrapper("Source file is not a file.");
	    File destFile = new File(dest);
	    if (destFile.isDirectory())
	    	destFile = new File(resolveAgainst(dest, sourceFile.getName()));
	    if (!overwrite) {
	    	if (destFile.exists())
	    		throw new ExceptionWrapper("Dest file is exist and overwrite is set to false");
	    }
	    FileInputStream fis = null;
	    FileOutputStream fos = null;
	    try {
	        fis = new FileInputStream(sourceFile);
	        fos = new FileOutputStream(destFile);
	        byte[] buf = new byte[4096];
	        int i = 0;
	        while ((i = fis.read(buf)) != -1) {
	        	fos.write(buf, 0, i);
	        }
	    }
	    catch (IOException e) {
	        throw new ExceptionWrapper("Copy file error: " + getErrorMessage(e));
	    }
	    finally {
	        if (fis != null) {
	            try {
	            	fis.close();
	            }
	            catch (IOException e) {}
	        }
	        if (fos != null) {
	        	try {
	        		fos.close();
	        	}
	        	catch (IOException e) {}
	        }
	    }
	}
	
	public static String findAvailableName(SchemaAccessor requestContext, String name, String path) throws IOException, FunctionException {
		String namePart = getNameWithoutExtension(requestContext, name);
		String extPart = getFileExtension(name);
		String test = namePart + extPart;
		
		int i = 0;
		String result = resolveAgainst(path, test);
		
		while (fileExists(result)) {
			test = namePart + ++i + extPart;
			result = resolveAgainst(path, test);
		}
		
		return result;
	}
	
	public static String getNameWithoutExtension(SchemaAccessor requestContext, String name) throws IOException, FunctionException {
		name = resolvePath(requestContext, name);
		int dotPos = name.lastIndexOf('.');
		if (dotPos > 0)
			return name.substring(0, dotPos);
		else
			return name;
	}
	
	public static String[] listFilesMatching(String directory, String pattern) throws IOException {
		FileNameFilter filter = new FileNameFilter(pattern);
		File[] files = new File(directory).listFiles(filter);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++)
		    names[i] = files[i].getCanonicalPath();
		return names;
	}

	
	public static String[] listDirectoriesMatching(String directory, String pattern) throws IOException {
		FileNameFilter filter = new FileNameFilter(pattern, FileNameFilter.DIRECTORIES_ONLY);
		File[] files = new File(directory).listFiles(filter);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++)
		    names[i] = files[i].getCanonicalPath();
		return names;
	}
	
	public static Vector sortByNumericKeys(Vector target, Vector sortBy) throws ExceptionWrapper {
		if (target == null)
			throw new ExceptionWrapper("The target list can not be null.");
		else if (sortBy == null)
			throw new ExceptionWrapper("The sortby list can not be null.");
		else if (target.size() != sortBy.size())
		    throw new ExceptionWrapper("The target list and sortby list must have the same length.");

		// Output sorted list
		Vector output = new Vector();
		// Keys used for the sorting
		Vector sortedNumbers = new Vector();
		
		for (int i = 0; i < sortBy.size(); i++) {
			Object keyObj = sortBy.get(i);
			Number key = null;
			
		 	// Only numeric keys are supported.
			if (keyObj instanceof Number)
				key = (Number)keyObj;
			else
				throw new ExceptionWrapper("Non-numeric value can not be used to sort the list.");
			
			// Find the position in the key list
			int pos = 0;
			for (; pos < sortedNumbers.size(); pos++) {
				if (((Number)sortedNumbers.get(pos)).doubleValue() >= key.doubleValue())
					break;
			}
			
			if (pos >= sortedNumbers.size()) {
				// Add to the end
				output.add(target.get(i));
				sortedNumbers.add(key);
			}
			else {
				// Insert at the pos
				output.insertElementAt(target.get(i), pos);
				sortedNumbers.insertElementAt(key, pos);
			}
		}
		
		return output;
	}
    
	public static void deleteQuietly(String filePath) {
		new File(filePath).delete();
	}

	public static boolean deleteRecursively(String filePath) {
		File curFile = new File(filePath);
		
		if (curFile.isDirectory()) {
			File[] files = curFile.listFiles();
			
		    // Delete all subfiles
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					deleteRecursively(files[i].getPath());
				else
				    files[i].delete();
			}
		}
		return curFile.delete();
	}
	
	public static boolean isDirectory(String filePath) {
		return new File(filePath).isDirectory();
	}
	
	public static String toAbsolutePath(String filePath) {
		if (filePath != null && filePath.length() > 0) {
			
			try {
				return new File(filePath).getAbsolutePath();
			}
			catch (Exception e) {
			}
		}
		return filePath;
	}
	
	public static String getRootPath(String filePath) {
		File curFile = new File(filePath);
		
		if (curFile.getParentFile() != null) {
			while (curFile.getParentFile() != null)
			curFile = curFile.getParentFile();
			
			return curFile.getPath();
		}
		else
			return "";
	}
	
	public static boolean isAbsolutePath(String filePath) {
		return new File(filePath).isAbsolute();
	}
	
	public static boolean isNumber(String String) {
		try {
			Double.parseDouble(String);
			return true;
		}
		catch (Exception e) {
			return false;
		} 
	}
	
	public static boolean isAsciiLetter(char ch) {
		try {
			if (((ch >= 'A') && (ch <= 'Z')) ||
			    ((ch >= 'a') && (ch <= 'z')))
			    return true;
			else
			    return false;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	public static int getIntProperty(SchemaAccessor requestContext, String string, String configFile) throws FunctionException {
    	String boolAttr = null;
        int value = 0;

        try {
        	boolAttr = requestContext.getConfig(string);
            boolAttr = boolAttr.trim();
            value = parseInt(boolAttr);
        }
        catch (Exception ex) {
        	throw new ExceptionWrapper("You must provide an integer value for " + string);
        }
        
        return value;
    }
	
	public static int getIndexedIntProperty(SchemaAccessor requestContext, String string, int index, String configFile) throws FunctionException {
		String boolAttr = null;
        int value = 0;

        try {
        	boolAttr = requestContext.getIndexedConfig(string, index);
            boolAttr = boolAttr.trim();
            value = parseInt(boolAttr);
        }
        catch (Exception ex) {
        	throw new ExceptionWrapper("You must provide an integer value for " + string + "#" + index);
        }
        
        return value;
	}

	public static int parseInt(String numberStr) throws FunctionException {
		try {
			return Integer.parseInt(numberStr);
		}
		catch (Exception ex) {
			throw new ExceptionWrapper("The value " + numberStr + " is not a valid integer.");
		}
	}

	public static double parseDouble(String textValue, double defaultValue) throws FunctionException {
		return parseDouble(textValue, defaultValue, Locale.US);
	}

	public static double parseDouble(String textValue, double defaultValue, Locale localizer) throws FunctionException {
		if (isNullOrEmpty(textValue))
		    return defaultValue;
		
		try {
			return NumberFormat.getInstance(localizer).parse(textValue).doubleValue();
		}
		catch (Throwable t) {
			throw new ExceptionWrapper("Error parsing double value [" + textValue + "].");
		}
	}

	public static BigDecimal parseBigDecimal(String textValue, BigDecimal defaultValue) throws FunctionException {
		if (isNullOrEmpty(textValue))
		    return defaultValue;
		
		try {
			return new BigDecimal(textValue);
		}
		catch (Throwable t) {
			throw new ExceptionWrapper("Error parsing BigDecimal value [" + textValue + "].");
		}
	}
	
	public static float parseFloat(String textValue, float defaultValue) throws FunctionException {
		if (isNullOrEmpty(textValue))
		    return defaultValue;
		
		try {
			return NumberFormat.getInstance().parse(textValue).floatValue();
		}
		catch (Throwable t) {
			throw new ExceptionWrapper("Error parsing float value [" + textValue + "].");
		}
	}
	
	public static short parseShort(String textValue, short defaultValue) throws FunctionException {
		if (isNullOrEmpty(textValue))
		    return defaultValue;
		
		try {
			return NumberFormat.getInstance().parse(textValue).shortValue();
		}
		catch (Throwable t) {
			throw new ExceptionWrapper("Error parsing short value [" + textValue + "].");
		}
	}
	
	public static byte parseByte(String textValue, byte defaultValue) throws FunctionException {
		if (isNullOrEmpty(textValue))
		    return defaultValue;
		
		try {
			return NumberFormat.getInstance().parse(textValue).byteValue();
		}
		catch (Throwable t) {
			throw new ExceptionWrapper("Error parsing short value [" + textValue + "].");
		}
	}
	
	public static int parseInt(String textValue, int defaultValue) throws FunctionException {
		if (isNullOrEmpty(textValue))
		    return defaultValue;
		
		try {
			return NumberFormat.getInstance().parse(textValue).intValue();
		}
		catch (Throwable t) {
			throw new ExceptionWrapper("Error parsing int value [" + textValue + "].");
		}
	}
	
	public static long parseLong (String textValue, long defaultValue) throws FunctionException {
		if (isNullOrEmpty(textValue))
		    return defaultValue;
		
		try {
			return NumberFormat.getInstance().parse(textValue).longValue();
		}
		catch (Throwable t) {
			throw new ExceptionWrapper("Error parsing long value [" + textValue + "].");
		}
	}
	
	public static boolean parseBoolean(String textValue, boolean defaultValue) throws FunctionException {
		if (isNullOrEmpty(textValue))
		    return defaultValue;
		
		textValue = textValue.trim().toLowerCase();

		if (textValue.equals("1") || textValue.equals("y") || textValue.equals("yes") || textValue.equals("true"))
		    return true;
		else if (textValue.equals("0") || textValue.equals("n") || textValue.equals("no") || textValue.equals("false"))
		    return false;
		else
		    throw new ExceptionWrapper("Error parsing boolean value [" + textValue + "].");
	}
	
	/**
	 * Like parseBoolean, but a value that is neither true nor false gives defaultValue instead of
	 * an error.
	 */
	public static boolean toBoolean(String textValue, boolean defaultValue) {
		try {
			return parseBoolean(textValue, defaultValue);
		}
		catch (FunctionException e) {
			return defaultValue;
		}
	}
	
	/**
	 * The value as a double, or defaultValue when it is not a number.
	 */
	public static double toDouble(String textValue, double defaultValue) {
		try {
			return Double.parseDouble(textValue.trim());
		}
		catch (RuntimeException e) {
			return defaultValue;
		}
	}
	
	public static Date parseDate (String s, Date defaultValue) throws FunctionException {
		return parseDate(s, defaultValue, null);
	}
	
	public static Date parseDate (String s, Date defaultValue, String pattern) throws FunctionException {
		return parseDate(s, defaultValue, pattern, false);
	}
	
	public static Date parseDate (String s, Date defaultValue, String pattern, boolean useUTC) throws FunctionException {
		if (isNullOrEmpty(s))
		    return defaultValue;
		
		try {
			if (isNullOrEmpty(pattern))
			    return parseDateFlexible(s, useUTC);
			else
			    return parseDate(s, pattern, useUTC);
		}
		catch (Throwable t) {
			throw new ExceptionWrapper("Error parsing Date value [" + s + "].");
		}
	}

	public static DateFormatter parseDateValue (String s, DateFormatter defaultValue) throws FunctionException {
		return parseDateValue(s, defaultValue, null);
	}
	
	public static DateFormatter parseDateValue (String s, DateFormatter defaultValue, String pattern) throws FunctionException {
		return parseDateValue(s, defaultValue, pattern, false);
	}
	
	public static DateFormatter parseDateValue (String s, DateFormatter defaultValue, String pattern, boolean useUTC) throws FunctionException {
		if (isNullOrEmpty(s))
		    return defaultValue;
		else
		    return DateFormatter.parseWithPatternUtc(s, pattern, useUTC);
	}
	
	public static String defaultIfEmpty(String s, String defaultValue) {
		if (isNullOrEmpty(s))
		    return defaultValue;
		else
		    return s;
	}
	
	public static String toText(Object o) {
		return objectToString(o);
	}

	public static String objectToString(Object o) {
		if (o == null)
		    return "";
		else if ((o instanceof java.util.Date) || (o instanceof java.sql.Timestamp)) {
		    SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIME_PATTERN);

			return formatter.format(o);
		}
		else
		    return o.toString();
	}
	
	public static boolean equalsIgnoreCase(String s1, String s2) {
		return s1.equalsIgnoreCase(s2);
	}
		
	public static String booleanToString(boolean boolValue) {
        return (boolValue) ? "True" : "False";
    }
	
	public static String intToString(int intValue) {
		if (intValue == 0)
		    intValue = 0;

		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		return nf.format(intValue);
	}
	
	public static String longToString(long longValue) {
		if (longValue == 0L)
		    longValue = 0L;

		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		return nf.format(longValue);
	}
	
	public static String doubleToString(double doubleValue) {
		if (doubleValue == 0) // Replaces -0.0 with 0.0
		    doubleValue = 0.0D; 

		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(100);
		nf.setGroupingUsed(false);
		return nf.format(doubleValue);
	}

	public static String identity(String value) {
		return value;
	}

	public static String capitalize(String s) {
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

    public static boolean isNullOrEmpty(String s) {
        return ((s == null) || (s.length() <= 0));
    }
    
    public static String urlEncode(String source) {
		try {
			return URLEncoder.encode(source, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return source;
		}
	}
    
    public static String urlDecode(String source) throws FunctionException {
    	try {
			return URLDecoder.decode(source, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ExceptionWrapper(e);
		}
    }
	
	public static String urlEncodeUpperCase(String input, boolean convertToUpper) throws FunctionException {
		String codedString = urlEncode(input);

		if (!isNullOrEmpty(codedString) && convertToUpper) {
    		char[] codedChars = codedString.toCharArray();
    		
    		for (int i = 0; i < codedChars.length - 2; i++) {
    			if (codedChars[i] == '%') {
    				codedChars[i+1] = Character.toUpperCase(codedChars[i+1]);
    				codedChars[i+2] = Character.toUpperCase(codedChars[i+2]);
    			}
    		}

    		return new String(codedChars);
        }
		else
		    return codedString;
	}
	
	public static String toIdentifier(String s) {
		return toIdentifier(s, false);
	}
	
	public static String toIdentifier(String s, boolean lowerCase) {
		char[] sOut =  new char[s.length()];
		int j = 0;
		boolean firstPart = true;
		boolean udScopeSeen = false;
		char lastChar='.'; // Something that is not _
		for (int i = 0; i < s.length(); i++) {
		    char ch = s.charAt(i);
		    if (((ch >= 'a') && (ch <= 'z'))
		    		|| ((ch >= '0') && (ch <= '9'))
		    		|| (ch == '-')
		    		|| (ch == '_')
		    		|| (ch == ':')) {
		        
		    	// Only the first colon is kept, unless it is the last character.
		        if (ch == ':') {
		            if (!firstPart || i >= s.length()-1) {
		                if (lastChar != '_') {
			                sOut[j++] = '_';
			                lastChar = '_';
			                udScopeSeen = false;
		                }
		            } else {
		            	lastChar = ch;
		                sOut[j++] = ch;
		                firstPart = false;
		            }
		        } else if (ch == '_') {
		            if ((lastChar != '_') || udScopeSeen) {
		                sOut[j++] = ch;
		            }
		            udScopeSeen = true;
		            lastChar = '_';
		        } else {
		            lastChar = ch;
		            sOut[j++] = ch;
		        }
		    } else if ((ch >= 'A') && (ch <= 'Z')) {
		        lastChar = ch;
		    	if (lowerCase)
		            sOut[j++] = (char)('a' + (ch-'A'));
		        else
		            sOut[j++] = ch;
		    } else {
		        if (lastChar != '_') {
		            sOut[j++] = '_';
		            lastChar = '_';
		            udScopeSeen = false;
		        }
		    }
		}

		return new String(sOut, 0, j);
	}
	
	public static String toIdentifier2(String s) {
		StringBuffer out =  new StringBuffer();
		char lastChar='.'; // Something that is not _.

		for (int i = 0; i < s.length(); i++) {
		    char ch = s.charAt(i);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || (ch == '_')) {
		        if (lastChar == '_') {
		    		if (ch != '_')
		    		    out.append(ch);
		        }
		        else {
		        	out.append(ch);
		        }
        		lastChar = ch;
			}
			else if (lastChar != '_') {
			    out.append('_');
			    lastChar = '_';    	
			}
		}

		return out.toString();
	}
	
	public static String replaceBracketsWithUnderscore(String s) {
		StringBuffer out =  new StringBuffer();
		char lastChar='.'; // Something that is not _.

		for (int i = 0; i < s.length(); i++) {
		    char ch = s.charAt(i);
			if (ch == '[' || ch == ']' || ch == '\'') {
				if (lastChar != '_') {
					out.append('_');
					lastChar = '_';    	
				}
			}
			else {
			    out.append(ch);
			    lastChar = ch;
			}
		}

		return out.toString();
	}
	
	public static String removeDots(String s) {
		StringBuffer out =  new StringBuffer();

		for (int i = 0; i < s.length(); i++) {
		    char ch = s.charAt(i);
			if (ch != '.') {
				out.append(ch);
			}
		}

		return out.toString();
	}
	
	public static String trimOrEmpty(String s) {
		if (s == null)
		    return "";
		else
		    return s.trim();
	}
	
	public static String encodeXmlEntities(String s) {
		if (XML_ENTITIES == null) {
			XML_ENTITIES = new Hashtable();
			XML_ENTITIES.put("39", "&apos;");
			XML_ENTITIES.put("34", "&quot;");
			XML_ENTITIES.put("38", "&amp;");
			XML_ENTITIES.put("60", "&lt;");
			XML_ENTITIES.put("62", "&gt;");
		}

		StringBuffer buffer = new StringBuffer();
		  
		for (int i=0; i < s.length(); i++) {
		    char currChar = s.charAt(i);

		    if (XML_ENTITIES.containsKey("" + (int)currChar))
		        buffer.append((String)XML_ENTITIES.get("" + (int)currChar));
		    else
		        buffer.append(currChar);
		}

		return buffer.toString();
	}
	
	public static String decodeXmlEntities(String s) {
		if (s.indexOf('&') == -1)
		    return s;
		
		StringBuffer buffer = new StringBuffer();

		for (int i=0; i < s.length(); i++) {
		    char currChar = s.charAt(i);

		    if (currChar != '&') {
		        buffer.append(s.charAt(i));
		    }
		    else {
		        if (s.length() >= (i + 4) && s.substring(i, i + 4).equals("&lt;")) {
		            buffer.append('<');
		            i = i + 3;
		        }
		        else if (s.length() >= (i + 4) && s.substring(i, i + 4).equals("&gt;")) {
		            buffer.append('>');
		            i = i + 3;
		        }
		        else if (s.length() >= (i + 5) && s.substring(i, i + 5).equals("&amp;")) {
		            buffer.append('&');
		            i = i + 4;
		        }
			    else if (s.length() >= (i + 6) && s.substring(i, i + 6).equals("&apos;")) {
			        buffer.append('\'');
			        i = i + 5;
			    }
			    else if (s.length() >= (i + 6) && s.substring(i, i + 6).equals("&quot;")) {
			        buffer.append('"');
			        i = i + 5;
			    }
			    else if (s.length() >= (i + 3) && s.substring(i, i + 3).toLowerCase().equals("&#x")) {
		        	if (i + 3 < s.length()) {
		        		int end = s.indexOf(';', i + 3);
		        	    if (end != -1) {
		                    String temp = s.substring(i + 3, end);
		                    if (temp.length() != 0) {
		                    	buffer.append((char)parseHexLong(temp));
		                 	    i = end;
		                    }
		        	    }
		        	}
		        }
		        else if ((s.length() >= i + 2) && (s.charAt(i + 1) == '#')) {
		        	if (i + 2 < s.length()) {
		        		int end = s.indexOf(';', i + 2);

		        	    if (end != -1) {

		        			try {
		                 	    String temp = s.substring(i + 2, end);
		                 	    if (temp.length() == 0)
		                 	        continue;

		                 	    buffer.append((char)Integer.parseInt(temp));
		        			}
		        			catch (Exception e) {}

		                    i = end;
		        	    }
		        	}

		        }
		        else {
		            buffer.append('&');
		        }
		    }
		  }

		return buffer.toString();
	}
	
	public static String quoteJson(String s) {
		return toJsonString(s, true);
	}

	public static String toJsonString(String s, boolean quote) {
		if (isNullOrEmpty(s))
			return quote ? "\"\"" : "";

		char lastChar = '\u0000';
		char ch = '\u0000';
		StringBuffer buffer = new StringBuffer();

		if (quote) {
			buffer.append('"');
		}
		for (int i=0; i < s.length(); i++) {
			lastChar = ch;
			ch = s.charAt(i);
		        
			switch(ch) {
				case '\\':
				case '"':
					buffer.append('\\').append(ch);
					break;
				case '/':
					if (lastChar == '<') {
							buffer.append('\\');
					}
					buffer.append(ch);
		 	    	break;
				case '\t':
					buffer.append("\\t");
					break;
				case '\f':
					buffer.append("\\f");
					break;
				case '\r':
					buffer.append("\\r");
					break;
				case '\n':
					buffer.append("\\n");
					break;
				case '\b':
					buffer.append("\\b");
					break;
				default :
		            if (ch < ' ' || (ch >= 0x0080 && ch < 0x00A0) || (ch >= 0x2000 && ch < 0x2100)) {
		                String hex = "000" + longToHex((long)ch, 4, false);
		                buffer.append("\\u" + hex.substring(hex.length() - 4));
		 	    	}
		            else {
		            	buffer.append(ch);
		            }
			}
		}
		if (quote) {
			buffer.append('"');
		}
		return buffer.toString();
	}
	
	public static String unescapeJson(String jsonText) {
		if (jsonText == null)
			return "";
		
		char[] output = new char[jsonText.length()]; 
		int pos = 0;
		
		for (int i = 0; i < jsonText.length(); i++) {
			char ch = jsonText.charAt(i);
			
			if (ch == '\\' && i < jsonText.length() - 1) {
				char next = jsonText.charAt(i + 1);
				
				switch (next) {
				case '"':
			 	    output[pos++] = '"';
			 	    i++;
			 	    continue;
				case '\\':
			 	    output[pos++] = '\\';
			 	    i++;
			 	    continue;
				case '/':
			 	    output[pos++] = '/';
			 	    i++;
			 	    continue;
				case 'b':
			 	    output[pos++] = '\b';
			 	    i++;
			 	    continue;
				case 'f':
			 	    output[pos++] = '\f';
			 	    i++;
			 	    continue;
				case 'n':
			 	    output[pos++] = '\n';
			 	    i++;
			 	    continue;
				case 'r':
			 	    output[pos++] = '\r';
			 	    i++;
			 	    continue;
				case 't':
			 	    output[pos++] = '\t';
			 	    i++;
			 	    continue;
				default:
					if (next == 'u' && i < jsonText.length() - 5) {
						char hex1 = jsonText.charAt(i + 2);
						char hex2 = jsonText.charAt(i + 3);
						char hex3 = jsonText.charAt(i + 4);
						char hex4 = jsonText.charAt(i + 5);
						
						if (isHexDigit(hex1) && isHexDigit(hex2) && isHexDigit(hex3) && isHexDigit(hex4)) {
					 	    output[pos++] = (char)((hexValue(hex1) << 12) + 
					 	                           (hexValue(hex2) << 8) +
					 	                           (hexValue(hex3) << 4) +
					 	                           hexValue(hex4));
					 	    
					 	    i += 5;
					 	    continue;
						}
					}
					break;
				}
			}

			// Copy the original character.
			output[pos++] = ch;
		}
		
		return new String(output, 0, pos);
	}
	
	private static boolean isHexDigit(char hex) {
		return ((hex >= '0' && hex <= '9') ||
			    (hex >= 'A' && hex <= 'F') ||
			    (hex >= 'a' && hex <= 'f'));
	}
	
	private static int hexValue(char hex) {
		int value = hex - '0';
		if (hex >= 'a' && hex <= 'f')
			value -= 0x20;

		if (value > 9)
			value -= 7;
	
		return value;
	}
	
	public static String replaceFirstIgnoreCase(String text, String replaceWhat, String replaceWith) {
        if (isNullOrEmpty(text) && isNullOrEmpty(replaceWhat)) return text;

        if (replaceWith == null) replaceWith = "";

        int index = text.toLowerCase().indexOf(replaceWhat.toLowerCase());
        if (index != -1) {
            String textLeft = text.substring(0, index);
            String textRight = text.substring(index + replaceWhat.length());
            text = textLeft + replaceWith + textRight;
        }

        return text;
    }
	
	public static String replaceAllRegex(String s, String pattern, String replacement) {
		if (s != null && s.length() > 0) {
			return s.replaceAll(pattern, replacement);
		}

		return s;
	}
	
	public static String[] splitByString(String s, String delimiter) {
		return splitByString(s, false, delimiter);
	}
	
	public static String[] splitByComma(String s, boolean removeEmptyEntries) {
		return splitByChar(s, removeEmptyEntries, ',');
	}
	
	public static String[] splitByString(String s, boolean removeEmptyEntries, String delimiter) {
		if (s == null)
			return null;
		
		String[] splitResult = trimOrEmpty(s).split(quoteRegex(delimiter), -1); // A negative limit keeps trailing empty entries
		
		Vector list = new Vector();
		
		// Drop empty entries if requested
		for (int i = 0; i < splitResult.length; i++) {
			if (!removeEmptyEntries || (removeEmptyEntries && !isNullOrEmpty(splitResult[i])))
				list.add(splitResult[i]);
		}
		
		if (list.size() == 0)
			return new String[0];
		
		String[] output = new String[list.size()];
		
		list.toArray(output);
		
		for (int i = 0; i < output.length; i++)
			output[i] = trimOrEmpty(output[i]);
		
		return output;
	}
	
	public static String[] splitByChar(String s, char delimiter) {
		return splitByChar(s, false, delimiter);
	}
	
	public static String[] splitByChar(String s, boolean removeEmptyEntries, char delimiter) {
		if (s == null)
			return null;
		
		String[] splitResult = trimOrEmpty(s).split(quoteRegex("" + delimiter), -1); // A negative limit keeps trailing empty entries
		
		Vector list = new Vector();
		
		// Drop empty entries if requested
		for (int i = 0; i < splitResult.length; i++) {
			if (!removeEmptyEntries || (removeEmptyEntries && !isNullOrEmpty(splitResult[i])))
				list.add(splitResult[i]);
		}
		
		if (list.size() == 0)
			return new String[0];
		
		String[] output = new String[list.size()];
		
		list.toArray(output);
		
		for (int i = 0; i < output.length; i++)
			output[i] = trimOrEmpty(output[i]);
		
		return output;
	}
	
	public static String join (String delimiter, String[] items) {
		return join(delimiter, items, 0, (items != null) ? items.length : 0);
	}
	
    public static String join (String delimiter, String[] items, int startIndex, int maxCount) {
    	if (items == null)
    		return "";
    	
    	maxCount = Math.min(maxCount, items.length - startIndex);

    	StringBuffer buffer = new StringBuffer();
    	
    	for (int i = startIndex; i < startIndex + maxCount; i++) {
    		buffer.append(items[i]);
    		if (i < startIndex + maxCount - 1)
                buffer.append(delimiter);
    	}
    	
    	return buffer.toString();
	}

	public static String bytesToString(byte[] srcByte) {
		return bytesToString(srcByte, 0, srcByte.length);
	}
	
	public static String bytesToString(byte[] srcByte, int offset, int length) {
		return new String(srcByte, offset, length);
	}
	
    public static void parseNameValuePairs(String topicString, Vector keys, Vector values) throws ExceptionWrapper {
    	if (keys == null || values == null)
    		throw new ExceptionWrapper("The names or values cannot be null.");
    	else {
    		keys.clear();
    		values.clear();
    	}
    	
        if (topicString != null && topicString.length() > 0) {
    	    String[] pairs = topicString.split(";");
    	    for (int i = 0; i < pairs.length; i++) {
    	    	String[] nameValuePair = pairs[i].split("=");
    	    	if (nameValuePair.length == 2 && !isNullOrEmpty(nameValuePair[0]) && !isNullOrEmpty(nameValuePair[1])) {
    	    		keys.add(nameValuePair[0]);
    	    		values.add(nameValuePair[1]);
    	    	}
    	    }
    	}
    }

	public static byte[] longToBytes(long value, int length) {
		byte[] array = new byte[length];
		writeLongBigEndian(value, array, 0, length);
		return array;
	}
	
	public static void writeLongBigEndian(long value, byte[] array, int offset, int length) {
		for (int i = offset + length - 1; i >= offset; i--) {
			array[i] = (byte)(value & 0xFF);
			value >>= 8;
		}
	}
	
	public static String longToHex(long value, int length, boolean upper) {
		byte[] hexBytes = bytesToHex(longToBytes(value, length), upper);
		return bytesToString(hexBytes);
	}
	
	public static byte[] bytesToHex(byte[] binBytes, boolean uppercase) {
		return bytesToHex(binBytes, 0, binBytes.length, uppercase);
	}

    public static byte[] bytesToHex(byte[] binBytes, int offset, int length, boolean uppercase) {
        if (offset + length > binBytes.length)
            length = binBytes.length - offset;

        byte[] hexBytes = new byte[length * 2];
        encodeHex(binBytes, offset, hexBytes, 0, length, uppercase);
        return hexBytes;
    }

	public static int encodeHex(byte[] binBytes, int binBytesOffset, byte[] hexBytes, int hexBytesOffset, int length, boolean uppercase) {
		if (binBytesOffset + length > binBytes.length)
		    length = binBytes.length - binBytesOffset;
		if (hexBytesOffset + length * 2 > hexBytes.length)
		    length = (hexBytes.length - hexBytesOffset) / 2;

		char[] digits = (uppercase) ? UPPER_HEX_DIGITS : LOWER_HEX_DIGITS;

        byte val;
        for (int binOffset = binBytesOffset, end = binBytesOffset + length; binOffset < end; binOffset++) {
            val = binBytes[binOffset];
            hexBytes[hexBytesOffset++] = (byte)digits[(val >> 4) & 0x0f];
            hexBytes[hexBytesOffset++] = (byte)digits[val & 0x0f];
        }

        return length * 2;
    }
	
	public static byte[] hexToBytes(byte[] hexBytes) throws ExceptionWrapper {
    	return hexToBytes(hexBytes, 0, hexBytes.length);
    }
    
    public static byte[] hexToBytes(byte[] hexBytes, int offset, int length) throws ExceptionWrapper {
    	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    	
    	// Write data to outputStream
        ByteArrayInputStream inputStream = new ByteArrayInputStream(hexBytes, offset, length);
    	try {
    		decodeHexStream(inputStream, outputStream);
        	return outputStream.toByteArray();
    	}
    	finally {
    		try {
    			outputStream.close();
	    	}
	    	catch (IOException ignored) {}
    	}
    }

	private static void decodeHexStream(InputStream inputStream, OutputStream outputStream) throws ExceptionWrapper {
        try {
            byte[] buffer = new byte[4096];
            byte[] buffer2 = new byte[buffer.length / 2];
            int numberOfBytes;

            while ((numberOfBytes = inputStream.read(buffer)) > 0) {
                if (numberOfBytes % 2 != 0)
                    throw new ExceptionWrapper("Invalid HEX-encoded data.");

                outputStream.write(buffer2, 0, decodeHexChunk(buffer, 0, buffer2, 0, numberOfBytes));
            }
        }
        catch (Exception ex) {
        	throw new ExceptionWrapper(ex);
        }
    }

	private static int decodeHexChunk(byte[] hexBytes, int hexBytesOffset, byte[] binBytes, int binBytesOffset, int length) {
        int i, j, hexOffset, binOffset;

        i = j = 0;
        hexOffset = hexBytesOffset;
        binOffset = binBytesOffset;

        while (i < length) {
            binBytes[binOffset + j] = (byte)((hexBytes[hexOffset + i] - ((hexBytes[hexOffset + i] > 96)  ? 87 : (hexBytes[hexOffset + i] > 64)  ? 55 : 48)) << 4 & 0xf0);
            binBytes[binOffset + j] |= (byte)((hexBytes[hexOffset + i + 1] - ((hexBytes[hexOffset + i + 1] > 96)  ? 87 : (hexBytes[hexOffset + i + 1] > 64)  ? 55 : 48)) & 0x0f);

            i = i + 2;
            j++;
        }

	    return j;
    }

	public static byte hexByteAt(byte[] hexBytes, int offset) {
		byte[] binBytes = new byte[1];
		decodeHexChunk(hexBytes, offset, binBytes, 0, 2);
		return binBytes[0];
	}
	
	public static long parseHexLong(String hexCode) {
        return Long.parseLong(hexCode, 16);
    }
	
	public static String escapeHtml(String source) {
        return escapeHtml(source, false);
    }

    public static String escapeHtml(String source, boolean preserveWhiteSpace) {
        boolean lastWasBlankChar = false;
        int len = source.length();
        char c;
        StringBuffer buffer = new StringBuffer(len);
        
        for (int i = 0; i < len; i++) {
            c = source.charAt(i);

            if (c == ' ' && preserveWhiteSpace) {
                if (lastWasBlankChar) {
                    lastWasBlankChar = false;
                    buffer.append("&nbsp;");
                }
                else {
                    lastWasBlankChar = true;
                    buffer.append(' ');
                }
            }
            else {
                lastWasBlankChar = false;
                //
                // HTML Special Chars
                if (c == '"')
                    buffer.append("&quot;");
                else if (c == '&')
                    buffer.append("&amp;");
                else if (c == '<')
                    buffer.append("&lt;");
                else if (c == '>')
                    buffer.append("&gt;");
                else {
                    int ci = 0xffff & c;
                    if (ci < 160 )
                        // Below 160 the character is written as it is
                        buffer.append(c);
                    else {
                        // Others become numeric character references
                        buffer.append("&#");
                        buffer.append(intToString(ci));
                        buffer.append(';');
                    }
                }
            }
        }
        return buffer.toString();
    }

	public static String unescapeHtml(String s) {
	   if (s.indexOf('&') == -1) {
		   return s;
	   }
	   
	   StringBuffer out = new StringBuffer();
	   StringBuffer code = new StringBuffer();
	   boolean inCode = false;
	   
	   for (int i=0; i < s.length(); i++) {
		   char ch = s.charAt(i);
		   
		   if (inCode) {
			   if (ch == ';') {
				   inCode = false;
				   
				   // Code is ready
				   String codeStr = code.toString();
				   
				   if (codeStr.startsWith("#")) {
					   String numStr = codeStr.substring(1);
					   char chFromCode = (numStr.startsWith("x") || numStr.startsWith("X")) ? (char)parseHexLong(numStr.substring(1)) : (char)Integer.parseInt(numStr);
					   out.append(chFromCode);
				   }
				   else if (codeStr.equalsIgnoreCase("lt")) {
					   out.append('<');
				   }
				   else if (codeStr.equalsIgnoreCase("gt")) {
					   out.append('>');
				   }
				   else if (codeStr.equalsIgnoreCase("apos")) {
					   out.append('\'');
				   }
				   else if (codeStr.equalsIgnoreCase("quot")) {
					   out.append('"');
				   }
				   else if (codeStr.equalsIgnoreCase("amp")) {
					   out.append('&');
				   }
				   else if (codeStr.equalsIgnoreCase("gt")) {
					   out.append('>');
				   }
				   
				   code.setLength(0);
			   } else {
				   code.append(ch);
			   }
		   } else {
			   if (ch == '&') {
				   inCode = true;
			   } else {
				   out.append(ch);
			   }
		   }
	   }
	   
	   if (code.length() > 0) {
		   out.append(code.toString());
	   }
	   
	   return out.toString();
   }
	
	public static String encodeBase64UrlSafe(String input) throws ExceptionWrapper {
    	return encodeBase64UrlSafe(getBytes(input, UTF8_CHARSET_NAME));
    }
	
    public static String encodeBase64UrlSafe(byte[] inBytes) throws ExceptionWrapper {
    	if (inBytes == null || inBytes.length <= 0)
    	    return EMPTY_STRING;
    	else
    	    return bytesToUtf8String(encodeBase64(inBytes, true));
    }
	
	public static String encodeBase64(String input) throws ExceptionWrapper {
    	return encodeBase64(getBytes(input, UTF8_CHARSET_NAME));
    }
	
	public static String encodeBase64(byte[] inBytes) throws ExceptionWrapper {
    	if (inBytes == null || inBytes.length <= 0)
    	    return EMPTY_STRING;
    	else
    	    return bytesToUtf8String(encodeBase64ToBytes(inBytes));
    }
	
	public static byte[] encodeBase64ToBytes(byte[] inBytes) throws ExceptionWrapper {
		return encodeBase64(inBytes, false);
    }
    
    public static byte[] encodeBase64(byte[] inBytes, boolean isUrlSafe) throws ExceptionWrapper {
    	byte[] outBytes;
    	int outBytesSize = (inBytes.length / 3 + 1) * 4;
    	ByteArrayBuilder outputStream = new ByteArrayBuilder(outBytesSize);
    	
    	// Create encodings table
    	char[] encodeTable = new char[64]; 
    	int i = 0;
    	
    	encodeTable[i++] = 'A';
    	encodeTable[i++] = 'B';
    	encodeTable[i++] = 'C';
    	encodeTable[i++] = 'D'; 
    	encodeTable[i++] = 'E'; 
    	encodeTable[i++] = 'F';
    	encodeTable[i++] = 'G'; 
    	encodeTable[i++] = 'H'; 
    	encodeTable[i++] = 'I';
    	encodeTable[i++] = 'J'; 
    	encodeTable[i++] = 'K'; 
    	encodeTable[i++] = 'L';
    	encodeTable[i++] = 'M'; 
    	encodeTable[i++] = 'N'; 
    	encodeTable[i++] = 'O';
    	encodeTable[i++] = 'P'; 
    	encodeTable[i++] = 'Q'; 
    	encodeTable[i++] = 'R';
    	encodeTable[i++] = 'S'; 
    	encodeTable[i++] = 'T'; 
    	encodeTable[i++] = 'U';
    	encodeTable[i++] = 'V'; 
    	encodeTable[i++] = 'W'; 
    	encodeTable[i++] = 'X';
    	encodeTable[i++] = 'Y'; 
    	encodeTable[i++] = 'Z'; 
    	encodeTable[i++] = 'a';
    	encodeTable[i++] = 'b'; 
    	encodeTable[i++] = 'c'; 
    	encodeTable[i++] = 'd';
    	encodeTable[i++] = 'e'; 
    	encodeTable[i++] = 'f'; 
    	encodeTable[i++] = 'g';
    	encodeTable[i++] = 'h'; 
    	encodeTable[i++] = 'i'; 
    	encodeTable[i++] = 'j';
    	encodeTable[i++] = 'k'; 
    	encodeTable[i++] = 'l'; 
    	encodeTable[i++] = 'm';
    	encodeTable[i++] = 'n'; 
    	encodeTable[i++] = 'o'; 
    	encodeTable[i++] = 'p';
    	encodeTable[i++] = 'q'; 
    	encodeTable[i++] = 'r'; 
    	encodeTable[i++] = 's';
    	encodeTable[i++] = 't'; 
    	encodeTable[i++] = 'u'; 
    	encodeTable[i++] = 'v';
    	encodeTable[i++] = 'w'; 
    	encodeTable[i++] = 'x'; 
    	encodeTable[i++] = 'y';
    	encodeTable[i++] = 'z'; 
    	encodeTable[i++] = '0'; 
    	encodeTable[i++] = '1';
    	encodeTable[i++] = '2';
    	encodeTable[i++] = '3';
    	encodeTable[i++] = '4';
    	encodeTable[i++] = '5';
    	encodeTable[i++] = '6';
    	encodeTable[i++] = '7';
    	encodeTable[i++] = '8';
    	encodeTable[i++] = '9';

    	if (isUrlSafe) { // RFC 4648 table 2
    		encodeTable[i++] = '-';
    		encodeTable[i++] = '_';
    	}
    	else { // RFC 4648 table 1 
        	encodeTable[i++] = '+';
        	encodeTable[i++] = '/';
    	}

    	// Encode the input stream
    	int inBytesPosition = 0;
    	// Set once the tail without a complete triplet has been written.
    	boolean finished = false;
    	
    	while (inBytesPosition < inBytes.length) {
	    	byte triplet[] = new byte[3];
	    	int s = 0;
	    	
	    	if (!finished) {
	    		if (inBytes.length - inBytesPosition == 1) {
	    			finished = true;
	    			triplet[s++] = inBytes[inBytesPosition++];
	        		
	    			outputStream.appendByte((byte)encodeTable[triplet[0] >>> 2 & 0x3F]);
	    			outputStream.appendByte((byte)encodeTable[triplet[0] << 4 & 0x30]);
	    			if (!isUrlSafe) {
	    				outputStream.appendByte((byte)'=');
	    				outputStream.appendByte((byte)'=');
	    			}
	    			break; // Terminates the while loop
	    		}
	    		else if (inBytes.length - inBytesPosition == 2) {
	    			finished = true;
	    			// Get next two bytes
	    			triplet[s++] = inBytes[inBytesPosition++];
	    			triplet[s++] = inBytes[inBytesPosition++];
	        		
	    			outputStream.appendByte((byte)encodeTable[triplet[0] >>> 2 & 0x3F]);
	    			outputStream.appendByte((byte)encodeTable[(triplet[0] << 4 & 0x30) + (triplet[1] >>> 4 & 0x0F)]);
	    			outputStream.appendByte((byte)encodeTable[triplet[1] << 2 & 0x3C]);
	    			if (!isUrlSafe) {
	    				outputStream.appendByte((byte)'=');
	    			}
	    			break; // Terminates the while loop
	    		}
	    		else {
	    			triplet[s++] = inBytes[inBytesPosition++];
	    			triplet[s++] = inBytes[inBytesPosition++];
	    			triplet[s++] = inBytes[inBytesPosition++]; 
	    			
	    			outputStream.appendByte((byte)encodeTable[triplet[0] >>> 2 & 0x3F]);
	    			outputStream.appendByte((byte)encodeTable[(triplet[0] << 4 & 0x30) + (triplet[1] >>> 4 & 0x0F)]);
	    			outputStream.appendByte((byte)encodeTable[(triplet[1] << 2 & 0x3C) + (triplet[2] >>> 6 & 0x03)]);
	    			outputStream.appendByte((byte)encodeTable[triplet[2] & 0x3F]); 
	    		}
	    	}
    	}
    	
    	outBytes = outputStream.toByteArray();
    	return outBytes;
    }
    
    public static String decodeBase64UrlSafe(byte[] base64Bytes) throws ExceptionWrapper {
        return bytesToString(decodeBase64Bytes(base64Bytes, true), UTF8_CHARSET_NAME);
    }
    
    public static String decodeBase64UrlSafe(String base64Text) throws ExceptionWrapper {
        if (isNullOrEmpty(base64Text))
            return "";
        else
            return bytesToString(decodeBase64UrlSafeBytes(base64Text), UTF8_CHARSET_NAME);
    }
	
	public static byte[] decodeBase64UrlSafeBytes(String base64Text) throws ExceptionWrapper {
        if (isNullOrEmpty(base64Text)) {
            return null;
        }
        else {
            try {
					return decodeBase64Bytes(getUtf8Bytes(base64Text), true);
            }
            catch (Exception e) {
				throw new ExceptionWrapper(e);
            }
        }
	}
	
	public static String decodeBase64(byte[] base64Bytes) throws ExceptionWrapper {
        return bytesToString(decodeBase64Bytes(base64Bytes), UTF8_CHARSET_NAME);
    }
	
	public static String decodeBase64(String base64Text) throws ExceptionWrapper {
        if (isNullOrEmpty(base64Text))
            return "";
        else
            return bytesToString(decodeBase64ToBytes(base64Text), UTF8_CHARSET_NAME);
    }

	public static byte[] decodeBase64ToBytes(String base64Text) throws ExceptionWrapper {
        if (isNullOrEmpty(base64Text)) {
            return null;
        }
        else {
            try {
					return decodeBase64Bytes(getUtf8Bytes(base64Text));
            }
            catch (Exception e) {
				throw new ExceptionWrapper(e);
            }
        }
	}
	
	public static byte[] decodeBase64Bytes(byte[] inputBytes) throws ExceptionWrapper {
		return decodeBase64Bytes(inputBytes, false);
    }
	
	public static byte[] decodeBase64Bytes(byte[] inputBytes, boolean isUrlSafe) throws ExceptionWrapper {
		boolean complete; 
		int i, s;
		byte lookupTable[] = new byte[128];
		
		byte quad[] = new byte[4];
		int outBytesSize = (int)(0.75 * inputBytes.length);
		ByteArrayBuilder outputStream = new ByteArrayBuilder(outBytesSize);
		byte[] outBytes;
		int inputBytesOffset = 0;
		// Create decodings table

		i = 0;
		lookupTable[i++] = (byte)(-1); // 0
		lookupTable[i++] = (byte)(-1); // 1
		lookupTable[i++] = (byte)(-1); // 2
		lookupTable[i++] = (byte)(-1); // 3
		lookupTable[i++] = (byte)(-1); // 4
		lookupTable[i++] = (byte)(-1); // 5
		lookupTable[i++] = (byte)(-1); // 6
    	lookupTable[i++] = (byte)(-1); // 7
		lookupTable[i++] = (byte)(-1); // 8
		lookupTable[i++] = (byte)(-1); // 9
		lookupTable[i++] = (byte)(-1); // 10
		lookupTable[i++] = (byte)(-1); // 11
		lookupTable[i++] = (byte)(-1); // 12
		lookupTable[i++] = (byte)(-1); // 13
		lookupTable[i++] = (byte)(-1); // 14
		lookupTable[i++] = (byte)(-1); // 15
		lookupTable[i++] = (byte)(-1); // 16
		lookupTable[i++] = (byte)(-1); // 17
		lookupTable[i++] = (byte)(-1); // 18
		lookupTable[i++] = (byte)(-1); // 19
		lookupTable[i++] = (byte)(-1); // 20
		lookupTable[i++] = (byte)(-1); // 21
		lookupTable[i++] = (byte)(-1); // 22
    	lookupTable[i++] = (byte)(-1); // 23
		lookupTable[i++] = (byte)(-1); // 24
		lookupTable[i++] = (byte)(-1); // 25
		lookupTable[i++] = (byte)(-1); // 26
		lookupTable[i++] = (byte)(-1); // 27
		lookupTable[i++] = (byte)(-1); // 28
		lookupTable[i++] = (byte)(-1); // 29
		lookupTable[i++] = (byte)(-1); // 30
		lookupTable[i++] = (byte)(-1); // 31
		lookupTable[i++] = (byte)(-1); // 32 ' '
		lookupTable[i++] = (byte)(-1); // 33 '!'
		lookupTable[i++] = (byte)(-1); // 34 '"'
		lookupTable[i++] = (byte)(-1); // 35 '#'
		lookupTable[i++] = (byte)(-1); // 36 '$'
		lookupTable[i++] = (byte)(-1); // 37 '%'
		lookupTable[i++] = (byte)(-1); // 38 '&' 
    	lookupTable[i++] = (byte)(-1); // 39 '''
		lookupTable[i++] = (byte)(-1); // 40 '('
		lookupTable[i++] = (byte)(-1); // 41 ')'
		lookupTable[i++] = (byte)(-1); // 42 '*'
		lookupTable[i++] = (byte)62;   // 43 '+'
		lookupTable[i++] = (byte)(-1); // 44 ','
		lookupTable[i++] = (byte)(-1); // 45 '-'
		lookupTable[i++] = (byte)(-1); // 46 '.' 
		lookupTable[i++] = (byte)63;   // 47 '/'
		lookupTable[i++] = (byte)52;   // 48 '0'
		lookupTable[i++] = (byte)53;   // 49 '1'
		lookupTable[i++] = (byte)54;   // 50 '2'
		lookupTable[i++] = (byte)55;   // 51 '3'
		lookupTable[i++] = (byte)56;   // 52 '4'
		lookupTable[i++] = (byte)57;   // 53 '5'
		lookupTable[i++] = (byte)58;   // 54 '6'
		lookupTable[i++] = (byte)59;   // 55 '7'
		lookupTable[i++] = (byte)60;   // 56 '8'
		lookupTable[i++] = (byte)61;   // 57 '9'
		lookupTable[i++] = (byte)(-1); // 58 ':' 
		lookupTable[i++] = (byte)(-1); // 59 ';'
		lookupTable[i++] = (byte)(-1); // 60 '<'
		lookupTable[i++] = (byte)(99);   // 61 '=' - for the hacky handle of padding
		lookupTable[i++] = (byte)(-1); // 62 '>' 
		lookupTable[i++] = (byte)(-1); // 63 '?'
		lookupTable[i++] = (byte)(-1); // 64 '@'
		lookupTable[i++] = (byte)0;    // 65 'A'
		lookupTable[i++] = (byte)1;    // 66 'B'
		lookupTable[i++] = (byte)2;    // 67 'C'
		lookupTable[i++] = (byte)3;    // 68 'D'
		lookupTable[i++] = (byte)4;    // 69 'E'
		lookupTable[i++] = (byte)5;    // 70 'F'
		lookupTable[i++] = (byte)6;    // 71 'G'
    	lookupTable[i++] = (byte)7;    // 72 'H'
		lookupTable[i++] = (byte)8;    // 73 'I'
		lookupTable[i++] = (byte)9;    // 74 'J'
		lookupTable[i++] = (byte)10;   // 75 'K'
		lookupTable[i++] = (byte)11;   // 76 'L'
		lookupTable[i++] = (byte)12;   // 77 'M'
		lookupTable[i++] = (byte)13;   // 78 'N'
		lookupTable[i++] = (byte)14;   // 79 'O'
		lookupTable[i++] = (byte)15;   // 80 'P'
		lookupTable[i++] = (byte)16;   // 81 'Q'
		lookupTable[i++] = (byte)17;   // 82 'R' 
    	lookupTable[i++] = (byte)18;   // 83 'S'
		lookupTable[i++] = (byte)19;   // 84 'T'
		lookupTable[i++] = (byte)20;   // 85 'U'
		lookupTable[i++] = (byte)21;   // 86 'V'
		lookupTable[i++] = (byte)22;   // 87 'W'
		lookupTable[i++] = (byte)23;   // 88 'X'
		lookupTable[i++] = (byte)24;   // 89 'Y'
		lookupTable[i++] = (byte)25;   // 90 'Z'
		lookupTable[i++] = (byte)(-1); // 91 '['
		lookupTable[i++] = (byte)(-1); // 92 '\'
		lookupTable[i++] = (byte)(-1); // 93 ']'
		lookupTable[i++] = (byte)(-1); // 94 '^'
		lookupTable[i++] = (byte)(-1); // 95 '_'
		lookupTable[i++] = (byte)(-1); // 96 '`'
		lookupTable[i++] = (byte)26;   // 97 'a' 
		lookupTable[i++] = (byte)27;   // 98 'b'
		lookupTable[i++] = (byte)28;   // 99 'c'
		lookupTable[i++] = (byte)29;   // 100 'd'
		lookupTable[i++] = (byte)30;   // 101 'e'
		lookupTable[i++] = (byte)31;   // 102 'f'
		lookupTable[i++] = (byte)32;   // 103 'g'
    	lookupTable[i++] = (byte)33;   // 104 'h'
		lookupTable[i++] = (byte)34;   // 105 'i'
		lookupTable[i++] = (byte)35;   // 106 'j'
		lookupTable[i++] = (byte)36;   // 107 'k'
		lookupTable[i++] = (byte)37;   // 108 'l'
		lookupTable[i++] = (byte)38;   // 109 'm'
		lookupTable[i++] = (byte)39;   // 110 'n'
		lookupTable[i++] = (byte)40;   // 111 'o'
		lookupTable[i++] = (byte)41;   // 112 'p'
		lookupTable[i++] = (byte)42;   // 113 'q'
		lookupTable[i++] = (byte)43;   // 114 'r' 
    	lookupTable[i++] = (byte)44;   // 115 's'
		lookupTable[i++] = (byte)45;   // 116 't'
		lookupTable[i++] = (byte)46;   // 117 'u'
		lookupTable[i++] = (byte)47;   // 118 'v'
		lookupTable[i++] = (byte)48;   // 119 'w'
		lookupTable[i++] = (byte)49;   // 120 'x'
		lookupTable[i++] = (byte)50;   // 121 'y'
		lookupTable[i++] = (byte)51;   // 122 'z'

		if (isUrlSafe) { // RFC 4648 table 2
			lookupTable[43] = (byte)(-1); // 43 '+'
			lookupTable[47] = (byte)(-1); // 47 '/'

			lookupTable[45] = 62;    	  // 45 '-'
			lookupTable[95] = 63;         // 95 '_'
		}
		
		complete = true;
		while (complete && inputBytesOffset < inputBytes.length) {
			i = 0;
			while (i < 4) {
				if (inputBytesOffset < inputBytes.length) {
					byte next = inputBytes[inputBytesOffset++];
					if (next < lookupTable.length && lookupTable[next] >= 0) {
						quad[i++] = lookupTable[next];
					}
					else if (next == '\r' || next == '\n' || next == ' ' || next == '\t') {
						// Skip the ignorable input characters
						continue;
					}
					else {
						throw new ExceptionWrapper("Invalid character in base64 data.");
					}
				}
				else { // !more
					while (i < 4) quad[i++] = (byte)99;
					complete = false;
					break;
				}
			}
			
			// Nothing but padding or the end of the input in this quad
			if (quad[0] == 99)
				continue;
			
	    	s = (quad[3] == 99) ? (quad[2] == 99) ? 1 : 2 : 3;
			switch (s) {
	    	case 3:
	    		outputStream.appendByte((byte)((quad[0]<<2|quad[1]>>>4) & 0xFF));
	    		outputStream.appendByte((byte)((quad[1]<<4|quad[2]>>>2) & 0xFF));
	    		outputStream.appendByte((byte)((quad[2]<<6|quad[3]) & 0xFF));
			    break;
			case 2:
	    		outputStream.appendByte((byte)((quad[0]<<2|quad[1]>>>4) & 0xFF));
	    		outputStream.appendByte((byte)((quad[1]<<4|quad[2]>>>2) & 0xFF));
				break;
			case 1:
	    		outputStream.appendByte((byte)((quad[0]<<2|quad[1]>>>4) & 0xFF));
				break;
			default:
				}
		}
		
		// Create the decoded bytes
		outBytes = outputStream.toByteArray();
		return outBytes;
    }
    
    public static String replaceAllOccurrences(String sourceStr, String changeStr, String newStr) {
    	if (isNullOrEmpty(sourceStr))
    	    return sourceStr;

    	// Invokes the String/search method
		int index = sourceStr.indexOf(changeStr, 0);  

		while (index != -1) {
			// Forms a new String by replacing part of the sourceStr string with newStr
			sourceStr = sourceStr.substring(0, index) + newStr +
					sourceStr.substring(index + changeStr.length());

			// Invokes the String/search method starting the search at the new character
			index = sourceStr.indexOf(changeStr, index + newStr.length());  
		}

		return sourceStr;
    }
    
    public static String trimTrailingWhitespace(String s) {
    	if (isNullOrEmpty(s))
    	    return s;
    	
    	return s.replaceAll("[\\s | $]+$", "");
    }
    
    public static String trimLeadingWhitespace(String s) {
    	if (isNullOrEmpty(s))
    	    return s;
    	
    	return s.replaceAll("^[\\s | $]+", "");
    }
    
    /**
     * Quotes a string with \Q and \E so that it is matched literally by a regular expression.
     */
    public static String quoteRegex (String pattern) {
    	if (isNullOrEmpty(pattern))
    		return pattern;
    	
    	if (pattern.indexOf("\\E") == -1) {
    		return "\\Q" + pattern + "\\E";
    	}
    	
    	StringBuffer buffer = new StringBuffer(pattern.length() * 2);
    	
    	// Add \Q to the start
    	buffer.append("\\Q");

    	// Add other characters
    	int start = 0;
    	int curPos = 0;

    	while ((curPos = pattern.indexOf("\\E", start)) != -1) {
    		buffer.append(pattern.substring(start, curPos));
    		start = curPos + 2;
    		buffer.append("\\E\\\\E\\Q");
    	}
    	
    	buffer.append(pattern.substring(start, pattern.length()));
    	buffer.append("\\E");
    	
    	return buffer.toString();
    }
    
    public static String[] sortStrings(String[] s) {
    	if (s == null || s.length <= 0)
    	    return s;
    	
    	Arrays.sort(s);
    	return s;
    }
    
    public static Object[] sortObjects(Object[] objs, Comparator c) {
    	if (objs == null || objs.length <= 0)
    	    return objs;
    	
    	Arrays.sort(objs, c);
    	return objs;
    }
    
    public static String formatMessage (String pattern, String[] parameters) {
    	if (isNullOrEmpty(pattern))
    		return "";
    		
    	return MessageFormat.format(pattern.replaceAll("'", "''"), (Object[])parameters);
    }
    
    public static byte[] getUtf8Bytes(String s) throws ExceptionWrapper {
    	return getBytes(s, UTF8_CHARSET_NAME);
    }
    
    public static byte[] getBytes(String s, String enc) throws ExceptionWrapper {
    	if (s == null)
    	    return null;

    	try {
    		return s.getBytes(enc);
    	}
    	catch (Exception ex) {
    		throw new ExceptionWrapper(ex);
    	}
    }
    
    public static String bytesToUtf8String(byte[] srcBytes) {
    	if (srcBytes == null)
    	    return null;

    	return bytesToUtf8String(srcBytes, 0, srcBytes.length);
    }
    
    public static String bytesToUtf8String(byte[] srcBytes, int off, int len) {
    	String output = "";

    	try {
    		output = bytesToString(srcBytes, off, len, UTF8_CHARSET_NAME);
    	}
    	catch (ExceptionWrapper e) {}
		
    	return output;
    }
    
    public static String bytesToString(byte[] srcBytes, String enc) throws ExceptionWrapper {
    	if (srcBytes == null)
    	    return null;

    	return bytesToString(srcBytes, 0, srcBytes.length, enc);
    }
    
    public static String bytesToString(byte[] srcBytes, int off, int len, String enc) throws ExceptionWrapper {
    	if (srcBytes == null)
    	    return null;

		try {
    		return new String(srcBytes, off, len, enc);
		}
		catch (UnsupportedEncodingException e) {
			throw new ExceptionWrapper(e);
		}
    }
    
    public static String getErrorMessage (Throwable t) {
    	return (t.getMessage() == null) ? getStackTraceText(t) : t.getMessage();
    }
    
    public static String getStackTraceText (Throwable t) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(outputStream);
        t.printStackTrace(writer);
        
        writer.flush();
        
        return outputStream.toString();
    }
    
    public static HttpService getHttpService (SchemaAccessor requestContext) {
    	return (HttpService)requestContext.getService(HTTP_SERVICE_KEY);
    }
    
    public static RemoteFileAccess getFileService (SchemaAccessor requestContext) throws FunctionException {
    	RemoteFileAccess remoteFileAccess = (RemoteFileAccess)requestContext.getService(FILE_SERVICE_KEY);

	    if (remoteFileAccess != null) 
	    	return remoteFileAccess;
	    
    	throw new ExceptionWrapper("The Service '" + FILE_SERVICE_KEY + "' can not be found.");
    }
    
	public static Date currentDate() {
		return new java.util.Date();
	}
	
	public static Date currentDate2() {
		return new java.util.Date();
	}
	
	public static Date parseDateFlexible (String date) throws ParseException {
		return parseDateFlexible(date, false);
	}
	
	public static Date parseDateFlexible (String date, boolean useUTC) throws ParseException {
		return parseDateFlexible2(date, useUTC);
	}
	
	public static Date parseDateFlexible2 (String date, boolean useUTC) throws ParseException {
		try {
			DateFormat df = DateFormat.getDateTimeInstance();
			if (useUTC)
				df.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			return df.parse(date);
		}
		catch (ParseException e) {}
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			return sdf.parse(date);
		}
		catch (ParseException e) {}
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			if (useUTC)
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			return sdf.parse(date);
		}
		catch (ParseException e) {}
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
			if (useUTC)
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			return sdf.parse(date);
		}
		catch (ParseException e) {}
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			if (useUTC)
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			return sdf.parse(date);
		}
		catch (ParseException e) {}

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			if (useUTC)
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			return sdf.parse(date);
		}
		catch (ParseException e) {}

		//trying different flex formats
		for (int longFormat = 3; longFormat >= 0; longFormat--) {
			for (int shortFormat = 3; shortFormat >= 0; shortFormat--) {
				try {
					DateFormat df = DateFormat.getDateTimeInstance(longFormat, shortFormat);
					return df.parse(date);
				}
				catch (ParseException e) {}
			}
		}
		
		for (int i = 3; i >= 0; i--) {
			try {
				DateFormat df = DateFormat.getDateInstance(i);
				return df.parse(date);
			}
			catch (ParseException e) {}
		}
		
		for (int j = 3; j >= 0; j--) {
			try {
				DateFormat df = DateFormat.getTimeInstance(j);
				return df.parse(date);
			}
			catch (ParseException e) {}
		}
		//then try parsing as file time
		try {
			if (isAllDigits(date)) {
				long l = parseLong(date, -1);
				if(l > 0) {
					return new Date(fileTimeToMillis(l));
				}
			}
		}
		catch (Exception e){}
		//falls back to the deprecated Date.parse
		return new Date(Date.parse(date));
	}
	
	private static boolean isAllDigits(String s) {
		if(isNullOrEmpty(s))
			return false;
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i)))
				return false;
		}
		return true;
	}
	
	// Converts a filetime value to unix time.
	public static long fileTimeToMillis(long fileTime) {
		return (fileTime / 10000) - 11644473600000L;
	}

	// Converts a unix time value to filetime.
	public static long millisToFileTime(long ms) {
		return (ms + 11644473600000L) * 10000;
	}
	
	public static Date parseDate (String date, String formatString) throws ParseException {
		return parseDate(date, formatString, false);
	}
	
	public static Date parseDate (String date, String formatString, boolean useUTC) throws ParseException {
		return parseDateWithPattern(date, formatString, useUTC);
	}
	
	public static Date parseDateWithPattern (String date, String formatString, boolean useUTC) {
		try {
			if (isNullOrEmpty(formatString)) {
				DateFormat df = DateFormat.getDateTimeInstance();
				if (useUTC)
					df.setTimeZone(TimeZone.getTimeZone("GMT"));
				
				return df.parse(date);
			}
			else {
				SimpleDateFormat sdf = new SimpleDateFormat(formatString);
				if (useUTC)
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				
				return sdf.parse(date);
			}
		}
		catch (Exception e) {
			return new Date(Date.parse(date));
		}
	}

	public static String formatDate(Date date) {
		return formatDate2(date, "");
	}
	
	public static String formatDate(Date date, String formatString) {
		return formatDate2(date, formatString);
	}

	public static String formatRfc1123(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", new DateFormatSymbols(Locale.US));
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		return sdf.format(date);
	}
	
	public static String formatDateShort(Date date) {
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		
		return df.format(date);
	}
	
	public static String formatDateLong(Date date) {
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
		
		return df.format(date);
	}
	
	public static int daysBetween(Date date1, Date date2) throws ExceptionWrapper {
		return (int)differenceInUnit(date1, date2, "day");
	}
	
	public static long differenceInUnit(Date date1, Date date2, String betweenType) throws ExceptionWrapper {
		betweenType = betweenType.toLowerCase();
		
		long diff = date1.getTime() - date2.getTime();
		if (betweenType.equals("day"))
		    return diff / (1000 * 60 * 60 * 24);
		else if (betweenType.equals("hour"))
		    return diff / (1000 * 60 * 60);
		else if (betweenType.equals("minute"))
		    return diff / (1000 * 60);
		else if (betweenType.equals("second"))
		    return diff / 1000;
		else if (betweenType.equals("millisecond"))
		    return diff;
		else
		    throw new ExceptionWrapper("Unspport between type specified.");
	}

	public static Date addDays(Date date, int days) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.add(Calendar.DAY_OF_YEAR, days);
		return c.getTime();
	}
	
	public static Date addHours(Date date, int hours) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.add(Calendar.HOUR, hours);
		return c.getTime();
	}
	
	public static Date addMinutes(Date date, int minutes) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.add(Calendar.MINUTE, minutes);
		return c.getTime();
	}

	public static Date addSeconds(Date date, int seconds) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.add(Calendar.SECOND, seconds);
		return c.getTime();
	}
	
	public static int compareDates (Date date1, Date date2) {
		long diff = date1.getTime() - date2.getTime();
		
		if (diff > 0L)
		    diff = 1;
		if (diff < 0L)
		    diff = -1;
	    
	    return (int)diff;
	}

	public static boolean isLeapYear (int year) throws ExceptionWrapper {
	    if (year < 1 || year > 9999)
			throw new ExceptionWrapper("The year is out of range. (0 < year < 9999)");
	    if (year % 4 != 0)
			return false;
	    if ((year % 100) == 0)
	    	return ((year % 400) == 0);
	    else
	    	return true;
	}
	
	public static String formatDate2 (Date date, String formatString) {
		return formatDate(date, formatString, TimeZone.getDefault());
	}
	
	public static String formatDate (Date date, String formatString, TimeZone timeZone) {
		DateFormat df = null;
		
		if (date == null)
		    return "";
		
		if (isNullOrEmpty(formatString))
		    df = DateFormat.getDateTimeInstance();
		else if (formatString.equals("d") || formatString.equalsIgnoreCase("medium"))
		    df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		else if (formatString.equals("D") || formatString.equalsIgnoreCase("long"))
		    df = DateFormat.getDateInstance(DateFormat.LONG);
		else if (formatString.equalsIgnoreCase("short"))
		    df = DateFormat.getDateInstance(DateFormat.SHORT);
		else if (formatString.equalsIgnoreCase("full"))
		    df = DateFormat.getDateInstance(DateFormat.FULL);
		else if (formatString.equals("f"))
		    df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
		else if (formatString.equals("F"))
		    df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
		else if (formatString.equals("g"))
		    df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		else if (formatString.equals("G"))
		    df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		else if (formatString.equals("r") || formatString.equals("R"))
		    return formatRfc1123(date);
		else if (formatString.equals("s"))
		    df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		else if (formatString.equals("yyyy-MM-dd'T'HH:mm:sszzz"))
		    df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		else if (formatString.equals("t"))
		    df = DateFormat.getTimeInstance(DateFormat.SHORT);
		else if (formatString.equals("T"))
		    df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		else if (formatString.toLowerCase().equals("file")) {
			return longToString(millisToFileTime(date.getTime()));
		}
		else
		    df = new SimpleDateFormat(formatString);


		df.setTimeZone(timeZone);

		String result = df.format(date);

		if (formatString != null && (formatString.equals("yyyy-MM-dd'T'HH:mm:sszzz") || formatString.equals("yyyy-MM-dd'T'HH:mm:ssZZZ"))) {
			result = result.substring(0, result.length() - 2) + ":" + result.substring(result.length() - 2);
		}

		return result;
	}
	
	public static String reformatDate (String value, String newFormat) {
		return reformatDate(value, "", newFormat);
	}
	
	public static String reformatDate (String value, String currentFormat, String newFormat, boolean useUTC) {
		if (isNullOrEmpty(value))
			return value;
	
		try {
			//parse the date and reformat
			return formatDate2(parseDate(value, null, currentFormat, useUTC), newFormat);
		}
		catch (Exception e) {
			return value;
		}
	}

	public static String reformatDate (String value, String currentFormat, String newFormat) {
		return reformatDate(value, currentFormat, newFormat, false);
	}
	
	public static long parseTimeSpan (String value) throws FunctionException {
		if (isNullOrEmpty(value))
			return 0L;
		
		String[] parts = value.split(":");
		
		if (parts.length != 3) {
            throw new ExceptionWrapper("Invalid time span string.");
		}
		
		int sign = 1;
		
		if (parts[0].startsWith("-")) { //check to see if this is a negative interval
			sign = -1;
			parts[0] = parts[0].substring(1);
		}
		if (parts[0].startsWith("+"))
			parts[0] = parts[0].substring(1);
		
		int days = 0, hours = 0, minutes = 0, seconds = 0, milliseconds = 0;
		
		if (parts[0].indexOf(".") >= 0) {
			days = parseInt(parts[0].substring(0, parts[0].indexOf(".")), 0);
			hours = parseInt(parts[0].substring(parts[0].indexOf(".") + 1), 0);
		}
		else {
			hours = parseInt(parts[0], 0);
		}
		
		minutes = parseInt(parts[1], 0);
		
		if (parts[2].indexOf(".") >= 0) {
			seconds = parseInt(parts[2].substring(0, parts[2].indexOf(".")), 0);
			milliseconds = parseInt(parts[2].substring(parts[2].indexOf(".") + 1), 0) / 10000;
		}
		else {
			seconds = parseInt(parts[2], 0);
		}
		
		return ((((days * 24L + hours) * 60L + minutes) * 60L + seconds) * 1000L + milliseconds) * sign;
	}
	
	public static String toCsv (Vector data, String delimiter, boolean fixedWidth) {
		String quoteChar = "\"";
		String newLine = System.getProperty("line.separator");
		
		StringBuffer buffer = new StringBuffer();
		
		for (int i = 0; i < data.size(); i++) {
			Vector row = (Vector)data.get(i);
			boolean firstFieldInLine = true;
			
			for (int j = 0; j < row.size(); j++) {
				Object item = row.get(j);
				
				if (!firstFieldInLine)
				    buffer.append(delimiter);
				else
					firstFieldInLine = false;
				
				String strValue = "";
				
				if (item != null)
				    strValue = item.toString().replaceAll(quoteChar, quoteChar + quoteChar);
				
				if (fixedWidth || (strValue.indexOf(quoteChar) != -1) 
				               || (strValue.indexOf(delimiter) != -1) 
				               || (strValue.indexOf(newLine) != -1)) {
					buffer.append(quoteChar + strValue + quoteChar);
				}
				else {
					buffer.append(strValue);
				}
			}
			
			buffer.append(newLine);
		}
		
		return buffer.toString();
	}
	
	public static String formatTimeSpan (long timeSpan) {
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		
		if (timeSpan < 0) {
			buffer.append("-");
			timeSpan = -timeSpan;
			start = 1;
		}
		
		if (timeSpan % 1000 > 0) {
			// Convert milliseconds to 100 nanosecond intervals
			buffer.append(".").append(longToString(timeSpan % 1000)).append("0000");
			
			// Pad out front with '0' until fractional seconds part is 7 digits.
			while (buffer.length() < 8 + start)
			    buffer.insert(start + 1, "0");
		}
		
		timeSpan = timeSpan / 1000L;
		buffer.insert(start, ":" + longToString(timeSpan % 60));
		
		timeSpan = timeSpan / 60L;
		buffer.insert(start, ":" + longToString(timeSpan % 60));
		
		timeSpan = timeSpan / 60L;
		buffer.insert(start, longToString(timeSpan % 24));

		timeSpan = timeSpan / 24L;
		
		if (timeSpan > 0)
		    buffer.insert(start, longToString(timeSpan) + "."); 

		return buffer.toString();
	}
	
	public static boolean isGoogleAppEngine () {
		int line = 0;
		String sysProp = System.getProperty("com.google.appengine.runtime.version");
		return sysProp != null && sysProp != "";
	}
	
	public static void checkUnsupportedFirewallSettings (SchemaAccessor requestContext, String[] otherSettings) throws FunctionException {
		String[] builtinSettings = new String[] { "firewall_server", "firewall_port", "firewall_user",
				   "firewall_password", "proxy_server", "proxy_port", "proxy_user", "proxy_password",
				   "proxy_authtoken", "transfermode" };
		
		for (int i = 0; i < builtinSettings.length; i++) {
			String value = requestContext.getConfig(builtinSettings[i]);
			
			if (value != null) {
				if (!value.equals("")) {
                    throw new ExceptionWrapper(builtinSettings[i] + " doesn't support in GAE platform.");
				}
			}
		}
		
		if (otherSettings != null) {
			for (int i = 0; i < otherSettings.length; i++) {
				String value = requestContext.getConfig(otherSettings[i]);
				
				if (value != null) {
					if (!value.equals("")) {
	                    throw new ExceptionWrapper(otherSettings[i] + " doesn't support in GAE platform.");
					}
				}
			}
		}
	}
	
	public static String getClassName (Object obj) {
		if (obj == null)
		    return "";
		return obj.getClass().getName();
	}

	public static Hashtable getConfigEntries (ColumnMetadata responseAccessor, String configEntryPath) throws FunctionException {
		if (responseAccessor == null)
			return null;
		
		String[] entryNames = responseAccessor.findNames(configEntryPath);
		
		if (entryNames != null && entryNames.length > 0) {
			Hashtable entries = new Hashtable();
			
			for (int i = 0; i < entryNames.length; i++) {
                entries.put(entryNames[i].substring(configEntryPath.length() - 1), responseAccessor.getValue(entryNames[i]));
			}
		
			return entries;
		}
		else {
			return null;
		}
	}
	
	public static String requestLogHeader() {
		return currentDate2() + "\t2\t[Request]\r\n";
	}
	
	public static String responseLogHeader() {
		return currentDate2() + "\t2\t[Response]\r\n";
	}
	
	public static void translateConfig(ColumnMetadata newResponse, ColumnMetadata oldResponse) throws FunctionException {
		if (!isNullOrEmpty(oldResponse.getValue("SSLCert"))) {
			newResponse.setValue("SSLCert", oldResponse.getValue("SSLCert"));
		}

		if (!isNullOrEmpty(oldResponse.getValue("Logfile"))) {
			newResponse.setValue("logfile", oldResponse.getValue("Logfile"));
		}
		if (!isNullOrEmpty(oldResponse.getValue("Verbosity"))) {
			newResponse.setValue("verbosity", oldResponse.getValue("Verbosity"));
		}
		if (!isNullOrEmpty(oldResponse.getValue("FirewallServer"))) {
			newResponse.setValue("firewall_server", oldResponse.getValue("FirewallServer"));
		}
		String firewallTypeStr = oldResponse.getValue("FirewallType");
		if (!isNullOrEmpty(firewallTypeStr) && !firewallTypeStr.toUpperCase().equals("NONE")) {
			newResponse.setValue("firewall_type", firewallTypeStr.toUpperCase());
		}
		if (!isNullOrEmpty(oldResponse.getValue("FirewallUser"))) {
			newResponse.setValue("firewall_user", oldResponse.getValue("FirewallUser"));
		}
		if (!isNullOrEmpty(oldResponse.getValue("FirewallPassword"))) {
			newResponse.setValue("firewall_password", oldResponse.getValue("FirewallPassword"));
		}
		if (!isNullOrEmpty(oldResponse.getValue("FirewallPort"))) {
			newResponse.setValue("firewall_port", oldResponse.getValue("FirewallPort"));
		}
		if (!isNullOrEmpty(oldResponse.getValue("ProxyAutoDetect"))) {
			newResponse.setValue("proxy_auto", oldResponse.getValue("ProxyAutoDetect").toUpperCase());
		}
		if (!isNullOrEmpty(oldResponse.getValue("ProxyAuthScheme"))) {
			newResponse.setValue("proxy_authscheme", oldResponse.getValue("ProxyAuthScheme").toUpperCase());
		}
		if (!isNullOrEmpty(oldResponse.getValue("ProxySSLType"))) {
			newResponse.setValue("proxy_ssltype", oldResponse.getValue("ProxySSLType"));
		}
		if (!isNullOrEmpty(oldResponse.getValue("ProxyServer"))) {
			newResponse.setValue("proxy_server", oldResponse.getValue("ProxyServer"));
		}
		if (!isNullOrEmpty(oldResponse.getValue("ProxyUser"))) {
			newResponse.setValue("proxy_user", oldResponse.getValue("ProxyUser"));
		}
		if (!isNullOrEmpty(oldResponse.getValue("ProxyPassword"))) {
			newResponse.setValue("proxy_password", oldResponse.getValue("ProxyPassword"));
		}
		if (!isNullOrEmpty(oldResponse.getValue("ProxyPort"))) {
			newResponse.setValue("proxy_port", oldResponse.getValue("ProxyPort"));
		}
		if (!isNullOrEmpty(oldResponse.getValue("Timeout"))) {
			newResponse.setValue("timeout", oldResponse.getValue("Timeout"));
		}
		if (!isNullOrEmpty(oldResponse.getValue("HTTPTestFile"))) {
			newResponse.setValue("__httptestfile", oldResponse.getValue("HTTPTestFile"));
		}

		if (!isNullOrEmpty(oldResponse.getValue("UseHTTPLight"))) {
			newResponse.setValue("UsePlatformHTTP", oldResponse.getValue("UseHTTPLight"));
		}
		
		if (!isNullOrEmpty(oldResponse.getValue("UseManagedSecurityAPI"))) {
			newResponse.setValue("usemanagedsecurityapi", oldResponse.getValue("UseManagedSecurityAPI"));
		}
		if (!isNullOrEmpty(oldResponse.getValue("UseHTTPKeepAlive"))) {
			newResponse.setValue("usehttpkeepalive", oldResponse.getValue("UseHTTPKeepAlive"));
		}
		
		String[] intConfigEntries = oldResponse.findNames("IntConfig*");
		for (String intConfigEntry: intConfigEntries) {
			String key = intConfigEntry.substring("IntConfig".length());
			String value = oldResponse.getValue(intConfigEntry);
			if (isNullOrEmpty(key) || isNullOrEmpty(value)) {
			    throw new FunctionException("Connection Exception", "Internal config name and value cannot be empty.");
			}
			newResponse.setValue("internalconfig#", key + "=" + value);
		}
	}
	
	public static void copyMultiValues(ColumnMetadata fromAccessor, ColumnMetadata toAccessor, boolean truncateNodePath) throws FunctionException {
		String[] names = fromAccessor.findNames("*");
		
		for (String name: names) {
			int count = fromAccessor.getValueCount(name);
			String newName = name;
			
			if (truncateNodePath) {
				int pos = name.indexOf(":");
				
				if (pos != -1) {
					newName = name.substring(pos + 1);
			    }
			}

			for (int i = 0; i < count; i++) {
				toAccessor.setValueAt(newName, fromAccessor.getValueAt(name, i), i);
			}
		}
	}

	// Splits a list whose items may be enclosed in square brackets
    public static String[] splitBracketedList(String strValue) {
        String[] array = null;
        if (strValue.indexOf('[') == -1) {
            // The field does not have square brackets -> fallback to regular splitting by comma
            array = splitByChar(strValue, ',');
        }
        else {
            // The data is presented as square brackets -> parse it char by char
            Vector vector = new Vector();
            char ch;
            int bracketLevel = 0;
            StringBuilder sbCurItem = new StringBuilder();
            String strCurItem = null;
            for (int i = 0; i < strValue.length(); i++) {
                ch = strValue.charAt(i);
                if (ch == '[' && bracketLevel == 0) {
                    // This is the beginning bracket.
                    bracketLevel++;
                    if (bracketLevel > 1)
                        sbCurItem.append(ch);
                }
                else if (ch == ']') {
                    // This is the ending bracket.
                    bracketLevel--;
                    if (bracketLevel > 1)
                        sbCurItem.append(ch);
                }
                else if (bracketLevel > 0) {
                    // This is a data char inside square brackets. Add it to the current item
                    sbCurItem.append(ch);
                }

                if (bracketLevel == 0 && ch == ',' && sbCurItem.length() > 0) {
                    // End of the current item is detected
                    strCurItem = sbCurItem.toString();
                    vector.add(strCurItem);
                    sbCurItem.setLength(0);
                }
            }

            if (bracketLevel == 0 && sbCurItem.length() > 0) {
                // End of the current item is detected
                strCurItem = sbCurItem.toString();
                vector.add(strCurItem);
                sbCurItem.setLength(0);
            }

            // Convert temporary Vector to String[] that will be stored in the returned value
            array = new String[vector.size()];
            for (int i = 0; i < array.length; i++)
                array[i] = (String)vector.elementAt(i);
        }

        return array;
    }

    public static Enumeration keysEnumeration(HashMap hashMap) {
        return Collections.enumeration(hashMap.keySet());
    }
    
    @SuppressWarnings("unchecked")
	public static <Tk, Tv> Enumeration typedKeysEnumeration(HashMap<Tk, Tv> hashMap) {
        return Collections.enumeration(hashMap.keySet());
    }

    public static void selfTest(String[] args) throws Exception {
    	// Test formatTimeSpan and parseTimeSpan
    	try {
			formatTimeSpan(parseTimeSpan("1.11:22:43.1234567"));
			formatTimeSpan(parseTimeSpan("-1.11:22:43.1234567"));
			formatTimeSpan(1);
			formatTimeSpan(10000);
			formatTimeSpan(10000000);
			formatTimeSpan(10000000000L);
			formatTimeSpan(-1);
			formatTimeSpan(-10000);
			formatTimeSpan(-10000000);
			formatTimeSpan(-10000000000L);
			if (!decodeXmlEntities("abc&#13;def").equals("abc\rdef")) {
				throw new Exception("Decode XML failed.");
			}
			if (!decodeXmlEntities("abc&#x0D;def").equals("abc\rdef")) {
				throw new Exception("Decode XML failed.");
			}
			if (!decodeXmlEntities("abc&#xD;def").equals("abc\rdef")) {
				throw new Exception("Decode XML failed.");
			}
			if (!decodeXmlEntities("abc&#82;def").equals("abcRdef")) {
				throw new Exception("Decode XML failed.");
			}
		}
		catch (FunctionException e) {}
    }
    
    /**
     * The text without the characters that are not letters, digits or '_'.
     */
    public static String stripNonWordChars(String text) {
        return text == null ? null : text.replaceAll("\\W", "");
    }

    public static Vector splitToTokens(String text) {
        Vector tokens = new Vector();

        String[] stringTokens = text.split(",");

        for (String stringToken : stringTokens) {
          tokens.add(new Token(stringToken));
        }

        return tokens;
      }
    
    public static final URL[] getClassPathUrls() {
    	return ClassPathLoader.getUrls();
    }
}
