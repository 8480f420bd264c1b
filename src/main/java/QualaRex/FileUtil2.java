package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

public class FileUtil2 {

	static int STATE_FRAGMENT = 2;
	static int STATE_VALUE = 1;
	static int STATE_AT = 3;
	static int STATE_START;
	static int MODE_COLON;
	static int MODE_OPS;
	static Hashtable registry;
	static Vector entries;

	public static final String OPERATION_NAME = "RSBOperation";
	public static boolean debugEnabled = false;
	private static final String MOBILE_AGENT_REGEX = ".*(android|avantgo|blackberry|blazer|compal|elaine|fennec|hiptop|iemobile|ip(hone|od|ad)|iris|kindle|lge |maemo|midp|mmp|opera m(ob|in)i|palm( os)?|phone|p(ixi|re)\\/|plucker|pocket|psp|symbian|treo|up\\.(browser|link)|vodafone|wap|windows (ce|phone)|xda|xiino).*";
	private static final String MOBILE_PREFIX_REGEX = "(htc|lg|mot|nokia|samsun|sonyer|zte).*";
	private static Pattern mobileAgentPattern = null;
	private static Pattern mobilePrefixPattern = null;

	static {
		FileUtil2.STATE_FRAGMENT = 2;
		FileUtil2.STATE_VALUE = 1;
		FileUtil2.STATE_AT = 3;
		FileUtil2.STATE_START = 0;
		FileUtil2.MODE_OPS = 0;
		FileUtil2.MODE_COLON = 1;
		FileUtil2.registry = new Hashtable();
		FileUtil2.entries = new Vector();
	}

	public static boolean isEmpty(final String s) {
		boolean b;
		if (s != null && s.length() > 0) {
			b = false;
		} else {
			b = true;
		}
		return b;
	}

	public static String toOpsName(final String s) {
		return formatOperationName(s, FileUtil2.MODE_OPS);
	}

	public static String toColonName(final String s) {
		return formatOperationName(s, FileUtil2.MODE_COLON);
	}

	static String formatOperationName(final String original, final int mode) {
		if (original == null || original.length() == 0) {
			return null;
		}
		final int dotIndex = original.lastIndexOf(46);
		final char[] chars = original.toCharArray();
		if (dotIndex != -1 || (chars[0] >= 'A' && chars[0] <= 'Z')) {
			return null;
		}
		int uppercaseIndex = -1;
		for (int i = 0; i < chars.length; ++i) {
			if (chars[i] >= 'A' && chars[i] <= 'Z') {
				uppercaseIndex = i;
				break;
			}
		}
		if (uppercaseIndex == -1 || uppercaseIndex == 0) {
			return null;
		}
		final char[] array = chars;
		final int n = 0;
		array[n] -= ' ';
		if (mode == FileUtil2.MODE_OPS) {
			return new String(chars, 0, uppercaseIndex).toLowerCase() + "ops." + original.substring(uppercaseIndex);
		}
		if (mode == FileUtil2.MODE_COLON) {
			return new String(chars, 0, uppercaseIndex).toLowerCase() + ":" + original.substring(uppercaseIndex).toLowerCase();
		}
		return null;
	}

	public static String toFormatterName(final String feedName, final int mode) {
		String s = feedName;
		final String[] split = feedName.split("\\.");
		if (split.length > 1) {
			final int opsIndex = split[split.length - 2].indexOf("Ops");
			if (opsIndex != -1) {
				final char[] array = split[split.length - 2].substring(0, opsIndex).toCharArray();
				if (array.length > 1 && array[0] >= 'A' && array[0] <= 'Z') {
					array[0] += ' ';
					s = new String(array) + split[split.length - 1];
				}
			}
		}
		int index = 0;
		Label_0134: {
			if (mode == 2 || mode == 3 || mode == 4) {
				index = s.indexOf("rssbus.formatters.");
				if (index != -1) {
					index += "rssbus.formatters.".length();
					break Label_0134;
				}
			}
			index = 0;
		}
		if (index > 0) {
			s = s.substring(index).toLowerCase();
		}
		return s;
	}

	public static String getClassName(final Executable obj) {
		final Class<? extends Executable> class1 = obj.getClass();
		return class1.getName();
	}

	static void appendTrace(final String s, final TraceLog traceLog) {
		if (s != null && traceLog != null) {
			if (traceLog.trace == null) {
				traceLog.trace = "";
			}
			traceLog.trace = traceLog.trace + "\t" + s;
		}
	}

	static boolean traceContains(final String s, final TraceLog traceLog) {
		return s != null && traceLog != null && traceLog.trace != null && traceLog.trace.toLowerCase().indexOf(s.toLowerCase()) != -1;
	}

	static String escapeChars(final String s, final char[] array, final char c) {
		String string = "";
		for (int i = 0; i < s.length(); ++i) {
			final char char1 = s.charAt(i);
			if (char1 == c) {
				string += c;
			}
			else {
				for (int j = 0; j < array.length; ++j) {
					if (char1 == array[j]) {
						string += c;
						break;
					}
				}
			}
			string += char1;
		}
		return string;
	}

