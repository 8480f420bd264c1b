/*
 * Exposes a large set of settings and operations by forwarding each call to one ConfigStore built
 * in the constructor, either directly or through the objects the store hands back: getNoContext(),
 * getFirewall(), getServer(), getCookie(), getField(), getRecord() and getSection(). Indexed
 * groups such as headers, address entries, attachments, links, attributes and nodes are reached by
 * position in the lists the store returns. Every ProtocolException2 raised by the store or by a
 * name-to-number mapping is rethrown as the unchecked RuntimeProtocolException, so callers never
 * have to catch a checked exception. Integer codes are turned into names and back through the
 * shared VALUE_A to VALUE_G constants. The fire methods pass events on to an optional
 * EventListener and do nothing when none is set.
 */
package QualaRex;

// 定义MessageSettings类，实现SettingsSource接口
public class MessageSettings implements SettingsSource {

	// 定义常量VALUE_A，值为0
	public final static int VALUE_A = 0;

	// 定义常量VALUE_B，值为1
	public final static int VALUE_B = 1;

	// 定义常量VALUE_C，值为2
	public final static int VALUE_C = 2;

	// 定义常量VALUE_D，值为3
	public final static int VALUE_D = 3;

	// 定义常量VALUE_E，值为4
	public final static int VALUE_E = 4;

	// 定义常量VALUE_F，值为5
	public final static int VALUE_F = 5;

	// 定义常量VALUE_G，值为6
	public final static int VALUE_G = 6;

	// 定义一个类型为ConfigStore的成员变量configStore，初始化为null
	private ConfigStore configStore = null;

	// 定义一个类型为EventListener的成员变量eventListener，初始化为null
	private EventListener eventListener = null;

	// 默认构造函数，调用另一个构造函数，传入null作为参数
	public MessageSettings() {
		// Delegates with a null listener. Each fire method checks for null before calling out, so
		// an instance built this way runs silently until setEventListener attaches a listener.
		this(null);
	}

	// 构造函数，接受一个EventListener类型的参数
	public MessageSettings(EventListener eventListener) {
		// 设置eventListener
		this.eventListener = eventListener;
		// Defaults are applied while the store's initializing flag is true, and the flag is
		// cleared after the try block. The catch is empty, so if one default setter throws, the
		// setters after it in this sequence are skipped and no exception reaches the caller. Among
		// the defaults: AutoRedirect is false, AuthMode is 0 (VALUE_A, named "BASIC" by
		// getAuthModeName), SectionLength is 60, and Authorization, NtlmChallenge, SectionText and
		// XmlPath are empty strings.
		try {
			// 创建ConfigStore对象
			configStore = new ConfigStore(this, this);
			// 设置configStore的initializing属性为true
			configStore.initializing = true;
			// 设置自动重定向
			configStore.setAutoRedirect(false);
			// 设置Authorization属性
			configStore.setAuthorization("");
			// 设置AuthMode属性
			configStore.setAuthMode(0);
			// 设置NtlmChallenge属性
			configStore.setNtlmChallenge("");
			// 设置SectionLength属性
			configStore.setSectionLength(60);
			// 设置SectionText属性
			configStore.setSectionText("");
			// 设置XmlPath属性
			configStore.setXmlPath("");
		} catch (ProtocolException2 e) {
		}
		// 设置configStore的initializing属性为false
		configStore.initializing = false;
	}

	// 设置eventListener
	public void setEventListener(EventListener eventListener) {
		// Takes effect from the next fire call. Passing null stops delivery, because every fire
		// method tests the field before using it.
		this.eventListener = eventListener;
	}

	// 获取Authorization属性
	public String getAuthorization() {
		// Plain getters are called outside any try block. The compiler allows that only because
		// these store methods declare no ProtocolException2, so they need no wrapping.
		return (configStore.getAuthorization());
	}

