package QualaRex;

import org.apache.commons.cli.Option;

/**
 * Builds one command-line option: long name, argument, argument name, description; build takes
 * the optional short name (commons-cli Option.Builder).
 */
public class OptionDefinition {

    private String longName;
    private String argName;
    private String description;
    private boolean hasArgument;
    private boolean optionalArgument;

    public OptionDefinition withLongName(String longName) {
        this.longName = longName;
        return this;
    }

    public OptionDefinition withArgument() {
        this.hasArgument = true;
        return this;
    }

    public OptionDefinition withArgName(String argName) {
        this.argName = argName;
        return this;
    }

    public OptionDefinition withOptionalArgument() {
        this.optionalArgument = true;
        return this;
    }

    public OptionDefinition withDescription(String description) {
        this.description = description;
        return this;
    }

    public Option build() {
        return build(null);
    }

    public Option build(String shortName) {
        Option.Builder builder = Option.builder(shortName).longOpt(longName).desc(description);
        if (hasArgument) {
            // optionalArg(false) would clear the argument count commons-cli 1.6 set with hasArg.
            builder.hasArg().argName(argName);
            if (optionalArgument) {
                builder.optionalArg(true);
            }
        }
        return builder.build();
    }
}
