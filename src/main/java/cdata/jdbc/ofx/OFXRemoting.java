package cdata.jdbc.ofx;

import QualaRex.LicenseManager;
import QualaRex.ParsedCommandLine;
import QualaRex.RemotingDaemon;
import QualaRex.RemotingServer;

/**
 * Starts the remoting daemon, or with --license installs the licence, --nodeid prints the node id,
 * --version prints the driver version.
 */
public class OFXRemoting {

  public static void main(String[] args) throws Exception {
    ParsedCommandLine cmd = RemotingDaemon.parseArgs(args);
    if (cmd.hasOption(RemotingDaemon.LICENSE_L)) {
      ofx2015LicenseInstaller installer = new ofx2015LicenseInstaller();
      installer.setResponseReader(new java.io.InputStreamReader(System.in));
      installer.install();
    } else if (cmd.hasOption(RemotingDaemon.NODEID_L)) {
      System.out.println(LicenseManager.LIC_GETNODEID());
    } else if (cmd.hasOption(RemotingDaemon.VERSION_L)) {
      OFXDriver driver = new OFXDriver();
      System.out.println(driver.getMajorVersion() + "." + driver.getMinorVersion());
    } else {
      RemotingDaemon.startServer(new RemotingServer(), cmd, "OFX");
      // The server accepts on daemon threads: the launcher stays until the process is stopped.
      Thread.currentThread().join();
    }
  }
}
