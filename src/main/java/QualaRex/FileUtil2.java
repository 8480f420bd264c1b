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

	/**
	 * The STATE_ values are the states of the parseNameInternal state machine: STATE_START before
	 * any separator, STATE_VALUE after a ':' prefix, STATE_FRAGMENT after a '#' index marker,
	 * STATE_AT after a leading '@'. The static block assigns the same numbers again and sets
	 * STATE_START to 0.
	 */
	static int STATE_FRAGMENT = 2;
	static int STATE_VALUE = 1;
	static int STATE_AT = 3;
	static int STATE_START;
	/**
	 * These select the output form of formatOperationName; the static block sets MODE_OPS to 0 and
	 * MODE_COLON to 1.
	 */
	static int MODE_COLON;
	static int MODE_OPS;
	static Hashtable registry;
	static Vector entries;

	public static final String OPERATION_NAME = "RSBOperation";
	/**
	 * While false, writeDebugLog returns before building bytes or opening a file.
	 */
	public static boolean debugEnabled = false;
	private static final String MOBILE_AGENT_REGEX = ".*(android|avantgo|blackberry|blazer|compal|elaine|fennec|hiptop|iemobile|ip(hone|od|ad)|iris|kindle|lge |maemo|midp|mmp|opera m(ob|in)i|palm( os)?|phone|p(ixi|re)\\/|plucker|pocket|psp|symbian|treo|up\\.(browser|link)|vodafone|wap|windows (ce|phone)|xda|xiino).*";
	private static final String MOBILE_PREFIX_REGEX = "(htc|lg|mot|nokia|samsun|sonyer|zte).*";
	/**
	 * Compiled by isMobileUserAgent on its first use and reused afterwards; null means not yet
	 * compiled.
	 */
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

	/**
	 * Null and zero-length strings count as empty; a string holding only spaces does not.
	 */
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

	/**
	 * Splits a camel-case name at its first uppercase letter and rejoins the parts in the form
	 * chosen by mode. Null or empty input, any '.', a leading uppercase letter and a name with no
	 * uppercase letter all yield null.
	 */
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
		// Example "fooBar": uppercaseIndex is 3, MODE_OPS returns "foo" + "ops." + "Bar" =
		// "fooops.Bar", and MODE_COLON returns "foo:bar". The prefix goes through toLowerCase, so
		// when chars[0] is a lowercase letter the shift applied to it above does not show in the
		// result.
		if (mode == FileUtil2.MODE_OPS) {
			return new String(chars, 0, uppercaseIndex).toLowerCase() + "ops." + original.substring(uppercaseIndex);
		}
		if (mode == FileUtil2.MODE_COLON) {
			return new String(chars, 0, uppercaseIndex).toLowerCase() + ":" + original.substring(uppercaseIndex).toLowerCase();
		}
		// A mode other than MODE_OPS or MODE_COLON yields null.
		return null;
	}

	/**
	 * Works in two steps. First, when the next-to-last dotted segment contains "Ops", the text
	 * before "Ops" (first letter lowered) is joined to the last segment. Second, for modes 2, 3
	 * and 4, everything up to and including "rssbus.formatters." is cut away and the rest is
	 * lowercased.
	 */
	public static String toFormatterName(final String feedName, final int mode) {
		String formatterName = feedName;
		final String[] split = feedName.split("\\.");
		if (split.length > 1) {
			// Example "x.FooOps.bar": the segment "FooOps" has "Ops" at 3. That gives "Foo", then
			// "foo", and the name becomes "foobar". A prefix of a single character, such as in
			// "AOps", leaves the name unchanged because array.length must exceed 1.
			final int opsIndex = split[split.length - 2].indexOf("Ops");
			if (opsIndex != -1) {
				final char[] array = split[split.length - 2].substring(0, opsIndex).toCharArray();
				if (array.length > 1 && array[0] >= 'A' && array[0] <= 'Z') {
					array[0] += ' ';
					formatterName = new String(array) + split[split.length - 1];
				}
			}
		}
		int index = 0;
		Label_0134: {
			// Example "rssbus.formatters.Json" with mode 2: the prefix is found at 0, so index
			// becomes 18 and the result is "json". In other modes, or without the prefix, index
			// stays 0 and no substring is taken.
			if (mode == 2 || mode == 3 || mode == 4) {
				index = formatterName.indexOf("rssbus.formatters.");
				if (index != -1) {
					index += "rssbus.formatters.".length();
					break Label_0134;
				}
			}
			index = 0;
		}
		if (index > 0) {
			formatterName = formatterName.substring(index).toLowerCase();
		}
		return formatterName;
	}

	/**
	 * Returns the runtime class name of the instance, not the declared type, so a subclass reports
	 * its own name.
	 */
	public static String getClassName(final Executable executable) {
		final Class<? extends Executable> type = executable.getClass();
		return type.getName();
	}

	/**
	 * Each entry is appended after a tab character, so entries "a" then "b" on an empty log give
	 * "\ta\tb". A null entry or log is ignored.
	 */
	static void appendTrace(final String entry, final TraceLog traceLog) {
		if (entry != null && traceLog != null) {
			if (traceLog.trace == null) {
				traceLog.trace = "";
			}
			traceLog.trace = traceLog.trace + "\t" + entry;
		}
	}

	/**
	 * Case-insensitive substring test over the whole trace text, so a match can cover part of an
	 * entry; any null argument or a null trace gives false.
	 */
	static boolean traceContains(final String entry, final TraceLog traceLog) {
		return entry != null && traceLog != null && traceLog.trace != null && traceLog.trace.toLowerCase().indexOf(entry.toLowerCase()) != -1;
	}

	/**
	 * Puts the escape character c before every character listed in array and doubles c itself.
	 * Example with c '\\' and array {';'}: "a;b" becomes "a\\;b" and "x\\y" becomes "x\\\\y".
	 */
	static String escapeChars(final String s, final char[] array, final char c) {
		String escaped = "";
		for (int i = 0; i < s.length(); ++i) {
			final char ch = s.charAt(i);
			if (ch == c) {
				escaped += c;
			}
			else {
				for (int j = 0; j < array.length; ++j) {
					if (ch == array[j]) {
						escaped += c;
						break;
					}
				}
			}
			escaped += ch;
		}
		return escaped;
	}

	/**
	 * Produces XML text: the five markup characters become named entities, and characters above
	 * U+007F become decimal numeric references. A surrogate pair becomes a single reference to its
	 * code point. Null input returns null.
	 */
	static String escapeXml(final String s) {
		if (s == null) {
			return null;
		}
		final StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); ++i) {
			final char ch = s.charAt(i);
			if (ch > '\u007f') {
				// A character of U+0100 or above that is not last may start a surrogate pair. When
				// it does, the low half is consumed by ++i, so a pair such as U+D83D U+DE00
				// becomes one reference "&#128512;". Characters U+0080 to U+00FF, and a last
				// character at U+0100 or above, take the else branch below.
				if (ch >= '\u0100' && i < s.length() - 1) {
					if (i < s.length() - 1) {
						final char next = s.charAt(i + 1);
						if (Character.isSurrogatePair(ch, next)) {
							sb.append("&#" + Character.toCodePoint(ch, next) + ";");
							++i;
						}
						else {
							sb.append("&#" + (int) ch + ";");
						}
					}
					continue;
				}
				else {
					sb.append("&#" + (int) ch + ";");
					continue;
				}
			}
			else if (ch < ' ' && (ch == '\t' || ch == '\n' || ch == '\r')) {
				sb.append(ch);
				continue;
			}
			// Tab, newline and carriage return were copied above. Other characters below U+0020
			// reach the default case and are copied unchanged, as are all ASCII characters other
			// than the five handled here.
			switch (ch) {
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
				sb.append(ch);
				break;
			}
			}
		}
		return sb.toString();
	}

	/**
	 * Looks the name up through ScriptRegistry.forOfx(); resolveResource uses the same registry to
	 * spot embedded scripts.
	 */
	public static String resolveService(final String name) throws FunctionException {
		return ScriptRegistry.forOfx().resolveScript(name);
	}

	/**
	 * Splits a URL into path, optional fragment and query items. The items are decoded and added
	 * to elementRef under their names with "#" appended. When parts has room, parts[0] receives
	 * the path part and parts[1] the fragment.
	 */
	public static void parseQueryString(final String url, final AttributeItem elementRef, final String[] parts) throws FunctionException {
		final String s2 = "";
		if (parts != null && parts.length > 0) {
			parts[0] = url;
		}
		// 63 is '?' and 35 is '#'. A fragment is taken only when '#' comes before '?' with at
		// least one character between them; with no '?' the '#' is ignored.
		int queryStart = url.indexOf(63);
		int fragmentStart = url.indexOf(35);
		if (fragmentStart != -1 && fragmentStart + 1 < queryStart) {
			final String fragment = url.substring(fragmentStart + 1, queryStart);
			if (parts != null && parts.length > 1) {
				parts[1] = fragment;
			}
		}
		else {
			fragmentStart = -1;
		}
		if (queryStart != -1) {
			if (parts != null && parts.length > 0) {
				// When a fragment was found, parts[0] receives the text between '#' and '?' rather
				// than the text before '?'. Example "feed.rsb#sec?a=1&b": parts[1] and parts[0]
				// are both "sec".
				if (fragmentStart != -1 && parts.length > 1) {
					parts[0] = url.substring(fragmentStart + 1, queryStart);
				}
				else {
					parts[0] = url.substring(0, queryStart);
				}
			}
			// Each pair splits at its first '=' only, so "a=1=2" gives value "1=2". A pair without
			// '=' gets value "". Pairs whose decoded name is empty, such as "=x" or the empty
			// piece from "&&", are skipped. The example above adds "a#"="1" and "b#"="".
			final String[] pairs = url.substring(queryStart + 1).split("&");
			for (int i = 0; i < pairs.length; ++i) {
				final String[] pair = pairs[i].split("=", 2);
				final String name = StringCodec2.decode(3, pair[0]);
				String value = "";
				if (!name.equals("")) {
					if (pair.length > 1) {
						value = StringCodec2.decodeValue(3, pair[1]);
					}
					elementRef.addValue(name + "#", value);
				}
			}
		}
	}

	/**
	 * Builds the current time in UTC as year-month-dayThour:minute:secondZ. Every field after the
	 * year is padded to two digits with padNumber.
	 */
	static String currentIsoTimestamp() {
		String currentIsoTimestamp = "";
		final Date date = new Date();
		final Calendar instance = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		instance.setTime(date);
		currentIsoTimestamp = currentIsoTimestamp + instance.get(1) + "-";
		// Calendar month numbers start at 0, hence the +1 to give 01 to 12.
		currentIsoTimestamp = currentIsoTimestamp + padNumber(instance.get(2) + 1, 2) + "-";
		currentIsoTimestamp = currentIsoTimestamp + padNumber(instance.get(5), 2) + "T";
		currentIsoTimestamp = currentIsoTimestamp + padNumber(instance.get(11), 2) + ":";
		currentIsoTimestamp = currentIsoTimestamp + padNumber(instance.get(12), 2) + ":";
		currentIsoTimestamp += padNumber(instance.get(13), 2);
		currentIsoTimestamp += "Z";
		return currentIsoTimestamp;
	}

	/**
	 * Same layout as currentIsoTimestamp, but for a given count of milliseconds since the epoch.
	 * For example, 0 gives the epoch start in UTC.
	 */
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

	/**
	 * Writes name=value pairs joined by '&' for every item of elementRef, using only the first
	 * value of each. Names and values are encoded with StringCodec2 mode 3, the mode
	 * parseQueryString decodes with.
	 */
	static String toQueryString(final AttributeItem elementRef) {
		final StringBuffer sb = new StringBuffer();
		final Vector searchItems = elementRef.searchItems((String)null, false);
		for (int i = 0; i < searchItems.size(); ++i) {
			final String name = (String)searchItems.elementAt(i);
			final String firstValue = elementRef.getFirstValue(name, false);
			if (i != 0) {
				sb.append('&');
			}
			sb.append(StringCodec2.encode(3, name));
			sb.append('=');
			sb.append(StringCodec2.encode(3, firstValue));
		}
		return sb.toString();
	}

	/**
	 * Passing no request context skips the resource-directory and embedded-script checks and the
	 * "@@" folder lookup inside resolveResource.
	 */
	public static ResponseHandler2 openResource(final String base, final String url) throws FunctionException {
		return resolveResource(null, base, url);
	}

	/**
	 * With no context, or when the context's options do not ask to collect results, a FileResource
	 * reads the location directly; otherwise a ResultCollector wraps it.
	 */
	public static ResponseHandler2 openResource(final RequestContext connectorHost, final String location) throws FunctionException {
		if (connectorHost == null || !connectorHost.getOptions().collectResults) {
			return new FileResource(location);
		}
		return new ResultCollector(location);
	}

	/**
	 * Same choice as the two-argument form, with base passed on to the chosen handler.
	 */
	public static ResponseHandler2 openResource(final RequestContext connectorHost, final String location, final String base) throws FunctionException {
		if (connectorHost == null || !connectorHost.getOptions().collectResults) {
			return new FileResource(location, base);
		}
		return new ResultCollector(location, base);
	}

	public static ResponseHandler2 resolveResource(final RequestContext connectorHost, final String base, String url) throws FunctionException {
		if (url == null || url.length() <= 0) {
			throw new FunctionException("rsb:url_check", "The URL was null or empty.");
		}
		final int queryStart = url.indexOf(63);
		final int fragmentStart = url.indexOf(35);
		int suffixStart = queryStart;
		// suffixStart is nonnegative only when a '?' exists, so the cut below always happens at
		// '?'. A URL with only '#' keeps its fragment in lowerUrl.
		if (fragmentStart != -1 && fragmentStart < queryStart) {
			suffixStart = fragmentStart;
		}
		String lowerUrl = url.toLowerCase();
		if (suffixStart != -1) {
			// lowerUrl is used for all later scheme and extension tests, so a query such as
			// "?x=.rsb" cannot change which branch is taken.
			lowerUrl = lowerUrl.substring(0, queryStart);
		}
		if (connectorHost != null && connectorHost.getOptions().useResources) {
			// an existing file in the resource directory wins over an embedded script
			boolean found = false;
			if (connectorHost.getOptions().resourceDirectory != null && connectorHost.getOptions().resourceDirectory.length() > 0) {
				final String resourcePath = resolvePath(connectorHost.getOptions().resourceDirectory, lowerUrl);
				if (new File(resourcePath).exists()) {
					found = true;
				}
			}
			if (!found && ScriptRegistry.forOfx().resolveScript(lowerUrl.toUpperCase()) != null) {
				url = "resource://" + url.toUpperCase();
				lowerUrl = url.toLowerCase();
			}
		}
		ResponseHandler2 handler = null;
		if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) {
			// Connection3.useNativeCaller chooses between two remote handler types; both receive
			// the URL as given, with its original case.
			handler = (Connection3.useNativeCaller ? new RemoteFeedConnection(url) : new RemoteFeed(url));
		}
		else if (lowerUrl.startsWith("rsbcache://local/")) {
			handler = new CachedFeedCall(url);
		}
		else if (lowerUrl.startsWith("file://")) {
			// The end index is lowerUrl's length, so any query already cut from lowerUrl is
			// dropped here too. The remaining path is resolved against base, or against the root
			// for "~" paths.
			final String filePath = resolvePathInContext(connectorHost, base, url.substring("file://".length(), lowerUrl.length()));
			handler = new FileFeed("file://" + filePath);
		}
		else if (lowerUrl.startsWith("resource://")) {
			// .rsd files pass this check as well as .rsb, although the message names only .rsb.
			if (!lowerUrl.endsWith(".rsb") && !lowerUrl.endsWith(".rsd")) {
				throw new FunctionException("rsb:call", "Only .rsb resources can be executed using a resource:// call.");
			}
			handler = openResource(connectorHost, url);
		}
		else {
			String path = null;
			// Any extension other than .rsb, .rst, .rsd, .rsc and .rse, including no extension, is
			// treated as an operation name.
			if (!lowerUrl.endsWith(".rsb") && !lowerUrl.endsWith(".rst") && !lowerUrl.endsWith(".rsd") && !lowerUrl.endsWith(".rsc") && !lowerUrl.endsWith(".rse")) {
				handler = new RsbOperation(url);
			}
			else {
				path = resolvePathInContext(connectorHost, base, url);
				if (connectorHost != null) {
					final ResourceLocation resourceLocation = resolveResourceLocation(connectorHost, path);
					final FileServiceRouter fileServiceRouter = new FileServiceRouter(connectorHost);
					// rstPath is a file named ".rst" in the folder of the resolved location, used
					// as the shared template for .rst requests.
					final String rstPath = resolvePathInContext(connectorHost, resourceLocation.parentPath, ".rst");
					String parentPath = "";
					try {
						// For an .rst request, the condition needs the folder's ".rst" to be
						// accepted by hasAttribute and the text read from path to differ from
						// ".rst". When both hold, the requested path is stored as "content" of the
						// "_master" item, and the folder's ".rst" runs in its place. The name is
						// added to request.itemNames so the item is kept in the request.
						if (!fileServiceRouter.readText(path).equals(".rst") && fileServiceRouter.hasAttribute(rstPath, null) && lowerUrl.endsWith(".rst")) {
							final AttributeItem master = connectorHost.getItem("_master");
							connectorHost.request.itemNames.add("_master");
							master.setValueRaw("content", resourceLocation.path);
							resourceLocation.path = rstPath;
						}
						if (fileServiceRouter.hasAttribute(resourceLocation.path, "")) {
							path = resourceLocation.path;
							parentPath = resourceLocation.parentPath;
							// Opens the resolved location with its parent folder as base. Read or
							// function errors in this block are dropped, leaving handler null for
							// the fallback below.
							handler = openResource(connectorHost, path, parentPath);
						}
					}
					catch (IOException ex) {}
					catch (FunctionException ex) {}
				}
				ResponseHandler2 resolved;
				// Fallback when there is no context or nothing above produced a handler: open the
				// context-resolved path directly.
				if ((resolved = handler) == null) {
					final RequestContext host = connectorHost;
					final String location = path;
					resolved = openResource(host, location);
				}
				handler = resolved;
			}
		}
		return handler;
	}

	/**
	 * Returns the absolute path of the parent folder, or the input unchanged when it has no
	 * parent, such as "a.rsb".
	 */
	public static String getParentPath(final String pathname) {
		String parentPath = pathname;
		final File file = new File(pathname);
		if (file.getParentFile() != null) {
			parentPath = file.getParentFile().getAbsolutePath();
		}
		return parentPath;
	}

	/**
	 * Maps a script path to its location and parent folder. When the path itself is not accepted
	 * by hasAttribute, copies in folders whose names start with "@@" are searched. The query part
	 * is kept aside and re-attached to whichever path is chosen. parentPath always comes from the
	 * requested path, even when a "@@" copy is used.
	 */
	public static ResourceLocation resolveResourceLocation(final RequestContext connectorHost, String path) throws FunctionException {
		final String fullPath = path;
		String query = "";
		final int queryStart = path.indexOf(63);
		if (queryStart != -1) {
			path = fullPath.substring(0, queryStart);
			query = fullPath.substring(queryStart);
		}
		// Backslashes become '/', and rootPrefix gets a trailing '/', so that the prefix tests
		// below work on Windows paths.
		final String normalizedPath = path.replaceAll("\\\\", "/");
		final String rootPath = connectorHost.request.rootPath.replaceAll("\\\\", "/");
		String rootPrefix = rootPath;
		if (!rootPath.endsWith("/")) {
			rootPrefix = rootPath + "/";
		}
		final FileServiceRouter fileServiceRouter = new FileServiceRouter(connectorHost);
		final ResourceLocation resourceLocation = new ResourceLocation();
		resourceLocation.path = normalizedPath + query;
		resourceLocation.parentPath = getParentPath(normalizedPath);
		boolean foundBelowRoot = false;
		try {
			String relativePath = "";
			if (!fileServiceRouter.hasAttribute(normalizedPath, "")) {
				relativePath = normalizedPath;
				if (relativePath.startsWith(rootPrefix)) {
					relativePath = relativePath.substring(rootPrefix.length());
				}
				if (relativePath.startsWith("~/")) {
					relativePath = relativePath.substring(2);
				}
				// look for the file inside "@@" folders, first below the top folder, then below the root
				boolean foundBelowTop = false;
				// 47 is '/'. Example with root "/app" and path "/app/api/x.rsb": relativePath is
				// "api/x.rsb" and topFolder is "/app/api". An entry "@@v2" listed there gives
				// candidate "/app/@@v2" + "x.rsb" = "/app/@@v2/x.rsb".
				final int slash = relativePath.indexOf(47);
				if (slash > 0) {
					final String topFolder = resolvePathInContext(connectorHost, connectorHost.request.rootPath, relativePath.substring(0, slash));
					final FileEntry[] topFiles = fileServiceRouter.listFiles(topFolder, "*", "file");
					if (topFiles != null) {
						for (final FileEntry topFile : topFiles) {
							if (topFile.name.startsWith("@@")) {
								final String candidate = resolvePathInContext(connectorHost, resolvePathInContext(connectorHost, connectorHost.request.rootPath, topFile.name), normalizedPath.substring((topFolder + "/").length()));
								if (fileServiceRouter.hasAttribute(candidate, "")) {
									resourceLocation.path = candidate + query;
									foundBelowTop = true;
									break;
								}
							}
						}
					}
				}
				// Second pass over the entries of the root itself; each "@@" entry is joined to
				// the root's parent folder. The rest of the path is the part of normalizedPath
				// after the length of the unnormalized rootPath.
				if (!foundBelowTop) {
					final String root = connectorHost.request.rootPath;
					final FileEntry[] rootFiles = fileServiceRouter.listFiles(root, "*", "file");
					if (rootFiles != null) {
						FileEntry[] files;
						for (int fileCount = (files = rootFiles).length, j = 0; j < fileCount; ++j) {
							final FileEntry rootFile = files[j];
							if (rootFile.name.startsWith("@@")) {
								final String rootCandidate = resolvePathInContext(connectorHost, resolvePathInContext(connectorHost, resolvePath(connectorHost.request.rootPath, ".."), rootFile.name), normalizedPath.substring(root.length()));
								if (fileServiceRouter.hasAttribute(rootCandidate, "")) {
									resourceLocation.path = rootCandidate + query;
									foundBelowRoot = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		catch (IOException ex) {}
		// An IOException from listing or checking files ends the search silently, and the location
		// built before the search is returned.
		return resourceLocation;
	}

	public static String getServerRootUrl() {
		String url = "";
		if (RequestContext2.getContext() != null) {
			try {
				final ResourceSource2 settings = RequestContext2.getContext().getSettings();
				final UrlPath urlPath = new UrlPath(settings.getUrl());
				final String portSuffix = urlPath.isDefaultPort() ? "" : ":" + urlPath.getPort();
				url = urlPath.getScheme() + "://" + urlPath.getHost() + portSuffix + urlPath.getPath();
			}
			catch (Exception ex) {}
		}
		return url;
	}

	/**
	 * Differs from getServerRootUrl only in taking the path from settings.getPath() instead of the
	 * settings URL. getSettings is called outside the try, so only errors from UrlPath are caught.
	 */
	public static String getServerUrl() {
		String url = "";
		if (RequestContext2.getContext() != null) {
			final ResourceSource2 settings = RequestContext2.getContext().getSettings();
			try {
				final UrlPath urlPath = new UrlPath(settings.getUrl());
				final String portSuffix = urlPath.isDefaultPort() ? "" : ":" + urlPath.getPort();
				url = urlPath.getScheme() + "://" + urlPath.getHost() + portSuffix + settings.getPath();
			}
			catch (Exception ex) {}
		}
		return url;
	}

	/**
	 * Any exception from normalization yields null instead of a path.
	 */
	public static String canonicalizePath(final String path) {
		final FileSystem fileSystem = new FileServiceRouter(null);
		try {
			return fileSystem.normalizePath(path);
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Two nulls compare equal; one null never equals an array. Otherwise arrays must match in
	 * length and in every byte.
	 */
	public static boolean bytesEqual(final byte[] a, final byte[] b) {
		if (a == null && b == null) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; ++i) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Converts the text to bytes with StringCodec2.toBytes and returns the 20-byte SHA-1 digest.
	 * Any failure becomes a FunctionException.
	 */
	public static byte[] sha1OfString(final String text) throws FunctionException {
		final byte[] bytes = StringCodec2.toBytes(text);
		byte[] digest = null;
		try {
			digest = MessageDigest.getInstance("SHA1").digest(bytes);
		}
		catch (Exception ex) {
			throw new FunctionException("rsbSignScript", "Could not compute hash.");
		}
		return digest;
	}

	/**
	 * Same as sha1OfString for raw bytes.
	 */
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

	public static String readFileText(final RequestContext requestContext, final String path) throws FunctionException {
		return readFileText(requestContext, path, false);
	}

	/**
	 * Reads the whole stream into memory and decodes it once at the end, so multi-byte characters
	 * cannot be split across 10240-byte reads. encodedText picks StringCodec2.toEncodedText
	 * instead of toText.
	 */
	public static String readFileText(final RequestContext requestContext, final String path, final boolean encodedText) throws FunctionException {
		String content = "";
		InputStream inputStream = null;
		try {
			RequestContext context = null;
			if (requestContext != null) {
				// A non-null requestContext must be a RequestWrapper, or this cast throws
				// ClassCastException; null gives the router a null context.
				context = ((RequestWrapper)requestContext).getContext();
			}
			final FileServiceRouter fileServiceRouter = new FileServiceRouter(context);
			inputStream = fileServiceRouter.openInputStream(path, "r", false);
			final byte[] buffer = new byte[10240];
			final ByteArrayOutputStream all = new ByteArrayOutputStream();
			String text = null;
			while (true) {
				final int read = inputStream.read(buffer, 0, buffer.length);
				// A read of 0 or -1 ends the loop, so an empty file yields "".
				if (read <= 0) {
					break;
				}
				all.write(buffer, 0, read);
			}
			final byte[] data = all.toByteArray();
			if (encodedText) {
				text = StringCodec2.toEncodedText(data, 0, data.length);
			}
			else {
				text = StringCodec2.toText(data, 0, data.length);
			}
			content += text;
		}
		catch (IOException ex) {
			// Only I/O errors are turned into FunctionException; the stream is closed in finally
			// on every path, and errors while closing are ignored.
			throw new FunctionException("CRSBUtils", "Could not read the file " + path + ". " + ExceptionText.getMessage(ex));
		}
		finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			}
			catch (Exception ex) {}
		}
		return content;
	}

	/**
	 * Hashes path + suffix with MD5 using the platform default charset and encodes the digest with
	 * StringCodec2 mode 8. If MD5 is missing, the raw bytes are encoded instead.
	 */
	static String computeMd5Key(final RequestContext connectorHost, final String path, final String suffix) {
		final String keyText = path + suffix;
		byte[] digest = null;
		try {
			digest = MessageDigest.getInstance("MD5").digest(keyText.getBytes());
		}
		catch (NoSuchAlgorithmException ex) {}
		if (digest == null) {
			digest = keyText.getBytes();
		}
		return encodeBytes(digest);
	}

	/**
	 * Adds the file size to the key, so the key changes when the size changes. Example: path
	 * "/a.rsb" of 120 bytes hashes "/a.rsb120". If the size lookup fails, only the path is hashed.
	 */
	static String computeFileKey(final RequestContext connectorHost, final String path) {
		String sizeText = "";
		final FileService fileService = (FileService) connectorHost.getService("file.service");
		try {
			sizeText += fileService.getSize(path);
		}
		catch (Exception ex) {}
		return computeMd5Key(connectorHost, path, sizeText);
	}

	/**
	 * 46 is '.'. "a.b.c" gives "c" and "a." gives "". A dot at position 0, as in ".hidden", or no
	 * dot at all gives null. The whole string is searched, so a dot in a folder name counts when
	 * the file name has none.
	 */
	public static String getFileExtension(final String fileName) {
		String extension = null;
		final int lastIndex = fileName.lastIndexOf(46);
		if (lastIndex > 0) {
			extension = fileName.substring(lastIndex + 1);
		}
		return extension;
	}

	/**
	 * A leading "~" is expanded through the session context when one exists; the last path element
	 * is then returned.
	 */
	public static String getFileName(String path) {
		final SessionContext context = RequestContext2.getContext();
		if (context != null && path.startsWith("~")) {
			path = context.resolveName(path);
		}
		final File file = new File(path);
		return file.getName();
	}

	/**
	 * Falls back to the absolute path when canonical resolution throws, so a path is always
	 * returned.
	 */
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

	/**
	 * Returns 0 for null or non-numeric input, which is indistinguishable from a parsed "0".
	 */
	static int parseIntSafe(final String s) {
		int value = 0;
		try {
			value = Integer.parseInt(s);
		}
		catch (Exception ex) {}
		return value;
	}

	/**
	 * Returns only the file name with ".rsb" swapped for the new extension, without the folder.
	 * Example "dir/feed.rsb" with "rst" gives "feed.rst"; any other ending gives null.
	 */
	public static String replaceExtension(final String path, final String extension) {
		String renamed = null;
		final String fileName = getFileName(path);
		if (fileName != null && fileName.endsWith(".rsb")) {
			renamed = fileName.substring(0, fileName.length() - 4) + "." + extension;
		}
		return renamed;
	}

	/**
	 * Climbs to the topmost ancestor: "/a/b" gives "/" and "a/b" gives "a". A path with no parent
	 * gives "".
	 */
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

	/**
	 * Prints the full stack trace, causes included, into a string buffer and returns it.
	 */
	public static String getStackTraceString(final Throwable t) {
		final StringWriter out = new StringWriter();
		final PrintWriter s = new PrintWriter(out, true);
		t.printStackTrace(s);
		s.flush();
		out.flush();
		return out.toString();
	}

	/**
	 * Cuts at the first '?'; a string without one is returned as is.
	 */
	public static String stripQuery(final String s) {
		String substring = s;
		final int index = s.indexOf(63);
		if (index != -1) {
			substring = substring.substring(0, index);
		}
		return substring;
	}

	/**
	 * These wrappers fix the StringCodec2 scheme: mode 8 for encodeString and encodeBytes, mode 1
	 * for the component and byte helpers.
	 */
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

	/**
	 * Left-pads with zeros: 7 with width 2 gives "07". Values already as long as the width, such
	 * as 123 with width 2, are returned unchanged.
	 */
	public static String padNumber(final int value, final int width) {
		final String digits = "" + value;
		if (digits.length() >= width) {
			return digits;
		}
		String padding = "";
		for (int j = 0; j < width - digits.length(); ++j) {
			padding += "0";
		}
		return padding + digits;
	}

	/**
	 * Lowercases ASCII letters and keeps digits. Any other character, including spaces, makes the
	 * whole result null. Example: "Ab1" gives "ab1" and "a-b" gives null. Empty input gives "".
	 */
	public static String sanitizeAlnum(final String text) {
		String result;
		if (text == null) {
			result = null;
		}
		else {
			result = "";
			for (int i = 0; i < text.length(); ++i) {
				final char ch = text.charAt(i);
				if (ch >= 'A' && ch <= 'Z') {
					result += (char)(ch + ' ');
				}
				else if (ch < 'a' || ch > 'z') {
					if (ch < '0' || ch > '9') {
						return null;
					}
					result += ch;
				}
				else {
					result += ch;
				}
			}
		}
		return result;
	}

	/**
	 * Unlike sanitizeAlnum, this never fails: a disallowed character becomes 'a' at position 0 and
	 * '_' elsewhere. Example "-Foo bar" gives "afoo_bar". A leading digit is kept.
	 */
	public static String toIdentifier(final String text) {
		String result;
		if (text == null) {
			result = null;
		}
		else {
			result = "";
			for (int i = 0; i < text.length(); ++i) {
				final char ch = text.charAt(i);
				if (ch >= 'A' && ch <= 'Z') {
					result += (char)(ch + ' ');
				}
				else if ((ch < 'a' || ch > 'z') && (ch < '0' || ch > '9')) {
					if (i == 0) {
						result += 'a';
					}
					else {
						result += '_';
					}
				}
				else {
					result += ch;
				}
			}
		}
		return result;
	}

	/**
	 * True only when Integer.parseInt accepts the string, so null, "", " 1" and values outside the
	 * int range give false.
	 */
	static boolean isInteger(final String s) {
		boolean b = false;
		try {
			Integer.parseInt(s);
			b = true;
		}
		catch (Exception ex) {}
		return b;
	}

	/**
	 * Exact inverse of isEmpty.
	 */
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

	/**
	 * Parses with case folding; parseNameWithCase(s, true) keeps uppercase letters.
	 */
	static ColumnDefinition parseName(final String s) {
		return parseNameWithCase(s, false);
	}

	static ColumnDefinition parseNameWithCase(final String s, final boolean b) {
		return parseNameInternal(s, b);
	}

	/**
	 * Parses an item spec [prefix:]name[#index], or an attribute form starting with '@', into a
	 * ColumnDefinition with a single pass over its characters. It returns null when the text
	 * breaks the grammar. Example "rss:Title#2": prefix "rss", name "title", index 2, fullName
	 * "rss:title#2".
	 */
	static ColumnDefinition parseNameInternal(final String s, final boolean b) {
		if (s == null || s.equals("")) {
			return null;
		}
		// The buffer can never overflow: each input character adds at most one character, and the
		// buffer restarts at each separator.
		final char[] array = new char[s.length()];
		int i = 0;
		final ColumnDefinition columnSpecificationX = new ColumnDefinition();
		int n = FileUtil2.STATE_START;
		for		(int j = 0; j < s.length(); ++j) {
			final char ch = s.charAt(j);
			if ((ch >= 'a' && ch <= 'z') || ch == '_' || ch == '-' || ch == '@') {
				// Only a '@' at position 0 starts attribute mode; a later '@' is kept as an
				// ordinary name character.
				if (j == 0 && ch == '@') {
					n = FileUtil2.STATE_AT;
					columnSpecificationX.isAttribute = true;
				}
				else {
					// Letters after the '#' index marker are rejected, so the index must be all
					// digits.
					if (n == FileUtil2.STATE_FRAGMENT) {
						return null;
					}
					array[i++] = ch;
				}
			}
			else if (ch >= 'A' && ch <= 'Z') {
				if (n == FileUtil2.STATE_FRAGMENT) {
					return null;
				}
				if (n == FileUtil2.STATE_AT) {
					array[i++] = ch;
				}
				else {
					// With b false, uppercase is folded by adding 32; in attribute mode the case
					// is kept as written.
					array[i++] = (char)(b ? ch : (ch + ' '));
				}
			}
			else if (ch >= '0' && ch <= '9') {
				array[i++] = ch;
			}
			else if (ch == ':') {
				// At most one prefix is allowed. A ':' is accepted only in the start or attribute
				// state, and it moves parsing to STATE_VALUE even from attribute mode. An empty
				// prefix, as in ":x", is stored as null.
				if (n != FileUtil2.STATE_START && n != FileUtil2.STATE_AT) {
					return null;
				}
				columnSpecificationX.prefix = ((i > 0) ? new String(array, 0, i) : null);
				i = 0;
				n = FileUtil2.STATE_VALUE;
			}
			else if (ch == '#') {
				if (n == FileUtil2.STATE_AT) {
					array[i++] = ch;
				}
				else {
					// '#' needs a name before it and may appear only once. It may not follow a
					// wildcard, so "ab*#1" is rejected.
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
			else if (ch == '*') {
				if (n == FileUtil2.STATE_FRAGMENT) {
					return null;
				}
				if (n == FileUtil2.STATE_AT) {
					array[i++] = ch;
				}
				else {
					// Outside attribute mode, '*' marks the name as a wildcard and is kept in the
					// name itself.
					columnSpecificationX.hasWildcard = true;
					array[i++] = ch;
				}
			}
			else {
				// Any other character, such as '.' or a space, is accepted only in attribute mode.
				if (n != FileUtil2.STATE_AT) {
					return null;
				}
				array[i++] = ch;
			}
		}
		// Text gathered in attribute mode is parsed again as a plain name and stored with '@' in
		// front. If that parse fails, the whole result is null.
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
					// The index must parse as a nonzero int: "#0", and digits beyond the int
					// range, give null.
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
		// No name, as for "rss:" or "#1", means no result. Otherwise fullName is rebuilt from the
		// parts, already case-folded, before complete() is called.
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

	/**
	 * Lowercases ASCII letters and keeps lowercase letters, digits and '_'. Any other character,
	 * or null or empty input, throws rsb:name_check. Example "My_Item2" gives "my_item2".
	 */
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
	
	/**
	 * Returns names, not paths. A missing folder, or a path that is not a folder, gives an empty
	 * Vector because File.list returns null.
	 */
	public static Vector listFilesMatching(final String directory, final String pattern) {
		final Vector<String> matches = new Vector<String>();
		final File file = new File(directory);
		String[] names;
		if ((names = file.list()) != null) {
			for (int i = 0; i < names.length; ++i) {
				final String name = names[i];
				if (WildcardMatcher2.matchPattern(name, pattern)) {
					matches.add(name);
				}
			}
		}
		return matches;
	}

	/**
	 * Resolves "~" paths through the session context, or against the top of the context's path
	 * stack when there is no session. Other paths are resolved against that stack top unless they
	 * are http(s) URLs. Null or empty input gives "". With no context, a non-"~" path is returned
	 * unchanged.
	 */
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

	/**
	 * Removes the first occurrence of the application root, taken from the session's "~" or from
	 * OfxDataProvider, then a leading '/'. Example: root "/srv/app" and "/srv/app/api/x.rsb" give
	 * "api/x.rsb". An empty root leaves the path as it is.
	 */
	public static String stripRootPrefix(String path) {
		final String empty = "";
		final SessionContext context = RequestContext2.getContext();
		if(path.length() > 0)
		{
		    String root = "";
		    if(context != null)
		    {
		    	root = context.resolveName("~");
		    }
		    else
		    {
		        root = OfxDataProvider.getRootPath();
		    }
		    if(root.length() > 0)
		    {
		        // a path that does not contain the root yields an empty string
		        int rootIndex = path.indexOf(root);
		        if(rootIndex != -1)
		            path = path.substring(0, rootIndex) + path.substring(rootIndex + root.length());
		        else
		            path = empty;
		        if(path.startsWith("/"))
		            path = path.length() <= 1 ? "" : path.substring(1);
		    }
		}
		else
		{
		    path = empty;
		}
		return path;
	}

	/**
	 * Resolves without a request context, so a "~" path needs a session context or is treated as a
	 * plain relative path.
	 */
	public static String resolvePath(final String parent, final String pathname) {
		return resolvePathInContext(null, parent, pathname);
	}

	/**
	 * Returns pathname made absolute against parent, with "~" expanded. An absolute pathname, or
	 * an empty parent, leaves the text unchanged, not made absolute. Null gives null. An empty
	 * pathname is not allowed because charAt(0) would throw.
	 */
	public static String resolvePathInContext(final RequestContext connectorHost, final String parent, final String pathname) {
		final String path = pathname;
		if (path == null) {
			return null;
		}
		String absolutePath = path;
		// With a session, the query is split off before resolveName and re-attached after it, so
		// "~/a.rsb?x=1" keeps "?x=1".
		if (absolutePath.charAt(0) == '~') {
			final SessionContext context = RequestContext2.getContext();
			if (context != null) {
				String query = "";
				final int queryStart = absolutePath.indexOf(63);
				if (queryStart != -1) {
					query = absolutePath.substring(queryStart);
					absolutePath = absolutePath.substring(0, queryStart);
				}
				absolutePath = context.resolveName(absolutePath);
				absolutePath += query;
				return absolutePath;
			}
			else if (connectorHost != null && pathname.length() > 1) {
				// Without a session, every "~/" is removed and the rest is resolved against the
				// request root. Example with root "/app": "~/api/x.rsb" gives "/app/api/x.rsb". A
				// bare "~" skips this and falls through.
				return resolvePathInContext(connectorHost, connectorHost.request.rootPath, pathname.replaceAll("~/", ""));
			}
		}
		final File file = new File(pathname);
		if (!isEmpty(parent) && !file.isAbsolute()) {
			File parentDir = new File(parent);
			// When parent names an existing file, its folder is used, so a script's own path can
			// serve as the base for its neighbours.
			if (parentDir.isFile()) {
				parentDir = parentDir.getParentFile();
			}
			absolutePath = new File(parentDir, pathname).getAbsolutePath();
		}
		return absolutePath;
	}

	/**
	 * Turns every backslash into '/'; the regex "\\\\" matches one literal backslash.
	 */
	public static String normalizeSlashes(final String s) {
		return s.replaceAll("\\\\", "/");
	}

	/**
	 * Builds xmlns attributes for the prefixes used by elementRef's items. hashtable records
	 * prefixes already declared, so sharing it across calls stops repeats; "rss" is never declared
	 * here. The return value holds only the declarations added by this call, each with a leading
	 * space.
	 */
	public static String buildNamespaceDeclarations(final AttributeItem elementRef, final Hashtable hashtable, final boolean b) {
		String declarations = "";
		final NamespaceDeclaration namespace = new NamespaceDeclaration();
		final Vector searchItems = elementRef.searchItems((String)null, false);
		for (int i = 0; i < searchItems.size(); ++i) {
			final String itemName = (String)searchItems.elementAt(i);
			String extraAttribute = "";
			// 58 is ':'. A prefixed item gets the fixed OData data-services namespace when b is
			// true, or else the namespace the element records for that prefix.
			final int index = itemName.indexOf(58);
			if (index != -1) {
				final String prefix = itemName.substring(0, index);
				if (!prefix.equals("rss") && hashtable.get(prefix) == null) {
					if (b) {
						extraAttribute = "http://schemas.microsoft.com/ado/2007/08/dataservices";
					}
					else {
						extraAttribute = elementRef.getExtraAttribute(prefix);
					}
					if (extraAttribute != null) {
						namespace.declare(prefix, extraAttribute);
						hashtable.put(prefix, namespace.declaration);
						declarations = declarations + " " + namespace.declaration;
					}
					else {
						// A prefix with no known namespace is bound to a fixed anonymous
						// namespace, and its declaration is stored the same way.
						hashtable.put(prefix, "xmlns:" + prefix + "=\"" + "http://www.rssbus.com/ns?RsbOps/v2/anonymous/" + "\"");
						declarations = declarations + " xmlns:" + prefix + "=\"" + "http://www.rssbus.com/ns?RsbOps/v2/anonymous/" + "\"";
					}
				}
			}
			else if (hashtable.get("x") == null) {
				// Unprefixed items share the single prefix "x", declared once per hashtable.
				hashtable.put("x", "xmlns:x=\"http://www.rssbus.com/ns?RsbOps/v2/anonymous/\"");
				declarations += " xmlns:x=\"http://www.rssbus.com/ns?RsbOps/v2/anonymous/\"";
			}
		}
		return declarations;
	}

	/**
	 * Splits on any single character of delimiters, by default space, comma and tab. Runs of
	 * delimiters give no empty tokens, and each token is trimmed. Example "a, b,,c" gives [a, b,
	 * c]. With other delimiters, a token of only spaces is trimmed to "" and still added.
	 */
	public static Vector splitTokens(final String text, String delimiters) {
		if (delimiters == null) {
			delimiters = " ,\t";
		}
		final Vector<String> tokens = new Vector<String>();
		String token = "";
		for (int i = 0; i < text.length(); ++i) {
			final char ch = text.charAt(i);
			boolean isDelimiter = false;
			int j = 0;
			while (j < delimiters.length()) {
				if (ch == delimiters.charAt(j)) {
					isDelimiter = true;
					if (!token.equals("")) {
						tokens.add(token.trim());
						token = "";
						break;
					}
					break;
				}
				else {
					++j;
				}
			}
			// j reaches the full length only when no delimiter matched, because a match breaks out
			// of the loop early.
			if (j == delimiters.length()) {
				token += ch;
			}
		}
		if (!token.equals("")) {
			tokens.add(token.trim());
		}
		return tokens;
	}

	/**
	 * Sets Content-Type from request.format only when a "_httpheaders" item exists and no explicit
	 * content type was set. Unknown formats, a null format and "null" leave the header unset.
	 */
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

	/**
	 * Writes every value of every item as name=value, with names and values encoded by
	 * encodeQueryValue and all pairs joined by '&'. An empty encoded value is written as a single
	 * space, so every pair carries '='.
	 */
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
				String encodedValue = encodeQueryValue((String)lookupValues.elementAt(j));
				if (encodedValue.equals("")) {
					encodedValue = " ";
				}
				if (!encodedValue.equals("")) {
					sb.append("=");
					sb.append(encodedValue);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Null and empty strings are returned unchanged; anything else is decoded with StringCodec2
	 * mode 3.
	 */
	public static String decodeQueryValue(final String s) throws FunctionException {
		String b = s;
		if (s != null && s.length() > 0) {
			b = StringCodec2.decodeValue(3, s);
		}
		return b;
	}

	/**
	 * Mirror of decodeQueryValue: null and empty pass through, anything else is encoded with mode
	 * 3.
	 */
	public static String encodeQueryValue(final String s) throws FunctionException {
		String d = s;
		if (s != null && s.length() > 0) {
			d = StringCodec2.encodeValue(3, s);
		}
		return d;
	}

	static String sanitizeFileName(String fileName) {
		final char[] array = { '\"', '/', '*', '<', '>', '?', '\\', '|' };
		int i = 0;
		if (fileName != null && !fileName.equals("")) {
			// only the first backslash becomes a dot, the rest are replaced below
			final int index = fileName.indexOf("\\");
			if (index != -1) {
				final int n = index + 1;
				fileName = fileName.substring(0, index) + "." + fileName.substring(n);
			}
			String sanitized = "";
			boolean b = false;
			for (i = 0; i < fileName.length(); ++i) {
				int j;
				for (j = 0; j < array.length && fileName.charAt(i) != array[j]; ++j) {}
				if (j != array.length) {
					sanitized += "_";
				}
				else {
					sanitized += fileName.charAt(i);
				}
			}
			return sanitized;
		}
		return "";
	}

	/**
	 * Uses find, so the pattern may match any part of input; anchor it with ^ and $ to require a
	 * full match. The regex is compiled on every call.
	 */
	public static boolean matchesRegex(final String regex, final String input) {
		boolean b = false;
		if (Pattern.compile(regex).matcher(input).find()) {
			b = true;
		}
		return b;
	}

	/**
	 * When debugEnabled is set, appends the message and a newline to the file "\\debug.txt". Open
	 * and write errors are ignored, and the stream is closed in finally.
	 */
	public static void writeDebugLog(final String message) {
		if (!FileUtil2.debugEnabled) {
			return;
		}
		final byte[] bytes = StringCodec2.toOutputBytes(message + "\n");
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
			catch (Exception ex) {}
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

	/**
	 * Reads arguments between the last '(' and the last ')', which must hold at least one
	 * character. "k=v" pieces set k to v, splitting at the first '='; bare pieces go to
	 * "_defaultVALUE". Example "f('a', b=2)": "a" goes to _defaultVALUE and " b" (leading space
	 * kept) to "2". Returns true when arguments were read.
	 */
	public static boolean parseCallArguments(final String s, final AttributeItem elementRef) {
		if (s == null) {
			return false;
		}
		final int openParen = s.lastIndexOf(40);
		final int closeParen = s.lastIndexOf(41);
		if (openParen != -1 && closeParen != -1 && closeParen > openParen + 1) {
			String substring = s.substring(openParen + 1, closeParen);
			// 39 is the single quote. Every quote is removed rather than parsed, so a comma inside
			// quotes still splits the arguments.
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

	/**
	 * Parses the script at pathname and publishes its title, description, methods, properties,
	 * URLs and modification time as attributes of one item. That item is then pushed on
	 * requestContext. Any failure, including a parse error or a script without usage, pushes
	 * nothing.
	 */
	public static void populateFileInfo(final String pathname, final RequestContext requestContext, final boolean includeInfoXml) {
		final String path = pathname;
		final RequestContext context = ((RequestWrapper)requestContext).getContext();
		boolean isPhone = false;
		try {
			String format = context.request.format;
			if (!isEmpty(format)) {
				isPhone = format.equals("phone");
			}
			// A request is treated as phone when its format is "phone", or otherwise when the
			// "data:useragent" value passes isMobileUserAgent; errors leave it false.
			if (!isPhone) {
				format = context.getScope().getValue("data:useragent");
				isPhone = isMobileUserAgent(format);
			}
		}
		catch (Exception ex) {}
		final String root = context.request.rootPath;
		String serverUrl = getServerUrl();
		if (serverUrl.endsWith("/")) {
			serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
		}
		try {
			final File file = new File(pathname);
			final ScriptParser parser = new ScriptParser(path);
			parser.parse();
			final OperationInfo formatterUsage = parser.script.getUsage();
			if (formatterUsage != null) {
				String url = null;
				boolean hasRequiredInputs = false;
				for (int i = 0; i < formatterUsage.inputs.size(); ++i) {
					final MethodDefinition attribute = (MethodDefinition) formatterUsage.inputs.elementAt(i);
					// A script needs inputs when any input name ends in '*' or '#' or is marked
					// required. Its rss:link then points at the info page instead of the feed.
					if (attribute.name.endsWith("*") || attribute.name.endsWith("#") || attribute.required) {
						hasRequiredInputs = true;
						break;
					}
				}
				if (!isEmpty(formatterUsage.link)) {
					url = formatterUsage.url;
				}
				else if (path.toLowerCase().indexOf(root.toLowerCase()) != -1) {
					url = serverUrl + "/" + path.substring(root.length()).replace('\\', '/');
				}
				else {
					url = "";
				}
				requestContext.setAttribute("title", formatterUsage.title);
				requestContext.setAttribute("rss:title", formatterUsage.title);
				requestContext.setAttribute("description", formatterUsage.getDescription());
				requestContext.setAttribute("methods", formatterUsage.methods);
				requestContext.setAttribute("properties", formatterUsage.properties);
				if (includeInfoXml) {
					requestContext.setAttribute("infoxml", formatterUsage.toInfoXml());
				}
				requestContext.setAttribute("url", url);
				requestContext.setAttribute("mdate", "" + formatIsoTimestamp(file.lastModified()));
				requestContext.setAttribute("infourl", url + "?@" + (isPhone ? "phoneinfo" : "infoxml"));
				requestContext.setAttribute("filename", getFileName(path));
				// rss:title was set above and is overwritten here, falling back to the file name
				// when the script gives no title.
				if (!formatterUsage.title.equals("")) {
					requestContext.setAttribute("rss:title", formatterUsage.title);
				}
				else {
					requestContext.setAttribute("rss:title", file.getName());
				}
				if (hasRequiredInputs) {
					requestContext.setAttribute("rss:link", url + "?@" + (isPhone ? "phoneinfo" : "infoxml"));
				}
				else {
					requestContext.setAttribute("rss:link", url);
				}
				// Pushing stores the attributes set above as one finished item, so this must come
				// after every setAttribute.
				requestContext.pushItem();
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * Fills elementRef from the POST body using JsonBodyParser or FeedParser. Parse and mapping
	 * errors are added to connectorHost.errors, which must exist, rather than thrown. Null or
	 * empty bodies are ignored.
	 */
	public static void parsePostData(final RequestContext connectorHost, final AttributeItem elementRef, final String postData, final boolean isJson) {
		if (postData != null && !postData.equals("")) {
			try {
				if (isJson) {
					new JsonBodyParser().parse(elementRef, postData);
				}
				else {
					new FeedParser().parse(elementRef, postData);
				}
			}
			catch (FunctionException ex) {
				connectorHost.errors.add("InvalidPOSTData", ex);
			}
			try {
				// strip the OData data-services prefix from posted property names
				final Enumeration<String> prefixes = keysEnumeration(elementRef.getNamespaceMap());
				while (prefixes.hasMoreElements()) {
					final String prefix = prefixes.nextElement();
					final String namespace = elementRef.getExtraAttribute(prefix);
					if (namespace.equals("http://schemas.microsoft.com/ado/2007/08/dataservices")) {
						final Vector searchItems = elementRef.findValues("*");
						for (int i = 0; i < searchItems.size(); ++i) {
							final String itemName = (String) searchItems.elementAt(i);
							if (!itemName.startsWith(prefix + ":")) {
								continue;
							}
							final Vector lookupValues = elementRef.lookupValues(itemName, false);
							// Example: with prefix "d" bound to the data-services namespace, item
							// "d:Name" is reset and its values are moved to "Name".
							final String unprefixedName = itemName.substring(prefix.length() + 1);
							elementRef.resetAttribute(itemName);
							elementRef.putValues(unprefixedName, lookupValues);
						}
					}
				}
			}
			catch (FunctionException ex) {
				connectorHost.errors.add("FailedToMapOdataProperties", ex);
			}
		}
	}

	public static boolean matchesGlob(final String text, final String pattern) {
		return WildcardMatcher2.matchPattern(text, pattern);
	}

	/**
	 * Lowercases both sides with the default locale before matching, so case differences in ASCII
	 * letters are ignored.
	 */
	public static boolean matchesGlobIgnoreCase(final String text, final String pattern) {
		final String lowerText = text.toLowerCase();
		final String lowerPattern = pattern.toLowerCase();
		return WildcardMatcher2.matchPattern(lowerText, lowerPattern);
	}

	/**
	 * True when the App Engine runtime version system property is set and non-empty.
	 */
	public static boolean isAppEngine() {
		return !isEmpty(System.getProperty("com.google.appengine.runtime.version"));
	}

	/**
	 * Throws on the first listed setting, then the first extra name, whose attribute value is
	 * non-empty. Null and empty values are allowed.
	 */
	public static void checkGaeUnsupportedSettings(final RequestContext requestContext, final String[] extraNames) throws FunctionException {
		final String[] unsupported = { "cachefile", "proxy_server", "proxy_user", "proxy_password", "proxy_port" };
		for (int i = 0; i < unsupported.length; ++i) {
			final String value = requestContext.getAttribute(unsupported[i]);
			if (value != null && !value.equals("")) {
				throw new FunctionException("", unsupported[i] + " doesn't support in GAE platform.");
			}
		}
		if (extraNames != null) {
			for (int j = 0; j < extraNames.length; ++j) {
				final String extraValue = requestContext.getAttribute(extraNames[j]);
				if (extraValue != null && !extraValue.equals("")) {
					throw new FunctionException("", extraNames[j] + " doesn't support in GAE platform.");
				}
			}
		}
	}

	/**
	 * Runs two tests. The first is a match of the whole user agent against the keyword pattern,
	 * which is wrapped in ".*" and so acts as a contains test. The second, for agents longer than
	 * six characters, matches the first six characters against known maker prefixes. Both tests
	 * ignore case.
	 */
	public static boolean isMobileUserAgent(String substring) {
		if (isEmpty(substring)) {
			return false;
		}
		if (FileUtil2.mobileAgentPattern == null) {
			FileUtil2.mobileAgentPattern = Pattern.compile(MOBILE_AGENT_REGEX, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		}
		if (FileUtil2.mobileAgentPattern.matcher(substring).matches()) {
			return true;
		}
		if (substring.length() > 6) {
			if (FileUtil2.mobilePrefixPattern == null) {
				FileUtil2.mobilePrefixPattern = Pattern.compile(MOBILE_PREFIX_REGEX, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
			}
			// Example "Nokia6300/..." gives "Nokia6", which matches "nokia.*" case-insensitively.
			substring = substring.substring(0, 6);
			if (FileUtil2.mobilePrefixPattern.matcher(substring).matches()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the runtime class of o; a class with no Package object makes getName throw.
	 */
	public static String getPackageName(final Object o) {
		final Class<? extends Object> type = o.getClass();
		final Package pkg = type.getPackage();
		return pkg.getName();
	}

	/**
	 * Wraps the map's key set, so the enumeration reads the map's current keys as it advances.
	 */
	public static Enumeration keysEnumeration(final HashMap m) {
		return Collections.enumeration(m.keySet());
	}
}
