package QualaRex;

import java.sql.SQLException;

/**
 * {@link SQLException} subclass that uses the general error sqlstate.
 */
public class SqlStateException extends SQLException {

	/**
	 * Always uses SQLSTATE HY000.
	 */
	public SqlStateException(String msg) {
		super(msg, "HY000");
	}

}
