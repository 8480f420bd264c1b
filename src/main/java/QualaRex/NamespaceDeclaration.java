/*
 * Holds one XML namespace declaration as a prefix, a URI and the full xmlns:prefix="uri" text.
 * declare builds the declaration from its parts, and parse reads it back from text. Both clear all
 * three fields first, so a rejected input leaves them null.
 */
package QualaRex;

class NamespaceDeclaration
{
    String prefix = null;
    String declaration = null;
    String uri = null;

    public NamespaceDeclaration()
    {
    }

    public NamespaceDeclaration(String p_declaration)
    {
        parse(p_declaration);
    }

    public String declare(String p_prefix, String p_uri)
    {
        reset();

        if ((p_prefix == null) || (p_uri == null) || p_prefix.equals("") || p_uri.equals(""))
            return null;
        else
        {
            this.prefix = p_prefix;
            this.uri = p_uri;
            declaration = "xmlns:" + prefix + "=\"" + uri + "\"";
        }
        return declaration;
    }

    private void reset()
    {
        prefix = null;
        uri = null;
        declaration = null;
    }

    public void parse(String p_declaration)
    {
        int l = 0;
        char c;

        reset();

        if ((p_declaration == null) || p_declaration.equals(""))
            return;

        l = p_declaration.length();

        // Only text that starts with xmlns: and is longer than six characters is read; anything
        // else leaves the fields null.
        if ((l > 6) && (p_declaration.substring(0, 6).equals("xmlns:")))
        {
            boolean bPrefix = true;

            for (int i = 6; i < l; i++)
            {
                c = p_declaration.charAt(i);

                if (c == '=')
                {
                    bPrefix = false;

                    if (p_declaration.charAt(i + 1) == '"')
                    {
                        // Skips the opening quote and shortens the loop bound by one, so the
                        // closing quote is not copied; xmlns:Ab="urn:x" gives prefix ab and URI
                        // urn:x.
                        i++;
                        l--;
                    }
                }
                else if (bPrefix)
                {
                    if (prefix == null)
                        prefix = "";

                    // Uppercase letters are lowered by adding 32. Any character other than a
                    // letter or digit stops the loop with no URI, so the declaration is dropped.
                    if (c >= 'A' && c <= 'Z')
                        prefix += (char)(c + 32);
                    else if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))
                        prefix += c;
                    else
                        break;
                }
                else
                {
                    if (uri == null)
                        uri = "";

                    uri += c;
                }
            }

            if ((prefix != null) && (uri != null))
                declaration = "xmlns:" + prefix + "=\"" + uri + "\"";
            else
                reset();
        }
    }
}
