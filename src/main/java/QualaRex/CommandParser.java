package QualaRex;

import org.apache.commons.cli.DefaultParser;

/**
 * Parses the daemon's command line against its options (commons-cli DefaultParser).
 */
public class CommandParser {

    public ParsedCommandLine parse(CommandOptions options, String[] args) throws Exception {
        return new ParsedCommandLine(new DefaultParser().parse(options, args));
    }
}
