package QualaRex;

/**
 * The connection settings of a connector request: proxy, firewall, timeout, the accepted server
 * certificate and other settings (a null value keeps the current one).
 */
class ConnectorInfo
{
	String proxyServer = null;
	String proxyPort = null;
	String proxyUser = null;
	String proxyPassword = null;
	String proxyAuthScheme = null;
	String proxyAutoDetect = null;
	String proxySslType = null;
	String proxyExceptions = null;
	String firewallType = null;
	String firewallServer = null;
	String firewallPort = null;
	String firewallUser = null;
	String firewallPassword = null;
	String timeout = null;
	String sslServerCert = null;
	String otherSettings = null;
}
