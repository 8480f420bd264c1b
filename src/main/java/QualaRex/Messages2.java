/*
 * Produces messages in a process-wide language. localize looks up a translation when the language
 * is not English, then fills placeholders with MessageFormat. The exception builders wrap the
 * resulting text in a FunctionException.
 */
package QualaRex;

import java.text.MessageFormat;
import java.util.Locale;

public class Messages2 {
	public static String LANG_EN = "en";
	public static String LANG_JP = "jp";

	private static String currentLang = LANG_EN;
	private static Locale locale = Locale.ENGLISH;

	public static void setLanguage(String language) {
		synchronized (currentLang) {
			// Only "jp" switches the locale; any other language keeps whatever locale was set
			// before.
			currentLang = language;
			if (currentLang.equals("jp"))
				locale = Locale.JAPANESE;
		}
	}

	private static String formatPattern(String message, Object[] parameters) {
		String msg = "";
		if (!StringUtil.isNullOrEmpty(message)) {
			// Single quotes are doubled so MessageFormat keeps them as literal text instead of
			// treating them as quoting.
			message = message.replaceAll("'", "''");
			MessageFormat form = new MessageFormat(message, locale);
			msg = form.format(parameters);
		}
		return msg;
	}

	public static String localize(StringResolver resProvider, String key, Object[] parameters) {
		String message = key;
		if (resProvider != null && !currentLang.equals(LANG_EN)) {
			message = resProvider.resolve(currentLang, message);
		}
		// With no parameters the text is returned as it is, so quotes and braces are not
		// processed.
		if (parameters.length > 0) {
			message = formatPattern(message, parameters);
		}
		return message;
	}

	public static FunctionException buildException(StringResolver resProvider, String code, String key, Object[] parameters) {
		return buildExceptionWithCause(resProvider, code, key, null, parameters);
	}

	public static FunctionException buildExceptionWithCause(StringResolver resProvider, 
		String code, String key, Throwable cause, Object[] parameters) {

		String msg = localize(resProvider, key, parameters);

		FunctionException ex = new FunctionException(code, msg, cause);
		// When a cause is given, its stack trace text is attached as the exception's detail.
		if (cause != null)
			ex.setDetail(StringUtil.getStackTraceText(cause));
		return ex;
	}
}
