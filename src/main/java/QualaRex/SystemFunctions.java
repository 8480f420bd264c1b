package QualaRex;

/**
 * This class contains static fields and methods related to SQL system functions.
 */
class SystemFunctions {

    /**
     * CONNECTION_ID
     */
    private static String connectionIdName = "CONNECTION_ID";

    /**
     * CURRENT_USER
     */
    private static String currentUserName = "CURRENT_USER";

    /**
     * TIMEDIFF
     */
    private static String timeDiffName = "TIMEDIFF";

    /**
     * DATABASE
     */
    private static String databaseName = "DATABASE";

    /**
     * VERSION
     */
    private static String versionName = "VERSION";

    /**
     * SCOPE_IDENTITY
     */
    private static String scopeIdentityName = "SCOPE_IDENTITY";

    /**
     * LAST_INSERT_ID
     */
    private static String lastInsertIdName = "LAST_INSERT_ID";

    /**
     * Method that returns whether the specified function is defined in SystemFunctions class or not.
     *
     * @param fnName The function name.
     * @return True if the function is defined in this class, otherwise false.
     */
    public static boolean isSystemFunction(String fnName) {
        // Matching ignores case; null is treated as an empty name, which matches no function.
        fnName = fnName == null ? "" : fnName.toUpperCase();
        return (fnName.equals(connectionIdName)
                || fnName.equals(currentUserName)
                || fnName.equals(databaseName)
                || fnName.equals(timeDiffName)
                || fnName.equals(versionName)
                || fnName.equals(scopeIdentityName)
                || fnName.equals(lastInsertIdName));
    }

    /**
     * Evaluates the named system function.
     *
     * @param fnName The name of the function to evaluate.
     * @param feed   The connection to the data provider.
     * @return The function result.
     * @throws SessionException
     */
    public static String evaluate(String fnName, Object feed) throws SessionException {
        fnName = fnName == null ? "" : fnName.toUpperCase();
        if (fnName.equals(connectionIdName)) {
            // The feed must be a FeedMeta; any other type throws ClassCastException.
            return ((FeedMeta) feed).getSource();
        }
        if (fnName.equals(currentUserName)) {
            UserAccount account = ((FeedMeta) feed).getOwner();
            // CURRENT_USER returns an empty string when the feed has no owner.
            return account == null ? "" : account.getName();
        }
        else if (fnName.equals(databaseName)) {
            String result = ((FeedMeta) feed).getTitle();
            // DATABASE returns the literal text "NULL" when the title is null or empty.
            return (result != null && result.length() > 0 ? result : "NULL");
        } else if (fnName.equals(timeDiffName)) {
            // TIMEDIFF always returns zero here, whatever the arguments.
            return "00:00:00";
        } else if (fnName.equals(versionName)) {
            return ((FeedMeta) feed).getContributor().getVariable(SessionVariables.VERSION);
        } else if (fnName.equals(scopeIdentityName) || fnName.equals(lastInsertIdName)) {
            return ((FeedMeta) feed).getAuthor().getVariable("last_insert_id");
        }
        // This is reached for any name that the branches above did not handle.
        throw new SessionException(-1, MessageCatalog.format("The function '{0}' is not supported.", new Object[]{fnName}));

    }
}