	static String escapeXml(final String s) {
		if (s == null) {
			return null;
		}
		final StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); ++i) {
			final char char1 = s.charAt(i);
			if (char1 > '\u007f') {
				if (char1 >= '\u0100' && i < s.length() - 1) {
					if (i < s.length() - 1) {
						final char char2 = s.charAt(i + 1);
						if (Character.isSurrogatePair(char1, char2)) {
							sb.append("&#" + Character.toCodePoint(char1, char2) + ";");
							++i;
						}
						else {
							sb.append("&#" + (int) char1 + ";");
						}
					}
					continue;
				}
				else {
					sb.append("&#" + (int) char1 + ";");
					continue;
				}
			}
			else if (char1 < ' ' && (char1 == '\t' || char1 == '\n' || char1 == '\r')) {
				sb.append(char1);
				continue;
			}
			switch (char1) {
			case '<': {
				sb.append("&lt;");
				break;
			}
			case '>': {
				sb.append("&gt;");
				break;
			}
			case '&': {
				sb.append("&amp;");
				break;
			}
			case '\'': {
				sb.append("&apos;");
				break;
			}
			case '\"': {
				sb.append("&quot;");
				break;
			}
			default: {
				sb.append(char1);
				break;
			}
			}
		}
		return sb.toString();
	}

	public static String resolveService(final String s) throws FunctionException {
		return ScriptRegistry.forOfx().resolveScript(s);
	}

	public static void parseQueryString(final String s, final AttributeItem elementRef, final String[] array) throws FunctionException {
		final String s2 = "";
		if (array != null && array.length > 0) {
			array[0] = s;
		}
		int index = s.indexOf(63);
		int index2 = s.indexOf(35);
		if (index2 != -1 && index2 + 1 < index) {
			final String substring = s.substring(index2 + 1, index);
			if (array != null && array.length > 1) {
				array[1] = substring;
			}
		}
		else {
			index2 = -1;
		}
		if (index != -1) {
			if (array != null && array.length > 0) {
				if (index2 != -1 && array.length > 1) {
					array[0] = s.substring(index2 + 1, index);
				}
				else {
					array[0] = s.substring(0, index);
				}
			}
			final String[] split = s.substring(index + 1).split("&");
			for (int i = 0; i < split.length; ++i) {
				final String[] split2 = split[i].split("=", 2);
				final String name = StringCodec2.decode(3, split2[0]);
				String value = "";
				if (!name.equals("")) {
					if (split2.length > 1) {
						value = StringCodec2.decodeValue(3, split2[1]);
					}
					elementRef.addValue(name + "#", value);
				}
			}
		}
	}

	static String currentIsoTimestamp() {
		String currentIsoTimestamp = "";
		final Date date = new Date();
		final Calendar instance = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		instance.setTime(date);
		currentIsoTimestamp = currentIsoTimestamp + instance.get(1) + "-";
		currentIsoTimestamp = currentIsoTimestamp + padNumber(instance.get(2) + 1, 2) + "-";
		currentIsoTimestamp = currentIsoTimestamp + padNumber(instance.get(5), 2) + "T";
		currentIsoTimestamp = currentIsoTimestamp + padNumber(instance.get(11), 2) + ":";
		currentIsoTimestamp = currentIsoTimestamp + padNumber(instance.get(12), 2) + ":";
		currentIsoTimestamp += padNumber(instance.get(13), 2);
		currentIsoTimestamp += "Z";
		return currentIsoTimestamp;
	}

	static String formatIsoTimestamp(final long n) {
		String formatIsoTimestamp = "";
		final Date date = new Date(n);
		final Calendar instance = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		instance.setTime(date);
		formatIsoTimestamp = formatIsoTimestamp + instance.get(1) + "-";
		formatIsoTimestamp = formatIsoTimestamp + padNumber(instance.get(2) + 1, 2) + "-";
		formatIsoTimestamp = formatIsoTimestamp + padNumber(instance.get(5), 2) + "T";
		formatIsoTimestamp = formatIsoTimestamp + padNumber(instance.get(11), 2) + ":";
		formatIsoTimestamp = formatIsoTimestamp + padNumber(instance.get(12), 2) + ":";
		formatIsoTimestamp += padNumber(instance.get(13), 2);
		formatIsoTimestamp += "Z";
		return formatIsoTimestamp;
	}

	static String toQueryString(final AttributeItem elementRef) {
		final StringBuffer sb = new StringBuffer();
		final Vector searchItems = elementRef.searchItems((String)null, false);
		for (int i = 0; i < searchItems.size(); ++i) {
			final String s = (String)searchItems.elementAt(i);
			final String firstValue = elementRef.getFirstValue(s, false);
			if (i != 0) {
				sb.append('&');
			}
			sb.append(StringCodec2.encode(3, s));
			sb.append('=');
			sb.append(StringCodec2.encode(3, firstValue));
		}
		return sb.toString();
	}

	public static ResponseHandler2 openResource(final String s, final String s2) throws FunctionException {
		return resolveResource(null, s, s2);
	}

	public static ResponseHandler2 openResource(final RequestContext connectorHost, final String s) throws FunctionException {
		if (connectorHost == null || !connectorHost.getOptions().collectResults) {
			return new FileResource(s);
		}
		return new ResultCollector(s);
	}

	public static ResponseHandler2 openResource(final RequestContext connectorHost, final String s, final String s2) throws FunctionException {
		if (connectorHost == null || !connectorHost.getOptions().collectResults) {
			return new FileResource(s, s2);
		}
		return new ResultCollector(s, s2);
	}

	public static ResponseHandler2 resolveResource(final RequestContext connectorHost, final String s, String s2) throws FunctionException {
		if (s2 == null || s2.length() <= 0) {
			throw new FunctionException("rsb:url_check", "The URL was null or empty.");
		}
		final int index = s2.indexOf(63);
		final int index2 = s2.indexOf(35);
		int index3 = index;
		if (index2 != -1 && index2 < index) {
			index3 = index2;
		}
		String s3 = s2.toLowerCase();
		if (index3 != -1) {
			s3 = s3.substring(0, index);
		}
		if (connectorHost != null && connectorHost.getOptions().useResources) {
			// an existing file in the resource directory wins over an embedded script
			boolean found = false;
			if (connectorHost.getOptions().resourceDirectory != null && connectorHost.getOptions().resourceDirectory.length() > 0) {
				final String s4 = resolvePath(connectorHost.getOptions().resourceDirectory, s3);
				if (new File(s4).exists()) {
					found = true;
				}
			}
			if (!found && ScriptRegistry.forOfx().resolveScript(s3.toUpperCase()) != null) {
				s2 = "resource://" + s2.toUpperCase();
				s3 = s2.toLowerCase();
			}
		}
		ResponseHandler2 responseHandler2 = null;
		if (s3.startsWith("http://") || s3.startsWith("https://")) {
			responseHandler2 = (Connection3.useNativeCaller ? new RemoteFeedConnection(s2) : new RemoteFeed(s2));
		}
		else if (s3.startsWith("rsbcache://local/")) {
			responseHandler2 = new CachedFeedCall(s2);
		}
		else if (s3.startsWith("file://")) {
			final String resolvePathInContext = resolvePathInContext(connectorHost, s, s2.substring("file://".length(), s3.length()));
			responseHandler2 = new FileFeed("file://" + resolvePathInContext);
		}
		else if (s3.startsWith("resource://")) {
			if (!s3.endsWith(".rsb") && !s3.endsWith(".rsd")) {
				throw new FunctionException("rsb:call", "Only .rsb resources can be executed using a resource:// call.");
			}
			responseHandler2 = openResource(connectorHost, s2);
		}
		else {
			String s5 = null;
			if (!s3.endsWith(".rsb") && !s3.endsWith(".rst") && !s3.endsWith(".rsd") && !s3.endsWith(".rsc") && !s3.endsWith(".rse")) {
				responseHandler2 = new RsbOperation(s2);
			}
			else {
				s5 = resolvePathInContext(connectorHost, s, s2);
				if (connectorHost != null) {
					final ResourceLocation resolveResourceLocation = resolveResourceLocation(connectorHost, s5);
					final FileServiceRouter fileServiceRouter = new FileServiceRouter(connectorHost);
					final String resolvePathInContext2 = resolvePathInContext(connectorHost, resolveResourceLocation.parentPath, ".rst");
					String s6 = "";
					try {
						if (!fileServiceRouter.readText(s5).equals(".rst") && fileServiceRouter.hasAttribute(resolvePathInContext2, null) && s3.endsWith(".rst")) {
							final AttributeItem master = connectorHost.getItem("_master");
							connectorHost.request.itemNames.add("_master");
							master.setValueRaw("content", resolveResourceLocation.path);
							resolveResourceLocation.path = resolvePathInContext2;
						}
						if (fileServiceRouter.hasAttribute(resolveResourceLocation.path, "")) {
							s5 = resolveResourceLocation.path;
							s6 = resolveResourceLocation.parentPath;
							responseHandler2 = openResource(connectorHost, s5, s6);
						}
					}
					catch (IOException ex) {}
					catch (FunctionException ex2) {}
				}
				ResponseHandler2 openResource;
				if ((openResource = responseHandler2) == null) {
					final RequestContext connectorHost2 = connectorHost;
					final String s7 = s5;
					openResource = openResource(connectorHost2, s7);
				}
				responseHandler2 = openResource;
			}
		}
		return responseHandler2;
	}

	public static String getParentPath(final String pathname) {
		String s = pathname;
		final File file = new File(pathname);
		if (file.getParentFile() != null) {
			s = file.getParentFile().getAbsolutePath();
		}
		return s;
	}

	public static ResourceLocation resolveResourceLocation(final RequestContext connectorHost, String s) throws FunctionException {
		final String s2 = s;
		String substring = "";
		final int index = s.indexOf(63);
		if (index != -1) {
			s = s2.substring(0, index);
			substring = s2.substring(index);
		}
		final String replaceAll = s.replaceAll("\\\\", "/");
		final String replaceAll2 = connectorHost.request.rootPath.replaceAll("\\\\", "/");
		String s3 = replaceAll2;
		if (!replaceAll2.endsWith("/")) {
			s3 = replaceAll2 + "/";
		}
		final FileServiceRouter fileServiceRouter = new FileServiceRouter(connectorHost);
		final ResourceLocation resourceLocation = new ResourceLocation();
		resourceLocation.path = replaceAll + substring;
		resourceLocation.parentPath = getParentPath(replaceAll);
		boolean b = false;
		try {
			String substring2 = "";
			if (!fileServiceRouter.hasAttribute(replaceAll, "")) {
				substring2 = replaceAll;
				if (substring2.startsWith(s3)) {
					substring2 = substring2.substring(s3.length());
				}
				if (substring2.startsWith("~/")) {
					substring2 = substring2.substring(2);
				}
				// look for the file inside "@@" folders, first below the top folder, then below the root
				boolean b2 = false;
				final int index2 = substring2.indexOf(47);
				if (index2 > 0) {
					final String resolveContextPath = resolvePathInContext(connectorHost, connectorHost.request.rootPath, substring2.substring(0, index2));
					final FileEntry[] listFiles = fileServiceRouter.listFiles(resolveContextPath, "*", "file");
					if (listFiles != null) {
						for (final FileEntry fileInfo : listFiles) {
							if (fileInfo.name.startsWith("@@")) {
								final String resolvePathInContext = resolvePathInContext(connectorHost, resolvePathInContext(connectorHost, connectorHost.request.rootPath, fileInfo.name), replaceAll.substring((resolveContextPath + "/").length()));
								if (fileServiceRouter.hasAttribute(resolvePathInContext, "")) {
									resourceLocation.path = resolvePathInContext + substring;
									b2 = true;
									break;
								}
							}
						}
					}
				}
				if (!b2) {
					final String root = connectorHost.request.rootPath;
					final FileEntry[] listFiles2 = fileServiceRouter.listFiles(root, "*", "file");
					if (listFiles2 != null) {
						FileEntry[] array2;
						for (int length2 = (array2 = listFiles2).length, j = 0; j < length2; ++j) {
							final FileEntry fileInfo2 = array2[j];
							if (fileInfo2.name.startsWith("@@")) {
								final String resolvePathInContext2 = resolvePathInContext(connectorHost, resolvePathInContext(connectorHost, resolvePath(connectorHost.request.rootPath, ".."), fileInfo2.name), replaceAll.substring(root.length()));
								if (fileServiceRouter.hasAttribute(resolvePathInContext2, "")) {
									resourceLocation.path = resolvePathInContext2 + substring;
									b = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		catch (IOException ex) {}
		return resourceLocation;
	}

	public static String getServerRootUrl() {
		String string = "";
		if (RequestContext2.getContext() != null) {
			try {
				final ResourceSource2 settings = RequestContext2.getContext().getSettings();
				final UrlPath urlPath = new UrlPath(settings.getUrl());
				final String s = urlPath.isDefaultPort() ? "" : ":" + urlPath.getPort();
				string = urlPath.getScheme() + "://" + urlPath.getHost() + s + urlPath.getPath();
			}
			catch (Exception ex) {}
		}
		return string;
	}

	public static String getServerUrl() {
		String string = "";
		if (RequestContext2.getContext() != null) {
			final ResourceSource2 settings = RequestContext2.getContext().getSettings();
			try {
				final UrlPath urlPath = new UrlPath(settings.getUrl());
				final String s = urlPath.isDefaultPort() ? "" : ":" + urlPath.getPort();
				string = urlPath.getScheme() + "://" + urlPath.getHost() + s + settings.getPath();
			}
			catch (Exception ex) {}
		}
		return string;
	}

	public static String canonicalizePath(final String s) {
		final FileSystem fileSystem = new FileServiceRouter(null);
		try {
			return fileSystem.normalizePath(s);
		}
		catch (Exception ex) {
			return null;
		}
	}

	public static boolean bytesEqual(final byte[] array, final byte[] array2) {
		if (array == null && array2 == null) {
			return true;
		}
		if (array == null || array2 == null) {
			return false;
		}
		if (array.length != array2.length) {
			return false;
		}
		for (int i = 0; i < array.length; ++i) {
			if (array[i] != array2[i]) {
				return false;
			}
		}
		return true;
	}

	public static byte[] sha1OfString(final String s) throws FunctionException {
		final byte[] s2 = StringCodec2.toBytes(s);
		byte[] digest = null;
		try {
			digest = MessageDigest.getInstance("SHA1").digest(s2);
		}
		catch (Exception ex) {
			throw new FunctionException("rsbSignScript", "Could not compute hash.");
		}
		return digest;
	}

	public static byte[] computeSha1(final byte[] input) throws FunctionException {
		byte[] digest = null;
		try {
			digest = MessageDigest.getInstance("SHA1").digest(input);
		}
		catch (Exception ex) {
			throw new FunctionException("rsbSignScript", "Could not compute hash.");
		}
		return digest;
	}

	public static String readFileText(final RequestContext requestContext, final String s) throws FunctionException {
		return readFileText(requestContext, s, false);
	}

	public static String readFileText(final RequestContext requestContext, final String s, final boolean b) throws FunctionException {
		String string = "";
		InputStream inputStream = null;
		try {
			RequestContext context = null;
			if (requestContext != null) {
				context = ((RequestWrapper)requestContext).getContext();
			}
			final FileServiceRouter fileServiceRouter = new FileServiceRouter(context);
			inputStream = fileServiceRouter.openInputStream(s, "r", false);
			final byte[] b2 = new byte[10240];
			final ByteArrayOutputStream all = new ByteArrayOutputStream();
			String s2 = null;
			while (true) {
				final int read = inputStream.read(b2, 0, b2.length);
				if (read <= 0) {
					break;
				}
				all.write(b2, 0, read);
			}
			final byte[] data = all.toByteArray();
			if (b) {
				s2 = StringCodec2.toEncodedText(data, 0, data.length);
			}
			else {
				s2 = StringCodec2.toText(data, 0, data.length);
			}
			string += s2;
		}
		catch (IOException ex) {
			throw new FunctionException("CRSBUtils", "Could not read the file " + s + ". " + ExceptionText.getMessage(ex));
		}
		finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			}
			catch (Exception ex2) {}
		}
		return string;
	}

	static String computeMd5Key(final RequestContext connectorHost, final String s, final String s2) {
		final String string = s + s2;
		byte[] digest = null;
		try {
			digest = MessageDigest.getInstance("MD5").digest(string.getBytes());
		}
		catch (NoSuchAlgorithmException ex) {}
		if (digest == null) {
			digest = string.getBytes();
		}
		return encodeBytes(digest);
	}

	static String computeFileKey(final RequestContext connectorHost, final String s) {
		String string = "";
		final FileService fileService = (FileService) connectorHost.getService("file.service");
		try {
			string += fileService.getSize(s);
		}
		catch (Exception ex) {}
		return computeMd5Key(connectorHost, s, string);
	}

	public static String getFileExtension(final String s) {
		String substring = null;
		final int lastIndex = s.lastIndexOf(46);
		if (lastIndex > 0) {
			substring = s.substring(lastIndex + 1);
		}
		return substring;
	}

	public static String getFileName(String s) {
		final SessionContext context = RequestContext2.getContext();
		if (context != null && s.startsWith("~")) {
			s = context.resolveName(s);
		}
		final File file = new File(s);
		return file.getName();
	}

	public static String getCanonicalPath(final String pathname) {
		final File file = new File(pathname);
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		}
		catch (IOException ex) {
			canonicalPath = file.getAbsolutePath();
		}
		return canonicalPath;
	}

	static int parseIntSafe(final String s) {
		int int1 = 0;
		try {
			int1 = Integer.parseInt(s);
		}
		catch (Exception ex) {}
		return int1;
	}

	public static String replaceExtension(final String s, final String s2) {
		String string = null;
		final String fileName = getFileName(s);
		if (fileName != null && fileName.endsWith(".rsb")) {
			string = fileName.substring(0, fileName.length() - 4) + "." + s2;
		}
		return string;
	}

	public static String getRootPath(final String pathname) {
		final File file = new File(pathname);
		String s = "";
		if (file.getParentFile() != null) {
			File parentFile;
			for (parentFile = file; parentFile.getParentFile() != null; parentFile = parentFile.getParentFile()) {}
			s = parentFile.getPath();
		}
		return s;
	}

	public static String getStackTraceString(final Throwable t) {
		final StringWriter out = new StringWriter();
		final PrintWriter s = new PrintWriter(out, true);
		t.printStackTrace(s);
		s.flush();
		out.flush();
		return out.toString();
	}

	public static String stripQuery(final String s) {
		String substring = s;
		final int index = s.indexOf(63);
		if (index != -1) {
			substring = substring.substring(0, index);
		}
		return substring;
	}

	static String encodeString(final String s) {
		return StringCodec2.encode(8, s);
	}

	static String encodeBytes(final byte[] array) {
		return StringCodec2.bytesToString(StringCodec2.encodeBytes(8, array));
	}

	static String encodeComponent(final String s) {
		return StringCodec2.encode(1, s);
	}

	static String decodeComponent(final String s) {
		return StringCodec2.decode(1, s);
	}

	public static String encodeBytesBase(final byte[] b) {
		return StringCodec2.bytesToString(StringCodec2.encodeBytes(1, b));
	}

	public static byte[] decodeBytes(final byte[] input) {
		return StringCodec2.decodeBytes(1, input);
	}

	public static String padNumber(final int i, final int n) {
		final String string = "" + i;
		if (string.length() >= n) {
			return string;
		}
		String string2 = "";
		for (int j = 0; j < n - string.length(); ++j) {
			string2 += "0";
		}
		return string2 + string;
	}

	public static String sanitizeAlnum(final String s) {
		String string2;
		if (s == null) {
			string2 = null;
		}
		else {
			string2 = "";
			for (int i = 0; i < s.length(); ++i) {
				final char char1 = s.charAt(i);
				if (char1 >= 'A' && char1 <= 'Z') {
					string2 += (char)(char1 + ' ');
				}
				else if (char1 < 'a' || char1 > 'z') {
					if (char1 < '0' || char1 > '9') {
						return null;
					}
					string2 += char1;
				}
				else {
					string2 += char1;
				}
			}
		}
		return string2;
	}

	public static String toIdentifier(final String s) {
		String string2;
		if (s == null) {
			string2 = null;
		}
		else {
			string2 = "";
			for (int i = 0; i < s.length(); ++i) {
				final char char1 = s.charAt(i);
				if (char1 >= 'A' && char1 <= 'Z') {
					string2 += (char)(char1 + ' ');
				}
				else if ((char1 < 'a' || char1 > 'z') && (char1 < '0' || char1 > '9')) {
					if (i == 0) {
						string2 += 'a';
					}
					else {
						string2 += '_';
					}
				}
				else {
					string2 += char1;
				}
			}
		}
		return string2;
	}

	static boolean isInteger(final String s) {
		boolean b = false;
		try {
			Integer.parseInt(s);
			b = true;
		}
		catch (Exception ex) {}
		return b;
	}

	static boolean hasText(final String s) {
		boolean b;
		if (s != null && !s.equals("")) {
			b = true;
		}
		else {
			b = false;
		}
		return b;
	}

	static ColumnDefinition parseName(final String s) {
		return parseNameWithCase(s, false);
	}

	static ColumnDefinition parseNameWithCase(final String s, final boolean b) {
		return parseNameInternal(s, b);
	}

	static ColumnDefinition parseNameInternal(final String s, final boolean b) {
		if (s == null || s.equals("")) {
			return null;
		}
		final char[] array = new char[s.length()];
		int i = 0;
		final ColumnDefinition columnSpecificationX = new ColumnDefinition();
		int n = FileUtil2.STATE_START;
		for		(int j = 0; j < s.length(); ++j) {
			final char char1 = s.charAt(j);
			if ((char1 >= 'a' && char1 <= 'z') || char1 == '_' || char1 == '-' || char1 == '@') {
				if (j == 0 && char1 == '@') {
					n = FileUtil2.STATE_AT;
					columnSpecificationX.isAttribute = true;
				}
				else {
					if (n == FileUtil2.STATE_FRAGMENT) {
						return null;
					}
					array[i++] = char1;
				}
			}
			else if (char1 >= 'A' && char1 <= 'Z') {
				if (n == FileUtil2.STATE_FRAGMENT) {
					return null;
				}
				if (n == FileUtil2.STATE_AT) {
					array[i++] = char1;
				}
				else {
					array[i++] = (char)(b ? char1 : (char1 + ' '));
				}
			}
			else if (char1 >= '0' && char1 <= '9') {
				array[i++] = char1;
			}
			else if (char1 == ':') {
				if (n != FileUtil2.STATE_START && n != FileUtil2.STATE_AT) {
					return null;
				}
				columnSpecificationX.prefix = ((i > 0) ? new String(array, 0, i) : null);
				i = 0;
				n = FileUtil2.STATE_VALUE;
			}
			else if (char1 == '#') {
				if (n == FileUtil2.STATE_AT) {
					array[i++] = char1;
				}
				else {
					if (i == 0) {
						return null;
					}
					if (n == FileUtil2.STATE_FRAGMENT) {
						return null;
					}
					if (columnSpecificationX.hasWildcard) {
						return null;
					}
					columnSpecificationX.name = new String(array, 0, i);
					columnSpecificationX.hasIndex = true;
					i = 0;
					n = FileUtil2.STATE_FRAGMENT;
				}
			}
			else if (char1 == '*') {
				if (n == FileUtil2.STATE_FRAGMENT) {
					return null;
				}
				if (n == FileUtil2.STATE_AT) {
					array[i++] = char1;
				}
				else {
					columnSpecificationX.hasWildcard = true;
					array[i++] = char1;
				}
			}
			else {
				if (n != FileUtil2.STATE_AT) {
					return null;
				}
				array[i++] = char1;
			}
		}
		if (i > 0) {
			if (n == FileUtil2.STATE_AT) {
				final ColumnDefinition parseName = parseName(new String(array, 0, i));
				if (parseName == null) {
					return null;
				}
				columnSpecificationX.name = '@' + parseName.name;
			}
			else if (n == FileUtil2.STATE_FRAGMENT) {
				columnSpecificationX.indexText = new String(array, 0, i);
				try {
					columnSpecificationX.index = Integer.parseInt(columnSpecificationX.indexText);
					if (columnSpecificationX.index == 0) {
						return null;
					}
				}
				catch (Exception ex) {
					return null;
				}
			}
			else {
				columnSpecificationX.name = new String(array, 0, i);
			}
		}
		if (columnSpecificationX.name != null) {
			final StringBuffer sb = new StringBuffer(((columnSpecificationX.prefix != null) ? columnSpecificationX.prefix.length() : 0) + columnSpecificationX.name.length() + 2);
			if (columnSpecificationX.prefix != null) {
				sb.append(columnSpecificationX.prefix).append(':');
			}
			sb.append(columnSpecificationX.name);
			if (columnSpecificationX.indexText != null) {
				sb.append('#').append(columnSpecificationX.indexText);
			}
			columnSpecificationX.fullName = sb.toString();
			columnSpecificationX.complete();
			return columnSpecificationX;
		}
		return null;
	}

	static String normalizeItemName(String s) throws FunctionException {
        StringBuffer stringbuffer = new StringBuffer();
        if(s == null || s.equals(""))
            throw new FunctionException("rsb:name_check", "The item name was null or empty.");
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(c >= 'A' && c <= 'Z')
                stringbuffer.append((char)(c + 32));
            else
            if(c >= 'a' && c <= 'z' || c >= '0' && c <= '9')
                stringbuffer.append(c);
            else
            if(c == '_')
                stringbuffer.append(c);
            else
                throw new FunctionException("rsb:name_check", "The item name '" + s + "' is not a valid RSSBus item name.");
        }

        return stringbuffer.toString();
    }
	
	public static Vector listFilesMatching(final String s, final String s2) {
		final Vector<String> vector = new Vector<String>();
		final File file = new File(s);
		String[] array;
		if ((array = file.list()) != null) {
			for (int i = 0; i < array.length; ++i) {
				final String s3 = array[i];
				if (WildcardMatcher2.matchPattern(s3, s2)) {
					vector.add(s3);
				}
			}
		}
		return vector;
	}

	public static String resolveContextPath(final RequestContext connectorHost, String resolvePathInContext) {
		final String s = "";
		if (resolvePathInContext != null && resolvePathInContext.length() > 0) {
			if (resolvePathInContext.charAt(0) == '~') {
				final SessionContext context = RequestContext2.getContext();
				if (context != null) {
					resolvePathInContext = context.resolveName(resolvePathInContext);
				}
				else if (connectorHost != null) {
					resolvePathInContext = resolvePathInContext(connectorHost, (String) connectorHost.pathStack.peek(), resolvePathInContext);
				}
			}
			else if (connectorHost != null && !resolvePathInContext.startsWith("http://") && !resolvePathInContext.startsWith("https://")) {
				resolvePathInContext = resolvePathInContext(connectorHost, (String) connectorHost.pathStack.peek(), resolvePathInContext);
			}
		}
		else {
			resolvePathInContext = s;
		}
		return resolvePathInContext;
	}

	public static String stripRootPrefix(String substring) {
		final String s = "";
		final SessionContext context = RequestContext2.getContext();
		if(substring.length() > 0)
		{
		    String s1 = "";
		    if(context != null)
		    {
		    	s1 = context.resolveName("~");
		    }
		    else
		    {
		        s1 = OfxDataProvider.getRootPath();
		    }
		    if(s1.length() > 0)
		    {
		        // a path that does not contain the root yields an empty string
		        int i = substring.indexOf(s1);
		        if(i != -1)
		            substring = substring.substring(0, i) + substring.substring(i + s1.length());
		        else
		            substring = s;
		        if(substring.startsWith("/"))
		            substring = substring.length() <= 1 ? "" : substring.substring(1);
		    }
		}
		else
		{
		    substring = s;
		}
		return substring;
	}

	public static String resolvePath(final String s, final String s2) {
		return resolvePathInContext(null, s, s2);
	}

	public static String resolvePathInContext(final RequestContext connectorHost, final String parent, final String pathname) {
		final String s = pathname;
		if (s == null) {
			return null;
		}
		String absolutePath = s;
		if (absolutePath.charAt(0) == '~') {
			final SessionContext context = RequestContext2.getContext();
			if (context != null) {
				String s2 = "";
				final int index = absolutePath.indexOf(63);
				if (index != -1) {
					s2 = absolutePath.substring(index);
					absolutePath = absolutePath.substring(0, index);
				}
				absolutePath = context.resolveName(absolutePath);
				absolutePath += s2;
				return absolutePath;
			}
			else if (connectorHost != null && pathname.length() > 1) {
				return resolvePathInContext(connectorHost, connectorHost.request.rootPath, pathname.replaceAll("~/", ""));
			}
		}
		final File file = new File(pathname);
		if (!isEmpty(parent) && !file.isAbsolute()) {
			File parent2 = new File(parent);
			if (parent2.isFile()) {
				parent2 = parent2.getParentFile();
			}
			absolutePath = new File(parent2, pathname).getAbsolutePath();
		}
		return absolutePath;
	}

	public static String normalizeSlashes(final String s) {
		return s.replaceAll("\\\\", "/");
	}

	public static String buildNamespaceDeclarations(final AttributeItem elementRef, final Hashtable hashtable, final boolean b) {
		String string = "";
		final NamespaceDeclaration namespace = new NamespaceDeclaration();
		final Vector searchItems = elementRef.searchItems((String)null, false);
		for (int i = 0; i < searchItems.size(); ++i) {
			final String s = (String)searchItems.elementAt(i);
			String extraAttribute = "";
			final int index = s.indexOf(58);
			if (index != -1) {
				final String substring = s.substring(0, index);
				if (!substring.equals("rss") && hashtable.get(substring) == null) {
					if (b) {
						extraAttribute = "http://schemas.microsoft.com/ado/2007/08/dataservices";
					}
					else {
						extraAttribute = elementRef.getExtraAttribute(substring);
					}
					if (extraAttribute != null) {
						namespace.declare(substring, extraAttribute);
						hashtable.put(substring, namespace.declaration);
						string = string + " " + namespace.declaration;
					}
					else {
						hashtable.put(substring, "xmlns:" + substring + "=\"" + "http://www.rssbus.com/ns?RsbOps/v2/anonymous/" + "\"");
						string = string + " xmlns:" + substring + "=\"" + "http://www.rssbus.com/ns?RsbOps/v2/anonymous/" + "\"";
					}
				}
			}
			else if (hashtable.get("x") == null) {
				hashtable.put("x", "xmlns:x=\"http://www.rssbus.com/ns?RsbOps/v2/anonymous/\"");
				string += " xmlns:x=\"http://www.rssbus.com/ns?RsbOps/v2/anonymous/\"";
			}
		}
		return string;
	}

	public static Vector splitTokens(final String s, String s2) {
		if (s2 == null) {
			s2 = " ,\t";
		}
		final Vector<String> vector = new Vector<String>();
		String string = "";
		for (int i = 0; i < s.length(); ++i) {
			final char char1 = s.charAt(i);
			boolean b = false;
			int j = 0;
			while (j < s2.length()) {
				if (char1 == s2.charAt(j)) {
					b = true;
					if (!string.equals("")) {
						vector.add(string.trim());
						string = "";
						break;
					}
					break;
				}
				else {
					++j;
				}
			}
			if (j == s2.length()) {
				string += char1;
			}
		}
		if (!string.equals("")) {
			vector.add(string.trim());
		}
		return vector;
	}

	static void applyContentTypeHeader(final RequestContext connectorHost) throws FunctionException {
		if (connectorHost.findItem("_httpheaders") == null) {
			return;
		}
		if (connectorHost.request.contentType != null) {
			return;
		}
		final String format = connectorHost.request.format;
		if (format != null) {
			if (format.equals("rss")) {
				connectorHost.findItem("_httpheaders").put("Content-Type", "application/xml");
			}
			else if (format.equals("json") || format.equals("odata_json") || format.equals("dsdefault_json") || format.equals("odata_action_json")) {
				connectorHost.findItem("_httpheaders").put("Content-Type", "application/json;charset=utf-8");
			}
			else if (format.equals("jsonp")) {
				connectorHost.findItem("_httpheaders").put("Content-Type", "application/javascript");
			}
			else if (format.equals("atom") || format.equals("odata") || format.equals("odata_action")) {
				connectorHost.findItem("_httpheaders").put("Content-Type", "application/atom+xml;charset=utf-8");
			}
			else if (format.equals("html") || format.equals("phone") || format.equals("phoneinfo")) {
				connectorHost.findItem("_httpheaders").put("Content-Type", "text/html");
			}
			else if (format.equals("csv")) {
				connectorHost.findItem("_httpheaders").put("Content-Type", "application/vnd.ms-excel");
			}
			else if (format.equals("tsv")) {
				connectorHost.findItem("_httpheaders").put("Content-Type", "text/tsv");
			}
			else if (format.equals("infoxml") || format.equals("dsmetadata") || format.equals("dsdefault")) {
				connectorHost.findItem("_httpheaders").put("Content-Type", "application/xml");
			}
			else if (format.equals("iqy")) {
				connectorHost.findItem("_httpheaders").put("Content-Type", "application/force-download");
			}
			else if (format.equals("wsdl")) {
				connectorHost.findItem("_httpheaders").put("Content-Type", "text/xml");
			}
			else if (format.equals("soap")) {
				connectorHost.findItem("_httpheaders").put("Content-Type", "text/xml");
			}
			else if (format.equals("null")) {
				return;
			}
		}
	}

	static String buildEncodedQuery(final AttributeItem elementRef) throws FunctionException {
		final Vector searchItems = elementRef.searchItems("*", true);
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < searchItems.size(); ++i) {
			if (i != 0) {
				sb.append("&");
			}
			final String s = (String)searchItems.elementAt(i);
			final Vector lookupValues = elementRef.lookupValues(s, true);
			for (int j = 0; j < lookupValues.size(); ++j) {
				if (j != 0) {
					sb.append("&");
				}
				sb.append(encodeQueryValue(s));
				String encodeQueryValue2 = encodeQueryValue((String)lookupValues.elementAt(j));
				if (encodeQueryValue2.equals("")) {
					encodeQueryValue2 = " ";
				}
				if (!encodeQueryValue2.equals("")) {
					sb.append("=");
					sb.append(encodeQueryValue2);
				}
			}
		}
		return sb.toString();
	}

	public static String decodeQueryValue(final String s) throws FunctionException {
		String b = s;
		if (s != null && s.length() > 0) {
			b = StringCodec2.decodeValue(3, s);
		}
		return b;
	}

	public static String encodeQueryValue(final String s) throws FunctionException {
		String d = s;
		if (s != null && s.length() > 0) {
			d = StringCodec2.encodeValue(3, s);
		}
		return d;
	}

	static String sanitizeFileName(String s) {
		final char[] array = { '\"', '/', '*', '<', '>', '?', '\\', '|' };
		int i = 0;
		if (s != null && !s.equals("")) {
			// only the first backslash becomes a dot, the rest are replaced below
			final int index = s.indexOf("\\");
			if (index != -1) {
				final int n = index + 1;
				s = s.substring(0, index) + "." + s.substring(n);
			}
			String string = "";
			boolean b = false;
			for (i = 0; i < s.length(); ++i) {
				int j;
				for (j = 0; j < array.length && s.charAt(i) != array[j]; ++j) {}
				if (j != array.length) {
					string += "_";
				}
				else {
					string += s.charAt(i);
				}
			}
			return string;
		}
		return "";
	}

	public static boolean matchesRegex(final String regex, final String input) {
		boolean b = false;
		if (Pattern.compile(regex).matcher(input).find()) {
			b = true;
		}
		return b;
	}

	public static void writeDebugLog(final String s) {
		if (!FileUtil2.debugEnabled) {
			return;
		}
		final byte[] bytes = StringCodec2.toOutputBytes(s + "\n");
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream("\\debug.txt", true);
			fileOutputStream.write(bytes, 0, bytes.length);
		}
		catch (Exception ex) {}
		finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			}
			catch (Exception ex2) {}
		}
	}

	public static String stripScheme(final String s) {
		String substring = s;
		final int index = s.indexOf(58);
		if (index > -1) {
			substring = s.substring(index + 1);
		}
		return substring;
	}

	public static boolean parseCallArguments(final String s, final AttributeItem elementRef) {
		if (s == null) {
			return false;
		}
		final int lastIndex = s.lastIndexOf(40);
		final int lastIndex2 = s.lastIndexOf(41);
		if (lastIndex != -1 && lastIndex2 != -1 && lastIndex2 > lastIndex + 1) {
			String substring = s.substring(lastIndex + 1, lastIndex2);
			if (substring.indexOf(39) != -1) {
				final String[] split = substring.split("'");
				substring = "";
				for (int i = 0; i < split.length; ++i) {
					substring += split[i];
				}
			}
			String[] array = null;
			if (substring.indexOf(44) > -1) {
				array = substring.split(",");
			}
			else {
				array = new String[] { substring };
			}
			for (int j = 0; j < array.length; ++j) {
				final int index = array[j].indexOf(61);
				if (index != -1) {
					elementRef.setValueRaw(array[j].substring(0, index), array[j].substring(index + 1));
				}
				else {
					elementRef.setValueRaw("_defaultVALUE", array[j]);
				}
			}
			return true;
		}
		return false;
	}

	public static void populateFileInfo(final String pathname, final RequestContext requestContext, final boolean b) {
		final String s = pathname;
		final RequestContext context = ((RequestWrapper)requestContext).getContext();
		boolean b2 = false;
		try {
			String format = context.request.format;
			if (!isEmpty(format)) {
				b2 = format.equals("phone");
			}
			if (!b2) {
				format = context.getScope().getValue("data:useragent");
				b2 = isMobileUserAgent(format);
			}
		}
		catch (Exception ex) {}
		final String root = context.request.rootPath;
		String s2 = getServerUrl();
		if (s2.endsWith("/")) {
			s2 = s2.substring(0, s2.length() - 1);
		}
		try {
			final File file = new File(pathname);
			final ScriptParser parser = new ScriptParser(s);
			parser.parse();
			final OperationInfo formatterUsage = parser.script.getUsage();
			if (formatterUsage != null) {
				String s3 = null;
				boolean b3 = false;
				for (int i = 0; i < formatterUsage.inputs.size(); ++i) {
					final MethodDefinition attribute = (MethodDefinition) formatterUsage.inputs.elementAt(i);
					if (attribute.name.endsWith("*") || attribute.name.endsWith("#") || attribute.required) {
						b3 = true;
						break;
					}
				}
				if (!isEmpty(formatterUsage.link)) {
					s3 = formatterUsage.url;
				}
				else if (s.toLowerCase().indexOf(root.toLowerCase()) != -1) {
					s3 = s2 + "/" + s.substring(root.length()).replace('\\', '/');
				}
				else {
					s3 = "";
				}
				requestContext.setAttribute("title", formatterUsage.title);
				requestContext.setAttribute("rss:title", formatterUsage.title);
				requestContext.setAttribute("description", formatterUsage.getDescription());
				requestContext.setAttribute("methods", formatterUsage.methods);
				requestContext.setAttribute("properties", formatterUsage.properties);
				if (b) {
					requestContext.setAttribute("infoxml", formatterUsage.toInfoXml());
				}
				requestContext.setAttribute("url", s3);
				requestContext.setAttribute("mdate", "" + formatIsoTimestamp(file.lastModified()));
				requestContext.setAttribute("infourl", s3 + "?@" + (b2 ? "phoneinfo" : "infoxml"));
				requestContext.setAttribute("filename", getFileName(s));
				if (!formatterUsage.title.equals("")) {
					requestContext.setAttribute("rss:title", formatterUsage.title);
				}
				else {
					requestContext.setAttribute("rss:title", file.getName());
				}
				if (b3) {
					requestContext.setAttribute("rss:link", s3 + "?@" + (b2 ? "phoneinfo" : "infoxml"));
				}
				else {
					requestContext.setAttribute("rss:link", s3);
				}
				requestContext.pushItem();
			}
		}
		catch (Exception ex2) {}
	}

	public static void parsePostData(final RequestContext connectorHost, final AttributeItem elementRef, final String str, final boolean b) {
		if (str != null && !str.equals("")) {
			try {
				if (b) {
					new JsonBodyParser().parse(elementRef, str);
				}
				else {
					new FeedParser().parse(elementRef, str);
				}
			}
			catch (FunctionException ex) {
				connectorHost.errors.add("InvalidPOSTData", ex);
			}
			try {
				// strip the OData data-services prefix from posted property names
				final Enumeration<String> enumeration = keysEnumeration(elementRef.getNamespaceMap());
				while (enumeration.hasMoreElements()) {
					final String s = enumeration.nextElement();
					final String namespace = elementRef.getExtraAttribute(s);
					if (namespace.equals("http://schemas.microsoft.com/ado/2007/08/dataservices")) {
						final Vector searchItems = elementRef.findValues("*");
						for (int i = 0; i < searchItems.size(); ++i) {
							final String value = (String) searchItems.elementAt(i);
							if (!value.startsWith(s + ":")) {
								continue;
							}
							final Vector lookupValues = elementRef.lookupValues(value, false);
							final String substring = value.substring(s.length() + 1);
							elementRef.resetAttribute(value);
							elementRef.putValues(substring, lookupValues);
						}
					}
				}
			}
			catch (FunctionException ex2) {
				connectorHost.errors.add("FailedToMapOdataProperties", ex2);
			}
		}
	}

	public static boolean matchesGlob(final String s, final String s2) {
		return WildcardMatcher2.matchPattern(s, s2);
	}

	public static boolean matchesGlobIgnoreCase(final String s, final String s2) {
		final String lowerCase = s.toLowerCase();
		final String lowerCase2 = s2.toLowerCase();
		return WildcardMatcher2.matchPattern(lowerCase, lowerCase2);
	}

	public static boolean isAppEngine() {
		return !isEmpty(System.getProperty("com.google.appengine.runtime.version"));
	}

	public static void checkGaeUnsupportedSettings(final RequestContext requestContext, final String[] array) throws FunctionException {
		final String[] array2 = { "cachefile", "proxy_server", "proxy_user", "proxy_password", "proxy_port" };
		for (int i = 0; i < array2.length; ++i) {
			final String d = requestContext.getAttribute(array2[i]);
			if (d != null && !d.equals("")) {
				throw new FunctionException("", array2[i] + " doesn't support in GAE platform.");
			}
		}
		if (array != null) {
			for (int j = 0; j < array.length; ++j) {
				final String d2 = requestContext.getAttribute(array[j]);
				if (d2 != null && !d2.equals("")) {
					throw new FunctionException("", array[j] + " doesn't support in GAE platform.");
				}
			}
		}
	}

	public static boolean isMobileUserAgent(String substring) {
		if (isEmpty(substring)) {
			return false;
		}
		if (FileUtil2.mobileAgentPattern == null) {
			FileUtil2.mobileAgentPattern = Pattern.compile(".*(android|avantgo|blackberry|blazer|compal|elaine|fennec|hiptop|iemobile|ip(hone|od|ad)|iris|kindle|lge |maemo|midp|mmp|opera m(ob|in)i|palm( os)?|phone|p(ixi|re)\\/|plucker|pocket|psp|symbian|treo|up\\.(browser|link)|vodafone|wap|windows (ce|phone)|xda|xiino).*", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		}
		if (FileUtil2.mobileAgentPattern.matcher(substring).matches()) {
			return true;
		}
		if (substring.length() > 6) {
			if (FileUtil2.mobilePrefixPattern == null) {
				FileUtil2.mobilePrefixPattern = Pattern.compile("(htc|lg|mot|nokia|samsun|sonyer|zte).*", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			}
			substring = substring.substring(0, 6);
			if (FileUtil2.mobilePrefixPattern.matcher(substring).matches()) {
				return true;
			}
		}
		return false;
	}

	public static String getPackageName(final Object o) {
		final Class<? extends Object> class1 = o.getClass();
		final Package package1 = class1.getPackage();
		return package1.getName();
	}

	public static Enumeration keysEnumeration(final HashMap m) {
		return Collections.enumeration(m.keySet());
	}
}