	// 设置Authorization属性
	public void setAuthorization(String authorization) {
		try {
			// Each setter follows this pattern: the checked ProtocolException2 from the store is
			// caught and rethrown inside a new RuntimeProtocolException built from it, so the
			// public method declares no checked exception.
			configStore.setAuthorization(authorization);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取AuthMode属性
	public int getAuthMode() {
		return (configStore.getAuthMode());
	}

	// 获取AuthMode属性的名称
	public String getAuthModeName() {
		// Reads the stored integer and maps 0 to 6 onto BASIC, DIGEST, PROPRIETARY, NONE, NTLM,
		// NEGOTIATE and OAUTH. For example, a stored 4 matches VALUE_E and returns "NTLM". Any
		// value outside 0 to 6 reaches the default branch.
		try {
			// 获取AuthMode属性
			int authMode = getAuthMode();
			switch (authMode) {
				case VALUE_A:
					return ("BASIC");
				case VALUE_B:
					return ("DIGEST");
				case VALUE_C:
					return ("PROPRIETARY");
				case VALUE_D:
					return ("NONE");
				case VALUE_E:
					return ("NTLM");
				case VALUE_F:
					return ("NEGOTIATE");
				case VALUE_G:
					return ("OAUTH");
				default:
					// This throw is inside the try, so the catch below turns it at once into a
					// RuntimeProtocolException. For a stored 9, the caller receives an unchecked
					// exception whose wrapped message reads "The Enum value '9' is invalid.".
					throw (new ProtocolException2("The Enum value '" + authMode + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 设置AuthMode属性
	public void setAuthMode(int authMode) {
		try {
			configStore.setAuthMode(authMode);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 设置AuthMode属性的名称
	public void setAuthModeName(String authMode) {
		// The reverse of getAuthModeName. The comparison ignores case, so "ntlm" or "Ntlm" both
		// resolve to VALUE_E, and setAuthMode(4) is called. A RuntimeProtocolException thrown by
		// setAuthMode is not a ProtocolException2, so it passes through the catch below unchanged.
		try {
			// Null has to be rejected before the equalsIgnoreCase chain, because calling that
			// method on a null string would raise a NullPointerException instead of the wrapped
			// protocol error.
			if (authMode == null) {
				throw (new ProtocolException2("The Enum string value can't be null."));
			}
			if (authMode.equalsIgnoreCase("BASIC")) {
				setAuthMode(VALUE_A);
			} else if (authMode.equalsIgnoreCase("DIGEST")) {
				setAuthMode(VALUE_B);
			} else if (authMode.equalsIgnoreCase("PROPRIETARY")) {
				setAuthMode(VALUE_C);
			} else if (authMode.equalsIgnoreCase("NONE")) {
				setAuthMode(VALUE_D);
			} else if (authMode.equalsIgnoreCase("NTLM")) {
				setAuthMode(VALUE_E);
			} else if (authMode.equalsIgnoreCase("NEGOTIATE")) {
				setAuthMode(VALUE_F);
			} else if (authMode.equalsIgnoreCase("OAUTH")) {
				setAuthMode(VALUE_G);
			} else {
				// Any other text, including the empty string, ends here and is reported with the
				// text quoted in the message, then wrapped by the catch below.
				throw (new ProtocolException2("The Enum string value '" + authMode + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 清除认证信息
	public void clearAuth() {
		try {
			// Hands the store a fresh ClearAuth object through setHeaders. This is how this class
			// clears authentication; it does not reset Authorization or AuthMode through their own
			// setters.
			configStore.setHeaders(new ClearAuth());
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙主机
	public String getFirewallHost() {
		// Every Firewall accessor from here on calls configStore.getNoContext() again on each use
		// and reads or writes one property of whatever object comes back. This class keeps no
		// copy, so values always come from the store's current object.
		return (configStore.getNoContext().getHost());
	}

	// 设置防火墙主机
	public void setFirewallHost(String val) {
		try {
			// Like all the Firewall setters, this forwards the string unchanged. Any check on the
			// value, such as for a port given as text, happens inside the object from
			// getNoContext().
			configStore.getNoContext().setHost(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙密码
	public String getFirewallPassword() {
		return (configStore.getNoContext().getPassword());
	}

	// 设置防火墙密码
	public void setFirewallPassword(String val) {
		try {
			configStore.getNoContext().setPassword(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙端口
	public String getFirewallPort() {
		// The port is held as a String here, unlike getServerPort and setServerPort further down,
		// which use int.
		return (configStore.getNoContext().getPort());
	}

	// 设置防火墙端口
	public void setFirewallPort(String val) {
		try {
			configStore.getNoContext().setPort(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙类型
	public String getFirewallType() {
		return (configStore.getNoContext().getType());
	}

	// 设置防火墙类型
	public void setFirewallType(String val) {
		try {
			configStore.getNoContext().setType(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙用户
	public String getFirewallUser() {
		return (configStore.getNoContext().getUser());
	}

	// 设置防火墙用户
	public void setFirewallUser(String val) {
		try {
			configStore.getNoContext().setUser(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙连接
	public String getFirewallConnected() {
		return (configStore.getNoContext().getConnected());
	}

	// 设置防火墙连接
	public void setFirewallConnected(String val) {
		try {
			configStore.getNoContext().setConnected(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙自动检测
	public String getFirewallAutoDetect() {
		return (configStore.getNoContext().getAutoDetect());
	}

	// 设置防火墙自动检测
	public void setFirewallAutoDetect(String val) {
		try {
			configStore.getNoContext().setAutoDetect(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙额外信息
	public String getFirewallExtra() {
		return (configStore.getNoContext().getExtra());
	}

	// 设置防火墙额外信息
	public void setFirewallExtra(String val) {
		try {
			configStore.getNoContext().setExtra(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙领域信息
	public String getFirewallRealm() {
		return (configStore.getNoContext().getRealm());
	}

	// 设置防火墙领域信息
	public void setFirewallRealm(String val) {
		try {
			configStore.getNoContext().setRealm(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙计划信息
	public String getFirewallScheme() {
		return (configStore.getNoContext().getScheme());
	}

	// 设置防火墙计划信息
	public void setFirewallScheme(String val) {
		try {
			configStore.getNoContext().setScheme(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙代理信息
	public String getFirewallProxy() {
		return (configStore.getNoContext().getProxy());
	}

	// 设置防火墙代理信息
	public void setFirewallProxy(String val) {
		try {
			configStore.getNoContext().setProxy(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙协议信息
	public String getFirewallProtocol() {
		return (configStore.getNoContext().getProtocol());
	}

	// 设置防火墙协议信息
	public void setFirewallProtocol(String val) {
		try {
			configStore.getNoContext().setProtocol(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙前缀
	public String getFirewallPrefix() {
		return (configStore.getNoContext().getPrefix());
	}

	// 设置防火墙前缀
	public void setFirewallPrefix(String val) {
		try {
			configStore.getNoContext().setPrefix(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙后缀
	public String getFirewallSuffix() {
		return (configStore.getNoContext().getSuffix());
	}

	// 设置防火墙后缀
	public void setFirewallSuffix(String val) {
		try {
			configStore.getNoContext().setSuffix(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙路径
	public String getFirewallPath() {
		return (configStore.getNoContext().getPath());
	}

	// 设置防火墙路径
	public void setFirewallPath(String val) {
		try {
			configStore.getNoContext().setPath(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙查询
	public String getFirewallQuery() {
		return (configStore.getNoContext().getQuery());
	}

	// 设置防火墙查询
	public void setFirewallQuery(String val) {
		try {
			configStore.getNoContext().setQuery(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙片段
	public String getFirewallFragment() {
		return (configStore.getNoContext().getFragment());
	}

	// 设置防火墙片段
	public void setFirewallFragment(String val) {
		try {
			configStore.getNoContext().setFragment(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙头部
	public String getFirewallHeader() {
		return (configStore.getNoContext().getHeader());
	}

	// 设置防火墙头部
	public void setFirewallHeader(String val) {
		try {
			configStore.getNoContext().setHeader(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙主体
	public String getFirewallBody() {
		return (configStore.getNoContext().getBody());
	}

	// 设置防火墙主体
	public void setFirewallBody(String val) {
		try {
			configStore.getNoContext().setBody(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙选项
	public String getFirewallOption() {
		return (configStore.getNoContext().getOption());
	}

	// 设置防火墙选项
	public void setFirewallOption(String val) {
		try {
			configStore.getNoContext().setOption(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙标志
	public int getFirewallFlag() {
		// The flag is an int code. getFirewallFlagName and setFirewallFlagName translate it to and
		// from a name.
		return (configStore.getNoContext().getFlag());
	}

	// 获取防火墙标志的名称
	public String getFirewallFlagName() {
		// Maps only 0, 1 and 2, to TEXT, HTML and XHTML. The same VALUE_A to VALUE_C constants
		// mean BASIC, DIGEST and PROPRIETARY in the auth-mode mappings, so a constant's meaning
		// depends on the method using it. A stored 3 is rejected here, although it is a valid auth
		// mode.
		try {
			// 获取防火墙标志
			int firewallFlag = getFirewallFlag();
			switch (firewallFlag) {
				case VALUE_A:
					return ("TEXT");
				case VALUE_B:
					return ("HTML");
				case VALUE_C:
					return ("XHTML");
				default:
					throw (new ProtocolException2("The Enum value '" + firewallFlag + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 设置防火墙标志
	public void setFirewallFlag(int firewallFlag) {
		try {
			configStore.getNoContext().setFlag(firewallFlag);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 设置防火墙标志的名称
	public void setFirewallFlagName(String firewallFlag) {
		// Accepts "text", "html" or "xhtml" in any case. For example, "Html" becomes VALUE_B,
		// which is 1, and is stored through setFirewallFlag. Null and unknown names are reported
		// as wrapped ProtocolException2.
		try {
			if (firewallFlag == null) {
				throw (new ProtocolException2("The Enum string value can't be null."));
			}
			if (firewallFlag.equalsIgnoreCase("TEXT")) {
				setFirewallFlag(VALUE_A);
			} else if (firewallFlag.equalsIgnoreCase("HTML")) {
				setFirewallFlag(VALUE_B);
			} else if (firewallFlag.equalsIgnoreCase("XHTML")) {
				setFirewallFlag(VALUE_C);
			} else {
				throw (new ProtocolException2("The Enum string value '" + firewallFlag + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙备用
	public String getFirewallSpare() {
		return (configStore.getNoContext().getSpare());
	}

	// 设置防火墙备用
	public void setFirewallSpare(String val) {
		try {
			configStore.getNoContext().setSpare(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙模式
	public int getFirewallMode() {
		return (configStore.getNoContext().getMode());
	}

	// 获取防火墙模式的名称
	public String getFirewallModeName() {
		// Uses the same three-name table as the flag: 0 is TEXT, 1 is HTML and 2 is XHTML. Any
		// other stored mode raises a RuntimeProtocolException.
		try {
			// 获取防火墙模式
			int firewallMode = getFirewallMode();
			switch (firewallMode) {
				case VALUE_A:
					return ("TEXT");
				case VALUE_B:
					return ("HTML");
				case VALUE_C:
					return ("XHTML");
				default:
					throw (new ProtocolException2("The Enum value '" + firewallMode + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 设置防火墙模式
	public void setFirewallMode(int firewallMode) {
		try {
			configStore.getNoContext().setMode(firewallMode);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 设置防火墙模式的名称
	public void setFirewallModeName(String firewallMode) {
		// Case-insensitive, like the other name setters. "XHTML" resolves to VALUE_C, which is 2,
		// before being passed to setFirewallMode.
		try {
			if (firewallMode == null) {
				throw (new ProtocolException2("The Enum string value can't be null."));
			}
			if (firewallMode.equalsIgnoreCase("TEXT")) {
				setFirewallMode(VALUE_A);
			} else if (firewallMode.equalsIgnoreCase("HTML")) {
				setFirewallMode(VALUE_B);
			} else if (firewallMode.equalsIgnoreCase("XHTML")) {
				setFirewallMode(VALUE_C);
			} else {
				throw (new ProtocolException2("The Enum string value '" + firewallMode + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙尾部
	public String getFirewallTail() {
		return (configStore.getNoContext().getTail());
	}

	// 设置防火墙尾部
	public void setFirewallTail(String val) {
		try {
			configStore.getNoContext().setTail(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙级别
	public int getFirewallLevel() {
		return (configStore.getNoContext().getLevel());
	}

	// 获取防火墙级别的名称
	public String getFirewallLevelName() {
		// The level uses the same TEXT, HTML and XHTML table. The three mappings are written out
		// separately, so a change to one does not change the others.
		try {
			// 获取防火墙级别
			int firewallLevel = getFirewallLevel();
			switch (firewallLevel) {
				case VALUE_A:
					return ("TEXT");
				case VALUE_B:
					return ("HTML");
				case VALUE_C:
					return ("XHTML");
				default:
					throw (new ProtocolException2("The Enum value '" + firewallLevel + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 设置防火墙级别
	public void setFirewallLevel(int firewallLevel) {
		try {
			configStore.getNoContext().setLevel(firewallLevel);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 设置防火墙级别的名称
	public void setFirewallLevelName(String firewallLevel) {
		// "text" maps to 0, "html" to 1 and "xhtml" to 2. Null or any other value is reported
		// inside a RuntimeProtocolException.
		try {
			if (firewallLevel == null) {
				throw (new ProtocolException2("The Enum string value can't be null."));
			}
			if (firewallLevel.equalsIgnoreCase("TEXT")) {
				setFirewallLevel(VALUE_A);
			} else if (firewallLevel.equalsIgnoreCase("HTML")) {
				setFirewallLevel(VALUE_B);
			} else if (firewallLevel.equalsIgnoreCase("XHTML")) {
				setFirewallLevel(VALUE_C);
			} else {
				throw (new ProtocolException2("The Enum string value '" + firewallLevel + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取防火墙最后
	public String getFirewallLast() {
		return (configStore.getNoContext().getLast());
	}

	// 设置防火墙最后
	public void setFirewallLast(String val) {
		try {
			configStore.getNoContext().setLast(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 移除 Cookie3
	public void removeHeader(int index) {
		// The index is not range-checked here. It goes straight to the store's header list, so
		// that list's own bounds rule decides what an invalid index does.
		configStore.getHeaderList().removeElementAt(index);
	}

	// 清空所有 Cookie3
	public void clearHeaders() {
		// Removes every header in one call. After it, getHeaderCount() returns 0 and every
		// index-based Header accessor has no element to reach.
		configStore.getHeaderList().clear();
	}

	// 添加 Cookie3
	public void addHeader() {
		// This adds an empty Cookie3. Its fields are filled in later by index through
		// setHeaderName and setHeaderValue.
		configStore.getHeaderList().add(new Cookie3());
	}

	// 添加 Cookie3
	public void addHeader(String name, String value) {
		// Appends one header that already has its name and value. Right after the call, its index
		// is getHeaderCount() minus 1; for example, with two headers present, the new one is at
		// index 2.
		configStore.getHeaderList().add(new Cookie3(name, value));
	}

	// 获取 Cookie3 数量
	public int getHeaderCount() {
		// Use this as the upper bound for the index arguments of the other Header methods: valid
		// indexes run from 0 to this count minus 1.
		return configStore.getHeaderList().size();
	}

	// 获取 Cookie3 名称
	public String getHeaderName(int index) {
		// Each indexed getter casts the list element to Cookie3. An element of any other type in
		// the header list would cause a ClassCastException at this cast.
		return ((Cookie3) configStore.getHeaderList().elementAt(index)).getName();
	}

	// 获取 Cookie3 值
	public String getHeaderValue(int index) {
		return ((Cookie3) configStore.getHeaderList().elementAt(index)).getValue();
	}

	// 获取 Cookie3 域名
	public String getHeaderDomain(int index) {
		return ((Cookie3) configStore.getHeaderList().elementAt(index)).getDomain();
	}

	// 设置 Cookie3 名称
	public void setHeaderName(int index, String val) {
		// Writes the name on the header at the given position. This is how a blank header from
		// addHeader() gets its name.
		try {
			((Cookie3) configStore.getHeaderList().elementAt(index)).setName(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取 Cookie3 路径
	public String getHeaderPath(int index) {
		return ((Cookie3) configStore.getHeaderList().elementAt(index)).getPath();
	}

	// 判断 Cookie3 是否安全
	public boolean isHeaderSecure(int index) {
		return ((Cookie3) configStore.getHeaderList().elementAt(index)).isSecure();
	}

	// 获取 Cookie3 过期时间
	public String getHeaderExpires(int index) {
		// Expiry is returned as the Cookie3's string form. This class does no date parsing.
		return ((Cookie3) configStore.getHeaderList().elementAt(index)).getExpires();
	}

	// 设置 Cookie3 值
	public void setHeaderValue(int index, String val) {
		// Sets the value on an existing header, which completes a blank one created by
		// addHeader(). A ProtocolException2 from Cookie3 is wrapped like the others.
		try {
			((Cookie3) configStore.getHeaderList().elementAt(index)).setValue(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取 HTTP 连接请求
	public String getHttpConnectRequest() {
		// Despite the get prefix, the result comes from the store's sendHttpConnectRequest(). Each
		// call makes that call again; nothing is cached here.
		return (configStore.sendHttpConnectRequest());
	}

	// 设置实体ETag值
	public void setEntryEtagValue(String entryEtagValue) {
		try {
			// Forwards to configStore.setEntryEtag. The similarly named setEntryEtag method below
			// calls a different store method, updateEntryEtag, so the two are not interchangeable.
			configStore.setEntryEtag(entryEtagValue);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取 SOCKS4 请求
	public int getSocks4Request() {
		// This one returns an int, while the SOCKS4a variant below returns a String.
		return (configStore.sendSocks4Request());
	}

	// 获取 SOCKS4a 请求
	public String getSocks4aRequest() {
		return (configStore.sendSocks4aRequest());
	}

	// 设置实体ETag值
	public void setEntryEtag(String entryEtag) {
		try {
			// Goes to updateEntryEtag rather than setEntryEtag. Keep the two public methods
			// separate when changing either one.
			configStore.updateEntryEtag(entryEtag);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取 HTTP 授权请求
	public String getHttpAuthRequest() {
		// Returns the store's sendHttpAuthRequest() result directly, with no exception wrapping
		// because that method declares none.
		return (configStore.sendHttpAuthRequest());
	}

	// 设置实体ID值
	public void setEntryIdValue(String entryIdValue) {
		try {
			configStore.setEntryId(entryIdValue);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取 SOCKS5 问候
	public int getSocks5Greeting() {
		return (configStore.sendSocks5Greeting());
	}

	// 选择指定索引的 AddressEntry
	public void selectEntryIndex(int index) {
		try {
			// The index is checked by the store, which may throw ProtocolException2. That
			// exception reaches the caller wrapped as RuntimeProtocolException.
			configStore.selectEntry(index);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 移除 AddressEntry
	public void removeEntry(int index) {
		// Removes by position from the entry list, with no bounds check in this class.
		configStore.getEntryList().removeElementAt(index);
	}

	// 清空所有 AddressEntry
	public void clearEntries() {
		configStore.getEntryList().clear();
	}

	// 添加 AddressEntry
	public void addEntry() {
		// Appends a blank AddressEntry. Its address and port can be read back through
		// getEntryAddress and getEntryPort with the index getEntryCount() minus 1.
		configStore.getEntryList().add(new AddressEntry());
	}

	// 获取 AddressEntry 数量
	public int getEntryCount() {
		// Counts the address entry list. It is not the same as getEntryCountValue, which counts
		// the link list.
		return configStore.getEntryList().size();
	}

	// 获取 AddressEntry 地址
	public String getEntryAddress(int index) {
		return ((AddressEntry) configStore.getEntryList().elementAt(index)).getAddress();
	}

	// 获取 AddressEntry 端口
	public String getEntryPort(int index) {
		return ((AddressEntry) configStore.getEntryList().elementAt(index)).getPort();
	}

	// 移除 AttachmentEntry
	public void removeAttachment(int index) {
		configStore.getAttachmentList().removeElementAt(index);
	}

	// 清空所有 AttachmentEntry
	public void clearAttachments() {
		configStore.getAttachmentList().clear();
	}

	// 添加 AttachmentEntry
	public void addAttachment() {
		// Appends an empty AttachmentEntry. Its file name, path, type, id and inline flag are then
		// set by index with the setAttachment methods below.
		configStore.getAttachmentList().add(new AttachmentEntry());
	}

	// 添加 AttachmentEntry
	public void addAttachment(String name, String path) {
		// Appends an attachment with its name and path already set. Its index is
		// getAttachmentCount() minus 1.
		configStore.getAttachmentList().add(new AttachmentEntry(name, path));
	}

	// 获取 AttachmentEntry 数量
	public int getAttachmentCount() {
		return configStore.getAttachmentList().size();
	}

	// 获取 AttachmentEntry 名称
	public String getAttachmentName(int index) {
		// Like the other indexed getters, this casts the element to AttachmentEntry and reads one
		// field from it.
		return ((AttachmentEntry) configStore.getAttachmentList().elementAt(index)).getName();
	}

	// 设置 AttachmentEntry 文件名
	public void setAttachmentFileName(int index, String val) {
		// Changes the file name of the attachment at the given index. Errors from AttachmentEntry
		// are wrapped as unchecked.
		try {
			((AttachmentEntry) configStore.getAttachmentList().elementAt(index)).setFileName(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取 AttachmentEntry 是否内联
	public boolean isAttachmentInline(int index) {
		return ((AttachmentEntry) configStore.getAttachmentList().elementAt(index)).isInline();
	}

	// 设置 AttachmentEntry 是否内联
	public void setAttachmentInline(int index, boolean val) {
		// Sets the inline flag on the attachment at the given position. isAttachmentInline reads
		// it back through the same index.
		try {
			((AttachmentEntry) configStore.getAttachmentList().elementAt(index)).setInline(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取 AttachmentEntry 路径
	public String getAttachmentPath(int index) {
		return ((AttachmentEntry) configStore.getAttachmentList().elementAt(index)).getPath();
	}

	// 设置 AttachmentEntry 路径
	public void setAttachmentPath(int index, String val) {
		try {
			((AttachmentEntry) configStore.getAttachmentList().elementAt(index)).setPath(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取 AttachmentEntry 类型
	public String getAttachmentType(int index) {
		return ((AttachmentEntry) configStore.getAttachmentList().elementAt(index)).getType();
	}

	// 设置 AttachmentEntry 类型
	public void setAttachmentType(int index, String val) {
		try {
			((AttachmentEntry) configStore.getAttachmentList().elementAt(index)).setType(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取 AttachmentEntry ID
	public String getAttachmentId(int index) {
		return ((AttachmentEntry) configStore.getAttachmentList().elementAt(index)).getId();
	}

	// 设置 AttachmentEntry ID
	public void setAttachmentId(int index, String val) {
		try {
			((AttachmentEntry) configStore.getAttachmentList().elementAt(index)).setId(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取 AttachmentEntry 大小
	public String getAttachmentSize(int index) {
		// The size is returned as a String, and this class has no setter for it.
		return ((AttachmentEntry) configStore.getAttachmentList().elementAt(index)).getSize();
	}

	// 获取套接字超时
	public String getSocketTimeout() {
		// The timeout is held and returned as text. Any parsing happens in the store's
		// setSocketTimeout, which may reject a value with ProtocolException2.
		return (configStore.getSocketTimeout());
	}

	// 设置套接字超时
	public void setSocketTimeoutValue(String socketTimeout) {
		try {
			configStore.setSocketTimeout(socketTimeout);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取 Linger 时间
	public String getLingerTime() {
		return (configStore.getLingerTime());
	}

	// 设置 Linger 时间
	public void setLingerTimeValue(String lingerTime) {
		try {
			// Passes the linger value as a string to the store. A rejected value comes back
			// wrapped in RuntimeProtocolException.
			configStore.setLingerTime(lingerTime);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取 KeepAlive 时间
	public String getKeepAliveTime() {
		return (configStore.getKeepAliveTime());
	}

	// 获取 KeepAlive 间隔
	public String getKeepAliveInterval() {
		return (configStore.getKeepAliveInterval());
	}

	// 设置 KeepAlive 间隔
	public void setKeepAliveIntervalValue(String keepAliveInterval) {
		try {
			// Only the interval has a setter here. The KeepAlive time can be read through
			// getKeepAliveTime but is not set by this class.
			configStore.setKeepAliveInterval(keepAliveInterval);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 添加实体标志
	public void addEntryFlag() {
		try {
			// Installs a new FirewallSettings object in the store. From then on, all the Entry
			// accessors that go through getFirewall() work on that fresh object, and the values
			// the previous one held are no longer reachable through them.
			configStore.setFirewall(new FirewallSettings());
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取实体标志
	public int getEntryFlag() {
		// Reads the type field of the object from getFirewall(), which getEntryFlagName then maps
		// to a name.
		return (configStore.getFirewall().getType());
	}

	// 获取实体标志的名称
	public String getEntryFlagName() {
		try {
			// 获取实体标志
			int entryFlag = getEntryFlag();
			// Maps 0 to 3 onto NONE, TUNNEL, SOCKS4 and SOCKS5. For example, a stored 3 matches
			// VALUE_D and returns "SOCKS5". Values 4 and above are rejected even though VALUE_E to
			// VALUE_G exist.
			switch (entryFlag) {
				case VALUE_A:
					return ("NONE");
				case VALUE_B:
					return ("TUNNEL");
				case VALUE_C:
					return ("SOCKS4");
				case VALUE_D:
					return ("SOCKS5");
				default:
					throw (new ProtocolException2("The Enum value '" + entryFlag + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 设置实体标志
	public void setEntryFlag(int entryFlag) {
		try {
			configStore.getFirewall().setType(entryFlag);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 设置实体标志的名称
	public void setEntryFlagName(String entryFlag) {
		// "socks4" in any case becomes VALUE_C, which is 2, and is stored through setEntryFlag.
		// "SOCKS4a" and other names are not accepted.
		try {
			if (entryFlag == null) {
				throw (new ProtocolException2("The Enum string value can't be null."));
			}
			if (entryFlag.equalsIgnoreCase("NONE")) {
				setEntryFlag(VALUE_A);
			} else if (entryFlag.equalsIgnoreCase("TUNNEL")) {
				setEntryFlag(VALUE_B);
			} else if (entryFlag.equalsIgnoreCase("SOCKS4")) {
				setEntryFlag(VALUE_C);
			} else if (entryFlag.equalsIgnoreCase("SOCKS5")) {
				setEntryFlag(VALUE_D);
			} else {
				throw (new ProtocolException2("The Enum string value '" + entryFlag + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取实体主机
	public String getEntryHost() {
		return (configStore.getFirewall().getHost());
	}

	// 设置实体主机
	public void setEntryHost(String val) {
		try {
			configStore.getFirewall().setHost(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取实体密码
	public String getEntryPassword() {
		return (configStore.getFirewall().getPassword());
	}

	// 设置实体密码
	public void setEntryPassword(String val) {
		try {
			configStore.getFirewall().setPassword(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取实体索引
	public int getEntryIndex() {
		// Returns the port of the getFirewall() object as an int. setEntryIndex writes the same
		// port field.
		return (configStore.getFirewall().getPort());
	}

	// 设置实体索引
	public void setEntryIndex(int val) {
		try {
			configStore.getFirewall().setPort(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取实体名称
	public String getEntryName() {
		// getEntryName and setEntryName work on the user field of the getFirewall() object.
		return (configStore.getFirewall().getUser());
	}

	// 设置实体名称
	public void setEntryName(String val) {
		try {
			configStore.getFirewall().setUser(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 判断实体是否已连接
	public boolean isEntryConnected() {
		// Asks the store directly, not the firewall object, whether it is connected.
		return (configStore.isConnected());
	}

	// 获取实体标题
	public String getEntryTitle() {
		return (configStore.getEntryTitle());
	}

	// 设置实体标题
	public void setEntryTitleValue(String entryTitleValue) {
		try {
			configStore.setEntryTitle(entryTitleValue);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取实体内容
	public String getEntryContent() {
		return (configStore.getEntryContent());
	}

	// 设置实体内容
	public void setEntryContentValue(String entryContentValue) {
		try {
			// The value is passed to configStore.resolveAddress, while getEntryContent reads
			// configStore.getEntryContent. A value set here is not simply stored and read back
			// unchanged.
			configStore.resolveAddress(entryContentValue);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取实体更新时间
	public String getEntryUpdated() {
		return (configStore.getEntryUpdated());
	}

	// 设置实体更新时间
	public void setEntryUpdatedValue(String entryUpdatedValue) {
		try {
			configStore.setEntryUpdated(entryUpdatedValue);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取实体数量
	public int getEntryCountValue() {
		// Counts the link list, not the address entry list. The index passed to getLinkHref and
		// getLinkRel must be below this number.
		return configStore.getLinkList().size();
	}

	// 获取链接的 href 属性
	public String getLinkHref(int linkIndex) {
		// Casts the element at the given link index to LinkEntry and returns its href.
		return ((LinkEntry) configStore.getLinkList().elementAt(linkIndex)).getHref();
	}

	// 设置链接的 href 属性
	public void setLinkHref(int linkIndex, String linkHref) {
		try {
			((LinkEntry) configStore.getLinkList().elementAt(linkIndex)).setHref(linkHref);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取链接的 rel 属性
	public String getLinkRel(int linkIndex) {
		return ((LinkEntry) configStore.getLinkList().elementAt(linkIndex)).getRel();
	}

	// 设置链接的 rel 属性
	public void setLinkRel(int linkIndex, String linkRel) {
		try {
			((LinkEntry) configStore.getLinkList().elementAt(linkIndex)).setRel(linkRel);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取 NTLM Challenge
	public String getNtlmChallenge() {
		return (configStore.getNtlmChallenge());
	}

	// 设置 NTLM Challenge
	public void setNtlmChallengeValue(String ntlmChallengeValue) {
		try {
			configStore.setNtlmChallenge(ntlmChallengeValue);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 添加服务器条目
	public void addServerEntry() {
		try {
			// All three addServerEntry overloads replace the server object through setServer.
			// Every getServer and setServer call after that works on the new object.
			configStore.setServer(new ProxyConfig2());
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 添加服务器条目
	public void addServerEntry(String host, int port) {
		try {
			// Creates the server object with host and port already set. Its auth mode and
			// credentials are left at whatever ProxyConfig2 sets by default.
			configStore.setServer(new ProxyConfig2(host, port));
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 添加服务器条目
	public void addServerEntry(String host, int port, String user, String password) {
		try {
			// Sets the host, port, user and password in one step, replacing the earlier server
			// object.
			configStore.setServer(new ProxyConfig2(host, port, user, password));
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取服务器身份验证模式
	public int getServerAuthMode() {
		return (configStore.getServer().getMode());
	}

	// 获取服务器身份验证模式名称
	public String getServerAuthModeName() {
		try {
			// 获取服务器身份验证模式
			int serverAuthMode = getServerAuthMode();
			// Unlike getAuthModeName, this table stops at NEGOTIATE, which is 5. A stored 6 throws
			// here, although 6 is "OAUTH" for the main auth mode.
			switch (serverAuthMode) {
				case VALUE_A:
					return ("BASIC");
				case VALUE_B:
					return ("DIGEST");
				case VALUE_C:
					return ("PROPRIETARY");
				case VALUE_D:
					return ("NONE");
				case VALUE_E:
					return ("NTLM");
				case VALUE_F:
					return ("NEGOTIATE");
				default:
					throw (new ProtocolException2(
							"The Enum value '" + serverAuthMode + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 设置服务器身份验证模式
	public void setServerAuthMode(int serverAuthMode) {
		try {
			configStore.getServer().setMode(serverAuthMode);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 设置服务器身份验证模式名称
	public void setServerAuthModeName(String serverAuthMode) {
		try {
			if (serverAuthMode == null) {
				throw (new ProtocolException2("The Enum string value can't be null."));
			}
			// Accepts the same names as setAuthModeName except OAUTH. "OAUTH" therefore falls
			// through to the invalid-value branch below.
			if (serverAuthMode.equalsIgnoreCase("BASIC")) {
				setServerAuthMode(VALUE_A);
			} else if (serverAuthMode.equalsIgnoreCase("DIGEST")) {
				setServerAuthMode(VALUE_B);
			} else if (serverAuthMode.equalsIgnoreCase("PROPRIETARY")) {
				setServerAuthMode(VALUE_C);
			} else if (serverAuthMode.equalsIgnoreCase("NONE")) {
				setServerAuthMode(VALUE_D);
			} else if (serverAuthMode.equalsIgnoreCase("NTLM")) {
				setServerAuthMode(VALUE_E);
			} else if (serverAuthMode.equalsIgnoreCase("NEGOTIATE")) {
				setServerAuthMode(VALUE_F);
			} else {
				// Reports the rejected text and is wrapped by the catch. For example, passing
				// "oauth" produces a RuntimeProtocolException.
				throw (new ProtocolException2(
						"The Enum string value '" + serverAuthMode + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取服务器用户
	public String getServerUser() {
		return (configStore.getServer().getUsername());
	}

	// 设置服务器用户
	public void setServerUserValue(String serverUser) {
		try {
			configStore.getServer().setUsername(serverUser);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取服务器端口
	public int getServerPort() {
		return (configStore.getServer().getPort());
	}

	// 设置服务器端口
	public void setServerPort(int port) {
		try {
			configStore.getServer().setPort(port);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取服务器主机
	public String getServerHost() {
		return (configStore.getServer().getHost());
	}

	// 设置服务器主机
	public void setServerHost(String host) {
		try {
			configStore.getServer().setHost(host);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取服务器密码
	public String getServerPassword() {
		return (configStore.getServer().getPassword());
	}

	// 设置服务器密码
	public void setServerPassword(String val) {
		try {
			configStore.getServer().setPassword(val);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取服务器代理主机
	public String getServerProxyHost() {
		// The ServerProxy values are read and written directly on the store, not on the object
		// from getServer(). They stay in place when addServerEntry replaces that object.
		return (configStore.getServerProxyHost());
	}

	// 设置服务器代理主机
	public void setServerProxyHost(String serverProxyHost) {
		try {
			// Forwards the host string to the store, which may reject it with ProtocolException2.
			// The rejection comes back wrapped as unchecked.
			configStore.setServerProxyHost(serverProxyHost);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取服务器代理端口
	public String getServerProxyPort() {
		return (configStore.getServerProxyPort());
	}

	// 设置服务器代理端口
	public void setServerProxyPort(String serverProxyPort) {
		try {
			configStore.setServerProxyPort(serverProxyPort);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取服务器代理用户
	public String getServerProxyUser() {
		return (configStore.getServerProxyUser());
	}

	// 设置服务器代理用户
	public void setServerProxyUser(String serverProxyUser) {
		try {
			configStore.setServerProxyUser(serverProxyUser);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取服务器代理密码
	public String getServerProxyPassword() {
		return (configStore.getServerProxyPassword());
	}

	// 设置服务器代理密码
	public void setServerProxyPassword(String serverProxyPassword) {
		try {
			configStore.setServerProxyPassword(serverProxyPassword);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取服务器代理协议
	public String getServerProxyScheme() {
		return (configStore.getServerProxyScheme());
	}

	// 设置服务器代理协议
	public void setServerProxyScheme(String serverProxyScheme) {
		try {
			configStore.setServerProxyScheme(serverProxyScheme);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取服务器代理域名
	public String getServerProxyRealm() {
		return (configStore.getServerProxyRealm());
	}

	// 设置服务器代理域名
	public void setServerProxyRealm(String serverProxyRealm) {
		try {
			configStore.setServerProxyRealm(serverProxyRealm);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取服务器代理域
	public String getServerProxyDomain() {
		return (configStore.getServerProxyDomain());
	}

	// 设置服务器代理域
	public void setServerProxyDomain(String serverProxyDomain) {
		try {
			configStore.setServerProxyDomain(serverProxyDomain);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取Cookie的姓名值
	public String getCookieNameValue() {
		// Unlike the Header methods, the Cookie getters take no index. Each one reads one field
		// from the single object configStore.getCookie() returns, and this class offers no setters
		// for its fields.
		return (configStore.getCookie().getNameText());
	}

	// 获取Cookie的姓名
	public String getCookieName() {
		return (configStore.getCookie().getName());
	}

	// 获取Cookie的值
	public String getCookieValue() {
		return (configStore.getCookie().getValue());
	}

	// 获取Cookie的域名
	public String getCookieDomain() {
		return (configStore.getCookie().getDomain());
	}

	// 获取Cookie的版本
	public int getCookieVersion() {
		// Returns the raw int that getCookieVersionName translates.
		return (configStore.getCookie().getVersion());
	}

	// 获取Cookie版本的名称
	public String getCookieVersionName() {
		try {
			// 获取Cookie的版本
			int cookieVersion = getCookieVersion();
			// Maps 0 to ZERO_ONE, 1 to ONE and 2 to MANY. For example, a version of 1 returns
			// "ONE", and 3 is rejected with a wrapped exception.
			switch (cookieVersion) {
				case VALUE_A:
					return ("ZERO_ONE");
				case VALUE_B:
					return ("ONE");
				case VALUE_C:
					return ("MANY");
				default:
					throw (new ProtocolException2(
							"The Enum value '" + cookieVersion + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取Cookie的路径
	public String getCookiePath() {
		return (configStore.getCookie().getPath());
	}

	// 获取Cookie的安全性
	public String getCookieSecure() {
		// Returns the cookie's getValueText() string, not a boolean.
		return (configStore.getCookie().getValueText());
	}

	// 获取Cookie的会话
	public int getCookieSession() {
		// Returns the raw session code that getCookieSessionName translates.
		return (configStore.getCookie().getSession());
	}

	// 获取Cookie会话的名称
	public String getCookieSessionName() {
		try {
			// 获取Cookie的会话
			int cookieSession = getCookieSession();
			// Only two names exist here: 0 is NONE and 1 is CASCADE. A stored 2 is rejected,
			// though VALUE_C is valid in the version and discard tables.
			switch (cookieSession) {
				case VALUE_A:
					return ("NONE");
				case VALUE_B:
					return ("CASCADE");
				default:
					throw (new ProtocolException2(
							"The Enum value '" + cookieSession + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取Cookie的过期时间
	public String getCookieExpires() {
		return (configStore.getCookie().getExpires());
	}

	// 获取Cookie的最大年龄
	public String getCookieMaxAge() {
		// The returned string comes from the cookie's getTypeText().
		return (configStore.getCookie().getTypeText());
	}

	// 获取Cookie的评论
	public String getCookieComment() {
		return (configStore.getCookie().getComment());
	}

	// 获取Cookie的评论URL
	public String getCookieCommentUrl() {
		return (configStore.getCookie().getCommentUrl());
	}

	// 获取Cookie的端口
	public String getCookiePorts() {
		return (configStore.getCookie().getPorts());
	}

	// 获取Cookie的丢弃
	public int getCookieDiscard() {
		return (configStore.getCookie().getDiscard());
	}

	// 获取Cookie丢弃的名称
	public String getCookieDiscardName() {
		try {
			// 获取Cookie的丢弃
			int cookieDiscard = getCookieDiscard();
			// Uses the same ZERO_ONE, ONE and MANY table as the cookie version, kept as a separate
			// copy.
			switch (cookieDiscard) {
				case VALUE_A:
					return ("ZERO_ONE");
				case VALUE_B:
					return ("ONE");
				case VALUE_C:
					return ("MANY");
				default:
					throw (new ProtocolException2(
							"The Enum value '" + cookieDiscard + "' is invalid."));
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取Cookie的额外信息
	public String getCookieExtra() {
		return (configStore.getCookie().getExtra());
	}

	// 获取Cookie的大小
	public int getCookieSize() {
		// Size and index come from the store itself, not from the object that getCookie() returns.
		return (configStore.getCookieSize());
	}

	// 获取Cookie的索引
	public int getCookieIndex() {
		return (configStore.getCookieIndex());
	}

	// 设置Cookie的索引
	public void setCookieIndex(int cookieIndex) {
		try {
			// Moves the store's cookie index. An index the store refuses comes back wrapped as
			// RuntimeProtocolException.
			configStore.setCookieIndex(cookieIndex);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取字段值
	public String getFieldValue() {
		// The Field getters read text forms from the single object configStore.getField() returns,
		// alongside the store's own count and index.
		return (configStore.getField().getValueText());
	}

	// 获取字段名
	public String getFieldName() {
		return (configStore.getField().getNameText());
	}

	// 获取字段类型
	public String getFieldType() {
		return (configStore.getField().getTypeText());
	}

	// 获取字段数量
	public int getFieldCount() {
		return (configStore.getFieldCount());
	}

	// 获取字段索引
	public int getFieldIndex() {
		return (configStore.getFieldIndex());
	}

	// 设置字段索引
	public void setFieldIndex(int fieldIndex) {
		try {
			// Changes the store's field index. A ProtocolException2 from the store is wrapped like
			// the other setters.
			configStore.setFieldIndex(fieldIndex);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取字段名数组
	public String[] getFieldNames() {
		// Returns the array exactly as the store gives it; this method makes no copy of its own.
		return (configStore.getFieldNames());
	}

	// 获取记录头
	public String getRecordHeader() {
		// The Record getters read from configStore.getRecord(), with count and index kept on the
		// store itself.
		return (configStore.getRecord().getHeader());
	}

	// 获取记录名
	public String getRecordName() {
		return (configStore.getRecord().getNameText());
	}

	// 获取记录标志
	public boolean isRecordFlag() {
		return (configStore.getRecord().isFlag());
	}

	// 获取记录值
	public String getRecordValue() {
		return (configStore.getRecord().getValueText());
	}

	// 获取记录是否启用
	public boolean isRecordEnabled() {
		return (configStore.getRecord().isEnabled());
	}

	// 获取记录类型
	public String getRecordType() {
		return (configStore.getRecord().getTypeText());
	}

	// 获取记录路径
	public String getRecordPath() {
		return (configStore.getRecord().getPath());
	}

	// 获取记录数量
	public int getRecordCount() {
		return (configStore.getRecordCount());
	}

	// 获取记录索引
	public int getRecordIndex() {
		return (configStore.getRecordIndex());
	}

	// 设置记录索引
	public void setRecordIndex(int recordIndex) {
		try {
			// Sets the store's record index. Errors come back as RuntimeProtocolException.
			configStore.setRecordIndex(recordIndex);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取节头
	public String getSectionHeader() {
		// The Section getters mirror the Record getters, but read from configStore.getSection().
		return (configStore.getSection().getHeader());
	}

	// 获取节名
	public String getSectionName() {
		return (configStore.getSection().getNameText());
	}

	// 获取节标志
	public boolean isSectionFlag() {
		return (configStore.getSection().isFlag());
	}

	// 获取节值
	public String getSectionValue() {
		return (configStore.getSection().getValueText());
	}

	// 获取节是否启用
	public boolean isSectionEnabled() {
		return (configStore.getSection().isEnabled());
	}

	// 获取节类型
	public String getSectionType() {
		return (configStore.getSection().getTypeText());
	}

	// 获取节路径
	public String getSectionPath() {
		return (configStore.getSection().getPath());
	}

	// 获取节数量
	public int getSectionCount() {
		return (configStore.getSectionCount());
	}

	// 获取节索引
	public int getSectionIndex() {
		return (configStore.getSectionIndex());
	}

	// 设置节索引
	public void setSectionIndex(int sectionIndex) {
		try {
			// Sets the store's section index, wrapping any ProtocolException2.
			configStore.setSectionIndex(sectionIndex);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取节标题
	public String getSectionTitle() {
		return (configStore.getSectionTitle());
	}

	// 设置节标题
	public void setSectionTitleValue(String sectionTitleValue) {
		try {
			configStore.setSectionTitle(sectionTitleValue);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取节长度
	public int getSectionLength() {
		// Starts at 60 from the constructor's defaults, unless setSectionLength has been called
		// since.
		return (configStore.getSectionLength());
	}

	// 设置节长度
	public void setSectionLength(int sectionLength) {
		try {
			// Passes the int to the store unchanged. A value the store rejects comes back as
			// RuntimeProtocolException.
			configStore.setSectionLength(sectionLength);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取节字节
	public byte[] getSectionBytes() {
		// Returns the byte array from the store as it is; this method makes no copy of its own.
		return (configStore.getSectionBytes());
	}

	// 获取节文本
	public String getSectionText() {
		return (configStore.getSectionText());
	}

	// 设置节文本
	public void setSectionTextValue(String sectionTextValue) {
		try {
			// The constructor sets this to the empty string. Later values pass through the store's
			// setSectionText and may be refused there.
			configStore.setSectionText(sectionTextValue);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取属性数量
	public int getAttributeCount() {
		// The attribute list is only read in this class: it offers a count and four indexed
		// getters that cast each element to AttributeEntry.
		return (configStore.getAttributeList().size());
	}

	// 获取属性键
	public String getAttributeKey(int index) {
		return ((AttributeEntry) configStore.getAttributeList().elementAt(index)).getKey();
	}

	// 获取属性值
	public String getAttributeValue(int index) {
		return ((AttributeEntry) configStore.getAttributeList().elementAt(index)).getValue();
	}

	// 获取属性命名空间
	public String getAttributeNamespace(int index) {
		return ((AttributeEntry) configStore.getAttributeList().elementAt(index)).getNamespace();
	}

	// 获取属性前缀
	public String getAttributePrefix(int index) {
		return ((AttributeEntry) configStore.getAttributeList().elementAt(index)).getPrefix();
	}

	// 获取节点数量
	public int getNodeCount() {
		// Node accessors read by index from the store's node list, and the count bounds the valid
		// indexes.
		return (configStore.getNodeList().size());
	}

	// 获取节点名称
	public String getNodeName(int index) {
		// Node entries are stored as TreeNode, so that is the cast used here.
		return ((TreeNode) configStore.getNodeList().elementAt(index)).getName();
	}

	// 获取节点值
	public String getNodeValue(int index) {
		// Casts the element to TreeNode and returns its value. An index at or above getNodeCount()
		// is left to the list's own bounds rule.
		return ((TreeNode) configStore.getNodeList().elementAt(index)).getValue();
	}

	// 获取节点文本
	public String getNodeText(int index) {
		return ((TreeNode) configStore.getNodeList().elementAt(index)).getText();
	}

	// 获取节点前缀
	public String getNodePrefix(int index) {
		return ((TreeNode) configStore.getNodeList().elementAt(index)).getPrefix();
	}

	// 获取节点模式
	public String getNodeSchema() {
		// The NodeSchema getters all read values held on the store itself rather than from a list
		// element.
		return (configStore.getNodeSchema());
	}

	// 获取节点模式名称
	public String getNodeSchemaName() {
		return (configStore.getNodeSchemaName());
	}

	// 获取节点模式值
	public String getNodeSchemaValue() {
		return (configStore.getNodeSchemaValue());
	}

	// 获取节点模式文本
	public String getNodeSchemaText() {
		return (configStore.getNodeSchemaText());
	}

	// 设置节点模式值
	public void setNodeSchemaValue(String nodeSchemaValue) {
		try {
			// Writes through configStore.setXmlPath, the same property the constructor sets to the
			// empty string. The value is not passed to any method named for NodeSchema.
			configStore.setXmlPath(nodeSchemaValue);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取节点模式前缀
	public String getNodeSchemaPrefix() {
		return (configStore.getNodeSchemaPrefix());
	}

	// 获取节点模式属性
	public String getNodeSchemaAttribute() {
		return (configStore.getNodeSchemaAttribute());
	}

	// 获取节点模式路径
	public String getNodeSchemaPath() {
		return (configStore.getNodeSchemaPath());
	}

	// 获取文件文本
	public String getFileText(String fileName) {
		try {
			// Returns the store's text for the named file, wrapping any ProtocolException2 it
			// raises.
			return (configStore.getFileText(fileName));
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 发布实体
	public void postEntry() {
		try {
			// The operations from here on (post, send, delete, fetch, put, update, reset) forward
			// straight to the store with no extra logic. Their only shared behavior is that
			// failures arrive as unchecked RuntimeProtocolException.
			configStore.postEntry();
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 发送HTTP请求
	public void sendHttpRequest(String url, String userName, String password) {
		try {
			// The URL, user name and password are passed unchanged to the store's sendHttpRequest.
			configStore.sendHttpRequest(url, userName, password);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 删除实体
	public void deleteEntry() {
		try {
			configStore.deleteEntry();
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取实体值
	public String getEntityValue(String entityValue) {
		try {
			// Returns the store's value for the given name, wrapping any ProtocolException2.
			return (configStore.getEntityValue(entityValue));
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取元数据
	public void fetchMetadata() {
		try {
			configStore.fetchMetadata();
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 判断是否有XML元素
	public boolean hasXmlElement(String elementName) {
		try {
			// Returns the store's boolean answer. If the lookup fails with ProtocolException2, the
			// caller receives a RuntimeProtocolException instead of false.
			return (configStore.hasXmlElement(elementName));
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 获取实体
	public void fetchEntries() {
		try {
			configStore.fetchEntries();
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 重置
	public void reset() {
		try {
			// Delegates entirely to configStore.reset(). This class holds no state of its own
			// besides the store and the listener, so it clears nothing here.
			configStore.reset();
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 设置值
	public void setValue(String entityValue, String value) {
		try {
			configStore.setValue(entityValue, value);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 根据名称选择实体集
	public void selectEntitySetByName(String name) {
		try {
			configStore.selectEntitySetByName(name);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 根据名称选择属性
	public void selectPropertyByName(String name) {
		try {
			configStore.selectPropertyByName(name);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 根据名称选择复杂类型
	public void selectComplexTypeByName(String name) {
		try {
			configStore.selectComplexTypeByName(name);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 新增实体
	public void putEntry() {
		try {
			configStore.putEntry();
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 更新实体
	public void updateEntry(String eTag, String value) {
		try {
			// Forwards the eTag and value as separate arguments to the store's updateEntry.
			configStore.updateEntry(eTag, value);
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 关闭配置
	public void closeConfig() {
		try {
			// The only method that checks configStore for null before using it. Every other
			// accessor dereferences the field directly.
			if (configStore != null) {
				configStore.close();
			}
		} catch (ProtocolException2 e) {
			throw (new RuntimeProtocolException(e));
		}
	}

	// 触发事件
	public void fireStatus(int errorCode, String description) {
		// Each fire method follows this pattern: it does nothing when no listener is set, and
		// otherwise passes its arguments unchanged to the matching on method. Anything the
		// listener throws reaches the caller of the fire method.
		if (eventListener != null) {
			eventListener.onStatus(errorCode, description);
		}
	}

	// 触发事件
	public void fireError(int errorCode, String description) {
		if (eventListener != null) {
			eventListener.onError(errorCode, description);
		}
	}

	// 触发事件
	public void fireCode(int returnCode) {
		if (eventListener != null) {
			eventListener.onCode(returnCode);
		}
	}

	// 触发事件
	public void fireText(String text) {
		// Forwards a single text value to onText when a listener is set.
		if (eventListener != null) {
			eventListener.onText(text);
		}
	}

	// 触发事件
	public void fireTriple(String httpVersion, String statusCode, String description, String statusLine) {
		// Passes the HTTP version, status code, description and status line to onTriple in the
		// same order they are received.
		if (eventListener != null) {
			eventListener.onTriple(httpVersion, statusCode, description, statusLine);
		}
	}

	// 触发事件
	public void fireIntText(int id, String name) {
		if (eventListener != null) {
			eventListener.onIntText(id, name);
		}
	}

	// 触发事件
	public void firePair(String header, String value) {
		if (eventListener != null) {
			eventListener.onPair(header, value);
		}
	}

	// 触发事件
	public void firePairFlag(String header, String value, boolean flag) {
		if (eventListener != null) {
			eventListener.onPairFlag(header, value, flag);
		}
	}

	// 触发事件
	public void fireDetailed(String name, String value, String expires, String domain, String path, boolean secure) {
		// Forwards the six values to onDetailed in the order they arrive, with secure as the last
		// argument.
		if (eventListener != null) {
			eventListener.onDetailed(name, value, expires, domain, path, secure);
		}
	}

	// 触发事件
	public void fireInt(int totalLength) {
		if (eventListener != null) {
			eventListener.onInt(totalLength);
		}
	}

	// 触发事件
	public void fireStringIntString(String physicalName, int entryLength, String modifiedTime) {
		if (eventListener != null) {
			eventListener.onStringIntString(physicalName, entryLength, modifiedTime);
		}
	}

	// 触发事件
	public void fireData(int eof, long currentTime, int dataLength, byte[] responseData) {
		// Forwards the eof int, the long time value, the length and the byte array to onData. The
		// array is passed as it is, so the listener sees the caller's array itself, not a copy.
		if (eventListener != null) {
			eventListener.onData(eof, currentTime, dataLength, responseData);
		}
	}
}
