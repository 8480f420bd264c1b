package QualaRex;

import org.apache.commons.cli.CommandLine;

/**
 * The options given on the daemon's command line, looked up by short or long name.
 */
public class ParsedCommandLine {

    private final CommandLine commandLine;

    public ParsedCommandLine(CommandLine commandLine) {
        this.commandLine = commandLine;
    }

    public boolean hasOption(String name) {
        return commandLine.hasOption(name);
    }

    public String getOptionValue(String name) {
        return commandLine.getOptionValue(name);
    }
}
