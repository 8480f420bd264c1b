package QualaRex;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * The options the remoting daemon accepts on its command line (commons-cli Options).
 */
public class CommandOptions extends Options {

    public void add(Option option) {
        addOption(option);
    }
}
