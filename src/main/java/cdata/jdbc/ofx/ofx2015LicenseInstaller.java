/*
 * Installs a product license from the console. It reads a name, email and product key from the
 * response reader, checks the key locally unless it is TRIAL, and builds a query-string URL from
 * these values. It then downloads the license text to the supplied writer, or to a .lic file
 * beside the jar or class directory, and asks the base class to check the machine key.
 * setResponseReader must be called before install, because every prompt and the final pause read
 * from it, while setLicenseWriter is optional. Each failing stage prints a message and returns,
 * and the outer finally block pauses for one character before install ends.
 */
package cdata.jdbc.ofx;

import QualaRex.ErrorFactory;
import QualaRex.LicenseManager;

import java.io.File;

/**
 * This class is used to install the license for ofx.
 *
 */
public class ofx2015LicenseInstaller extends LicenseManager {

  /**
   * Buffered wrapper over the reader given to setResponseReader. It stays null until that call,
   * and install needs it for each prompt and for its closing pause.
   */
  private java.io.BufferedReader responseReader = null;

  /**
   * When non-null, downloaded lines go here instead of to the .lic file. install wraps it in a
   * PrintWriter and closes that wrapper after the download, which also closes this writer.
   */
  private java.io.Writer licenseWriter = null;

  public void setResponseReader(java.io.Reader responseReader) {
    this.responseReader = new java.io.BufferedReader(responseReader);
  }

  public void setLicenseWriter(java.io.Writer licenseWriter) {
    this.licenseWriter = licenseWriter;
  }

  /**
   * Derives the license path from where this class was loaded. Inside a jar, the URL file is like
   * "file:/dir/cdata.jdbc.ofx.jar!/cdata/jdbc/ofx/ofx2015LicenseInstaller.class". That gives
   * "/dir/cdata.jdbc.ofx.jar", then "/dir/cdata.jdbc.ofx.lic". From a class directory, the class
   * suffix after the root is swapped for "/cdata.jdbc.ofx.lic".
   */
  public String getLicenseFile() {
    Class thisClass = cdata.jdbc.ofx.ofx2015LicenseInstaller.class;
    // For example "/cdata/jdbc/ofx/ofx2015LicenseInstaller.class". replaceAll below reads it and
    // the jar name as regular expressions, so each '.' matches any character.
    String suffix = "/" + thisClass.getName().replace('.', '/') + ".class";
    java.net.URL url = thisClass.getResource(suffix);
    String sLicenseFile = url.getFile();

    int offset = 0;
    if (sLicenseFile.startsWith("file:")) {
      offset = 5;
    }

    int bangPos = sLicenseFile.indexOf("!");
    if (bangPos > -1) {
      sLicenseFile = sLicenseFile.substring(offset, bangPos);
      sLicenseFile = sLicenseFile.replaceAll("cdata.jdbc.ofx.jar", "cdata.jdbc.ofx.lic");
    } else {
      sLicenseFile = sLicenseFile.substring(offset);
      sLicenseFile = sLicenseFile.replaceAll(suffix, "/" + "cdata.jdbc.ofx.lic");
    }

    // The single-argument URLDecoder.decode uses the platform default charset and turns %XX
    // escapes and '+' into characters, so "%20" in a directory name becomes a space.
    return java.net.URLDecoder.decode(sLicenseFile);
  }

