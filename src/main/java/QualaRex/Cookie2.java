/*
 * Holds one cookie's name, value, attributes and flags. parse builds a cookie from a header
 * through the list of pairs that NameValuePair7 produces.
 */
package QualaRex;

import java.util.Vector;

public class Cookie2 extends BaseCookie {
	private String name;
	private String value;
	private String expires;
	private String domain;
	private String path;
	private boolean secure;
	private boolean session;

	/**
	 * The first pair gives the name and value. Expires, domain and path are looked up by name
	 * among all pairs, and secure is set if that name appears. A parsed cookie is never a session
	 * cookie, and the result is null when the header yields no pairs.
	 */
	public static Cookie2 parse(String cookieHeader) {
		Vector v = NameValuePair7.parse(cookieHeader);
		Cookie2 cookie = null;
		if (v.size() > 0) {
			NameValuePair7 parser = (NameValuePair7) v.elementAt(0);
			String name = parser.getName();
			String value = parser.getValue();
			String expires = NameValuePair7.getValueOf(v, "expires");
			String domain = NameValuePair7.getValueOf(v, "domain");
			String path = NameValuePair7.getValueOf(v, "path");
			boolean secure = NameValuePair7.containsName(v, "secure");
			cookie = new Cookie2(name, value, expires, domain, path, secure, false);
		}
		return cookie;
	}
	
	public Cookie2() {
		this("", "");
	}

	/**
	 * A cookie made from just a name and value has empty attributes, is not secure, and is a
	 * session cookie.
	 */
	public Cookie2(String name, String value) {
		this(name, value, "", "", "", false, true);
	}

	public Cookie2(String name, String value, String expires, String domain,
			String path, boolean secure, boolean session) {
		this.name = name;
		this.value = value;
		this.expires = expires;
		this.domain = domain;
		this.path = path;
		this.secure = secure;
		this.session = session;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getExpires() {
		return expires;
	}

	public String getDomain() {
		return domain;
	}

	public String getPath() {
		return path;
	}

	public boolean isSecure() {
		return secure;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSession() {
		return session;
	}

	@Override
	public boolean equals(Object obj) {
		// A String is equal when it matches the name alone. Another Cookie2 is equal when its
		// name, domain and path all match, so value, expiry and flags are ignored.
		if (obj instanceof String) {
			return name.equals(obj);
		} else 
		if (obj instanceof Cookie2) {
			Cookie2 cookie = (Cookie2) obj;
			return name.equals(cookie.name) &&
				domain.equals(cookie.domain) &&
				path.equals(cookie.path);
		}
		return super.equals(obj);
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	@Override
	public String toString() {
		return name + "=" + value;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
