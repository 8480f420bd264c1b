package QualaRex;

/**
 * A referral an LDAP server returned: the URL of another server that holds the entry.
 */
public class Referral
{
   private String url;

   public Referral(String url)
   {
      this.url = url;
   }

   public String getUrl()
   {
      return url;
   }
}