  public void install() {
    String vendor = "Vendor";
    String product = "ofx";
    String productKey = "RZRAV";

    java.io.BufferedReader bread = null;
    java.io.PrintWriter pw = null;
    try {
      File licFile = null;
      try {
        // Any exception while locating the file, such as getResource returning null, prints a
        // message and returns. The outer finally still runs.
        licFile = new File(getLicenseFile());
      } catch (Exception e) {
        System.out.println(ErrorFactory.build("Could not find {0}.jdbc.{1}.jar.", new Object[]{vendor, product}));
        return;
      }

      // trimChars appends "&key=value" pairs, so nodeid becomes the first pair after "?prod=...".
      String urlLicense = "http://lic.vendor.example/lic/?prod=" + productKey;

      String path = null;
      String name, email, productKeyInput, orig, keyFile, addkey;

      try {
        // The same node id goes into the URL and into the invalid-key message below.
        String nodeid = LIC_GETNODEID();
        path = urlLicense + trimChars("nodeid", nodeid);

        System.out.println("Please enter your name and email address:");
        name = promptLine("Name");
        email = promptLine("Email Address");
        System.out.println();
        System.out.println("Please enter your Product Key:");
        System.out.println("  (you may use \"TRIAL\" as the product key to activate a trial license)");
        productKeyInput = promptLine("Product Key");

        path += trimChars("name", name);
        path += trimChars("email", email);

        // "TRIAL" in any letter case skips every local check and sends a=itrial. Any other key is
        // sent as sno, then checked, then followed by a=xset.
        if (productKeyInput.equalsIgnoreCase("TRIAL")) {
          path += trimChars("a", "itrial");
        }
        else {
          path += trimChars("sno", productKeyInput);

          //tack on a new trailing null before going off to validate
          orig = "" + "\0";
          // orig holds only a NUL, so origb[0] is 0 here. The X branch below may replace origb.
          byte[] origb = orig.getBytes();

          //stash salted key in array
          keyFile = "Ag4eixp9x2p3asuu" + "\0";
          byte[] keyFileb = keyFile.getBytes();
          // scrambleKey receives keyFileb together with the third and fifth characters of
          // productKey cast to bytes. The resulting array is what LIC_VERSIG gets.
          scrambleKey(keyFileb, (byte)productKey.charAt(2), (byte)productKey.charAt(4));

          productKeyInput += "\0";
          byte[] inputb = productKeyInput.getBytes();
          // The key gains a trailing NUL and passes through cleanBytes from offset 0. It is
          // rebuilt from those bytes so the later indexOf check sees the processed form.
          cleanBytes(inputb, 0);
          productKeyInput = new String(inputb);

          addkey = "SURBV" + "\0";

          byte[] addkeyb = addkey.getBytes();
          cleanBytes(addkeyb, 0);

          addkey = new String(addkeyb);
          // trim strips the trailing NUL, since trim removes characters up to the space character.
          addkey = addkey.trim();


          // keys starting with 'X' carry extra bytes after position 19
          if (
            origb[0] == 0 && //string null trailer
            inputb[0] == (byte)'X' // productkey sniff
          ) {
            // An X-prefixed key needs at least 25 bytes, counting the added NUL. With 25 bytes,
            // inputb[1..18] becomes the 18-byte key, and newInput[18] stays 0. inputb[19..24]
            // fills origb[0..5], and origb[6] stays 0. The string form drops only the leading X.
            if (inputb.length < 25)
            {
              throw ErrorFactory.buildException("LicenseException", "You must enter a valid Product Key in order to continue.", new Object[] {});
            }

            origb = new byte[7];
            System.arraycopy(inputb, 19, origb, 0, 6);
            byte[] newInput = new byte[19];
            newInput[18] = 0;
            System.arraycopy(inputb, 1, newInput, 0, 18);
            inputb = newInput;
            if (productKeyInput.length() >= 1)
            {
              productKeyInput = productKeyInput.substring(1);
            }
          }


          // Zero means the signature passed. A nonzero result n is shown as the letter 65 + n, so
          // 1 is reported as 'B'.
          int ver_vsig_result = 0;
          boolean fastOut = false;
          // If the processed key contains the processed addkey text anywhere, LIC_VERSIG is not
          // called.
          if ((productKeyInput.indexOf(addkey) > -1))
          {
            //quick exit: the key contains the add-on key, no signature check
            fastOut = true;
          }

          if (!fastOut)
          {
            ver_vsig_result = LIC_VERSIG(inputb, new byte[]{}, origb, keyFileb);
            if (ver_vsig_result != 0) {
                throw ErrorFactory.buildException("LicenseException", "Invalid product key [code: {0} nodeid: {1}].", new Object[] {
                    Character.valueOf((char) (65 + ver_vsig_result)), nodeid
                }
                                              );
            }
          }
          path += trimChars("a", "xset");
        }

      } catch (Exception ex) {
        // Any exception from prompting or checking ends here, including a null line from
        // promptLine reaching equalsIgnoreCase or URL encoding. The method then returns without
        // downloading.
        System.out.println(ErrorFactory.build("Error validating user input: {0}", new Object[]{ex.getMessage()}));
        System.out.println(ErrorFactory.build("Contact {0} for further help.", new Object[]{"support@vendor.example"}));
        return;
      }

      try {
        System.out.println();
        System.out.println("Downloading license data...");

        // setup=true goes only into the request, so the manual-activation path printed on failure
        // lacks it.
        java.net.URL url = new java.net.URL(path + trimChars("setup", "true"));
        bread = new java.io.BufferedReader(new java.io.InputStreamReader(url.openStream()));

        // Lines are written before the response is verified, so error text from the server also
        // reaches the destination.
        if (this.licenseWriter != null) {
          pw = new java.io.PrintWriter(this.licenseWriter);
        } else {
          pw = new java.io.PrintWriter(new java.io.FileWriter(licFile));
        }

        String line = null;

        StringBuffer curbuf = new StringBuffer();
        // Each line is prefixed with CRLF, so a non-empty buffer starts with "\r\n". An empty
        // response skips the check below and counts as a download.
        while ((line = bread.readLine()) != null) {
          pw.println(line);
          curbuf.append("\r\n");
          curbuf.append(line);
        }

        System.out.println("Verifying license data...");
        if ((curbuf.length() > 0) && (curbuf.indexOf("REGEDIT4") == -1)) {
          int i = 0;
          char c = curbuf.charAt(i);
          while ((c == '\r') || (c == '\n') || (c == '\t') || (c == ' ')) {
            i++;
            c = curbuf.charAt(i);
          }

          int j = i;
          while ((c != '\r') && (c != '\n')) {
            j++;
            c = curbuf.charAt(j);
          }

          path = curbuf.substring(i, j);

          while ((c == '\r') || (c == '\n')) {
            j++;
            c = curbuf.charAt(j);
          }

          String description = curbuf.substring(j);
          throw new Exception(description);
        }
      } catch (Exception e) {
        System.out.println(ErrorFactory.build("Error downloading license: {0}", new Object[]{e.getMessage()}));
        System.out.println(ErrorFactory.build("\r\nPlease try to activate manually by going to:"));
        // path holds either the request URL or, after a rejected reply, that reply's first line.
        System.out.println(path);
        System.out.println(ErrorFactory.build("Contact {0} for further help.", new Object[]{"support@vendor.example"}));
        return;
      } finally {
        // Both streams are closed on success and on failure. Closing pw also closes the FileWriter
        // or the supplied licenseWriter.
        if (bread != null) {
          try {
            bread.close();
          } catch (java.io.IOException ioe) {
            // Ignore - Closing input stream.
          }
        }
        if (pw != null) {
          pw.flush();
          pw.close();
        }

      }

      int[] curStatus = new int[1];
      try {
        LicenseManager.checkMachineKey(0, null, curStatus, new String[1], false, new int[1]);
        System.out.println(ErrorFactory.build("License installation succeeded."));
      } catch(Exception e) {
        // curStatus[0] is read after the failed check and turned into a letter, so 3 prints as
        // 'D'.
        char statusChar = (char)(65 + (curStatus)[0]);
        System.out.println(ErrorFactory.build("License verification failed [code: {0}]. Please try again.", Character.valueOf(statusChar)));
        System.out.println(ErrorFactory.build("Contact {0} for further help.", new Object[]{"support@vendor.example"}));

        // Only licFile is removed. Data already sent to a supplied licenseWriter is left as it is.
        if (licFile.exists())
          licFile.delete();
      }
    } finally {
      try {
        System.out.println();
        System.out.println("Press any key to exit...");
        // Blocks until one character or end of stream arrives. An IOException is ignored.
        this.responseReader.read();
      } catch (java.io.IOException e) {
        // ignore
      }
    }
  }

  private String promptLine(String prompt) throws java.io.IOException {
    String val = null;

    System.out.print(prompt + ": ");
    // Returns null at end of input. install does not test for null here.
    val = this.responseReader.readLine();

    return val;
  }

  /**
   * Builds one query pair with its value URL-encoded as UTF-8. For example ("name", "Ann Lee")
   * gives "&name=Ann+Lee". The value must be non-null for the encoder.
   */
  private String trimChars(String atkey, String atval) throws java.io.IOException {
    String returnV = "";
    returnV += "&";
    returnV += atkey + "=";

    returnV += java.net.URLEncoder.encode(atval, "UTF-8");
    return returnV;
  }
}
