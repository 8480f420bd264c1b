package QualaRex;

/**
 * Data Provider class for OFX files.
 */
public class OfxDataProvider extends SessionFacade
{
   public static final String DATA_PROVIDER_NAME = "OFX Data Provider";
   public static final int DEFAULT_BUFFER_SIZE = 8;

   public static final String JDBC_SCHEME = "jdbc";

   public static final boolean IS_READ_ONLY = false;

   /**
    * rsb:print writes its text as UTF-8 when set, else each character as one byte.
    */
   public static boolean stringMode = true;

   public static void initialize() throws Exception
   {
      // No initialization needed
   }

   /**
    * The folder the provider runs in (its configuration root), used to resolve "~" paths when
    * no web application is bound.
    */
   public static String getRootPath()
   {
      return (manager == null) ? new java.io.File(".").getAbsolutePath() : manager.getConfigName();
   }

   /**
    * Create a new data provider object.
    */
   public OfxDataProvider() throws FunctionException
   {
      super();
   }

   /**
    * Create a connection handler object.
    */
   public static Locator createHandler(RequestContext options)
   {
      // Each call builds a new handler from the given options.
      return new FileService(options);
   }

   /**
    * Create a connection object.
    */
   public OfxDataProvider(String user, String password) throws FunctionException
   {
      // Credentials are passed straight to the session base.
      super(user, password);
   }

   /**
    * The schema resolver is handed on to the session base with the credentials.
    */
   public OfxDataProvider(String user, String password, ClassResolver schema) throws FunctionException
   {
      super(user, password, schema);
   }
}
