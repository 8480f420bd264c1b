/*
 * Answers whether numbered features are switched on. Most constants map to a fixed true, while two
 * depend on whether the current request runs under a desktop server, which is detected from the
 * SERVER_SOFTWARE setting of the request context.
 */
package QualaRex;

class ProductFeatures 
{
  final static int DESKTOP_SERVER_ONLY_9 = 9; 
  final static int FEATURE_10 = 10; 
  final static int FEATURE_4 = 4; 
  public final static int FEATURE_12 = 12; 
  final static int FEATURE_2 = 2; 
  final static int FEATURE_3 = 3; 
  final static int FEATURE_8 = 8; 
  final static int DESKTOP_SERVER_EXCLUDED_1 = 1; 
  final static int FEATURE_5 = 5; 
  final static int FEATURE_7 = 7; 
  final static int FEATURE_11 = 11; 

  /**
   * Returns false when there is no request context; otherwise it is true only if SERVER_SOFTWARE
   * starts with the workstation edition prefix.
   */
  static boolean isDesktopServer() 
  {
    SessionContext ctx = RequestContext2.getContext();
    if (ctx != null && ctx.getSettings().getParameter("SERVER_SOFTWARE").startsWith("Acme Workstation Edition"))
      return true; 
    else
      return false; 
  }
  
  static boolean isFeatureEnabled(int feature)
  {
    boolean value = false;

    // Any value without a case, such as FEATURE_11 or an unknown number, keeps the initial false.
    switch (feature) 
    {
      case DESKTOP_SERVER_EXCLUDED_1:
        // Feature not available when a desktop server is running. 
        value = !isDesktopServer(); 
        break; 
              
      case DESKTOP_SERVER_ONLY_9:
        // Feature only available when a desktop server is running. 
        value = isDesktopServer(); 
        break; 
        
      case FEATURE_2:
        value = true;
        break;

      case FEATURE_3:
        value = true;
        break;

      case FEATURE_4:
        value = true;
        break;

      case FEATURE_5:
        value = true;
        break;

      case FEATURE_7:
        value = true;
        break;

      case FEATURE_8:
        value = true;
        break; 
        
      case FEATURE_10:
        value = true; 
        break; 
             
      case FEATURE_12:
        value = true; 
        break; 
    }
    
    return  value;
  }
}
