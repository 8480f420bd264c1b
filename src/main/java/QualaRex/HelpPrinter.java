package QualaRex;

import org.apache.commons.cli.HelpFormatter;

/**
 * Prints the daemon's usage: printHelp(product, options) (commons-cli HelpFormatter).
 */
public class HelpPrinter extends HelpFormatter {
}
