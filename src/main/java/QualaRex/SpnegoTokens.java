/*
 * Obtains an initial SPNEGO/Kerberos token for a service. getSpnegoToken logs in through JAAS with
 * the Kerberos login module, using the given user name and password. It then creates a GSS context
 * for the service principal under the resulting subject and returns the first token. toUserName
 * and toSpn first rewrite slash-separated names into name@host form. Realm and KDC travel through
 * process-wide system properties that are set for the call and restored afterwards, so other
 * threads in the JVM can see them while a call runs.
 */
package QualaRex;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

import sun.security.krb5.Config;

class SpnegoTokens {

  /**
   * Mechanism OID shared by name creation and context creation; it stays null if the Oid
   * constructor rejects the string.
   */
  private static Oid krb5Oid = null;

  static {
    try {
      krb5Oid = new Oid("1.3.6.1.5.5.2");
    } catch (GSSException ignore) {}
  }

  /**
   * Every failure, including a missing or empty token, surfaces as CodedException2 with the same
   * message and the cause attached. The optional trace buffer receives progress lines ending in
   * CRLF.
   */
  public static byte[] getSpnegoToken(
    final String userName,
    final String domain,
    final String password,
    String spn,
    String loginConfigOptions,
    String authenticationRealmName,
    String authenticationServerName,
    boolean autodetectRealmAndKDC,
    StringBuffer traceBuffer)
  {
    if (traceBuffer != null) {
      traceBuffer.append("Starting get SPNEGO\\Kerberos authentication token.").append("\r\n");
      traceBuffer.append("Parameters:").append("\r\n");
      traceBuffer.append("\tname=\"").append(userName).append("\", domain=\"").append(domain).append("\"");
      // Only whether a password was given is logged: null prints as null, and anything else prints
      // as asterisks.
      traceBuffer.append(", password=\"").append(password == null ? null : "********").append("\"");
      traceBuffer.append(", spn=\"").append(spn).append("\", options=\"").append(loginConfigOptions).append("\"");
      traceBuffer.append(", realm=\"").append(authenticationRealmName).append("\", kdc=\"").append(authenticationServerName).append("\"");
      traceBuffer.append(", autoSet=\"").append(autodetectRealmAndKDC).append("\"").append("\r\n");
    }

    // Used only as the JAAS application name; the anonymous Configuration below returns the same
    // entry for any name.
    final String jaasConfigName = SpnegoTokens.class.getName();

    // The original values are captured before anything changes so the finally block can restore
    // them. The flags record whether this call overwrote them.
    String krb5ConfigOriginalRealm = System.getProperty("java.security.krb5.realm");
    String krb5ConfigOriginalKdc = System.getProperty("java.security.krb5.kdc");
    boolean krb5ConfigRealmSet = false;
    boolean krb5ConfigKdcSet= false;

    try {
      final String krb5UserName   = toUserName(userName);
      final String krb5ServerName = toSpn(spn);

      if (traceBuffer != null) traceBuffer.append("UserName: ").append(krb5UserName).append("\r\n");

      // Parse options.
      final HashMap options = new HashMap();
      // Options are semicolon-separated key=value pairs handed to the login module, so "a=1;b=2"
      // gives two entries. An item that splits into fewer than two parts is dropped.
      String[] optionStringsList = StringCodec2.split(loginConfigOptions, ";", true, false);
      for(int i = 0; i < optionStringsList.length; i++) {
        String[] optionPair = StringCodec2.split(optionStringsList[i], "=", true, false);
        if(optionPair.length >= 2) {
          options.put(optionPair[0], optionPair[1]);
        }
      }

      String krb5Realm = authenticationRealmName;
      String krb5kdc = authenticationServerName;

      // Find out if realm/KDC exists and does not need to be changed.
      try {
        // Reading the Kerberos configuration only serves as a probe. If it succeeds, realm and KDC
        // stay as passed in. Missing values are derived only when it throws and autodetection is
        // on.
        Config kerberosConfig = Config.getInstance();
        if (traceBuffer != null) traceBuffer.append("Realm(config): ").append(kerberosConfig.getDefaultRealm()).append("\r\n");
        if (traceBuffer != null) traceBuffer.append("KDC(config): ").append(kerberosConfig.getKDCList(kerberosConfig.getDefaultRealm())).append("\r\n");
      } catch(Throwable throwable) {
        // We will fill-in realm and KDC only if they absent in the Kerberos configuration.
        if(autodetectRealmAndKDC) {
          if (StringCodec2.isEmpty(krb5Realm)) {
            if (StringCodec2.isEmpty(domain)) {
              int index = krb5UserName.lastIndexOf("@");
              if (index >= 0) krb5Realm = krb5UserName.substring(index + 1);
            } else {
              krb5Realm = domain;
            }
          }

          // The KDC comes from the raw spn after its last slash, or else after its last @, so
          // HTTP/web.corp.local gives web.corp.local.
          if (StringCodec2.isEmpty(krb5kdc)) {
            int index = spn.lastIndexOf("/");
            if(index < 0) index = spn.lastIndexOf("@");
            if (index >= 0) krb5kdc = spn.substring(index + 1);
          }
        }
      }


      // Fill-in properties if we have the values.
      if (!StringCodec2.isEmpty(krb5Realm)) {
        // A property is written, and later restored, only when a value exists; an empty value
        // leaves the JVM's current setting alone.
        krb5ConfigRealmSet = true;
        System.setProperty("java.security.krb5.realm", krb5Realm);
        if (traceBuffer != null) traceBuffer.append("Realm: ").append(krb5Realm).append("\r\n");
      }

      if (!StringCodec2.isEmpty(krb5kdc)) {
        krb5ConfigKdcSet = true;
        System.setProperty("java.security.krb5.kdc", krb5kdc);
        if (traceBuffer != null) traceBuffer.append("KDC: ").append(krb5kdc).append("\r\n");
      }

      if (traceBuffer != null) traceBuffer.append("Starting login.").append("\r\n");
      // The handler answers the login module's prompts. It fills in the name only when a converted
      // user name exists, and it fills in the password for any password prompt.
      final LoginContext lc = new LoginContext(
        jaasConfigName,
        null /*subject*/,
        new CallbackHandler() {
          public void handle(Callback[] callbacks) throws IOException,	UnsupportedCallbackException {
            for(int i = 0; i < callbacks.length; i++) {
              if (callbacks[i] instanceof NameCallback && !StringCodec2.isEmpty(krb5UserName)) {
                NameCallback nameCallback = (NameCallback) callbacks[i];
                nameCallback.setName(krb5UserName);
              }
              else if (callbacks[i] instanceof PasswordCallback) {
                PasswordCallback passwordCallback = (PasswordCallback) callbacks[i];
                passwordCallback.setPassword(password.toCharArray());
              }
            }
          }
        },
        new Configuration() {
          @Override
          public AppConfigurationEntry[] getAppConfigurationEntry(String appName) {
            // Every application name gets one REQUIRED Kerberos login module entry carrying the
            // parsed options.
            AppConfigurationEntry loginModuleConfig = new AppConfigurationEntry(
              "com.sun.security.auth.module.Krb5LoginModule",
              AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
              options);

            return new AppConfigurationEntry[] {loginModuleConfig};
          }

          @Override
          public void refresh() {}
        });
      lc.login();

      final Subject securingkSubject = lc.getSubject();

      if (traceBuffer != null) traceBuffer.append("Finished login.").append("\r\n");
      if (traceBuffer != null) traceBuffer.append("Starting get security context.").append("\r\n");
      if (traceBuffer != null) traceBuffer.append("SPN: ").append(krb5ServerName).append("\r\n");

      final GSSManager manager = GSSManager.getInstance();
      // The converted SPN is read as a host-based service name, whose form is service@host, which
      // is why toSpn turns slashes into @.
      final GSSName serverName = manager.createName(krb5ServerName, GSSName.NT_HOSTBASED_SERVICE, krb5Oid);

      final GSSContext gssContext = manager.createContext(
        serverName,
        krb5Oid,
        null,
        GSSContext.DEFAULT_LIFETIME);

      byte[] token = null;
      try {
        // doAs runs the request with the logged-in subject's credentials. A GSSException inside
        // becomes null instead of propagating, and the empty-token check below then handles it.
        PrivilegedAction action = new PrivilegedAction() {
          public byte[] requestToken() {
            try {
              gssContext.requestMutualAuth(true);
              gssContext.requestConf(true);
              gssContext.requestInteg(true);
              gssContext.requestReplayDet(true);
              gssContext.requestSequenceDet(true);
              // An empty input buffer asks for the first token of the exchange once the context
              // flags above have been requested.
              return gssContext.initSecContext(new byte[0], 0, 0);
            } catch (GSSException ex) {
              return null;
            }
          }

          public Object run() {
            return requestToken();
          }
        };
        token = (byte[]) Subject.doAs(securingkSubject, action);
      } finally {
        // The context is disposed whether or not the token request threw; only the token bytes are
        // kept.
        gssContext.dispose();
      }

      if (token == null || token.length <= 0) throw new CodedException2(0, "Cannot get SPNEGO/Kerberos authentication token.");

      if (traceBuffer != null) traceBuffer.append("Finished get security context.").append("\r\n");
      return token;
    } catch (Throwable t) {
      // Any failure, including the empty-token exception just above, is logged and wrapped again
      // with its cause.
      if (traceBuffer != null) traceBuffer.append("ERROR: ").append(t.getMessage()).append("\r\n");
      throw new CodedException2(t, 0, "Cannot get SPNEGO/Kerberos authentication token.");
    } finally {
      if (traceBuffer != null) traceBuffer.append("Finished get SPNEGO\\Kerberos authentication token.").append("\r\n");
      // Restores only what this call changed: a previous value is written back, and a property
      // that was absent before is cleared.
      if (krb5ConfigRealmSet) {
        if (krb5ConfigOriginalRealm != null)
          System.setProperty("java.security.krb5.realm", krb5ConfigOriginalRealm);
        else
          System.clearProperty("java.security.krb5.realm");
      }
      if (krb5ConfigKdcSet) {
        if (krb5ConfigOriginalKdc != null)
          System.setProperty("java.security.krb5.kdc", krb5ConfigOriginalKdc);
        else
          System.clearProperty("java.security.krb5.kdc");
      }
    }
  }


  /// <summary>
  /// Takes a service principal name and makes sure to make it a valid SPN. It does so by checking to make sure there is not an @ and at least one / in the SPN
  /// </summary>
  private static String toSpn(String SPN) {
    if(StringCodec2.isEmpty(SPN)) return SPN;
    if(!SPN.contains("@") && SPN.contains("/")) {
      return SPN.replace('/', '@');
    }
    return SPN;
  }

  /// <summary>
  /// Takes a user account and makes sure to return the PrincipalName format of a kerberos username
  /// </summary>
  private static String toUserName(String username) {
    if (StringCodec2.isEmpty(username)) return username;
    if(!username.contains("@") && username.contains("/")) {
      int slashpos = username.indexOf("/");
      String box = username.substring(0, slashpos);
      String domain = username.substring(slashpos + 1);
      // If the host part has no dot, add .COM to the end as a fallback
      if (!box.contains(".")) {
        box = box + ".COM";
      }
      return domain + "@" + box;
    }
    return username;
  }

}
