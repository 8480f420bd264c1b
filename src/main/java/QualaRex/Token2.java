/*
 * Lexical token made of a text and a kind, with a quoted flag. Comparison ignores letter case:
 * equals, matches and hashCode all use the text without regard to case. equals also requires the
 * same kind, except when compared with a plain String, which matches on text alone. Shared
 * constants stand for empty, NULL, ?, { and }.
 */
package QualaRex;

public class Token2
{
    public TokenType kind;
    public String value;
    public boolean quoted;
    public static final Token2 EMPTY = new Token2("", TokenType.Identifier);
    public static final Token2 NULL_TOKEN = new Token2("NULL", TokenType.Null); 
    public static final Token2 WILDCARD = new Token2("?", TokenType.Identifier);
    public static final Token2 OPEN_BRACE = new Token2("{", TokenType.Identifier);
    public static final Token2 CLOSE_BRACE = new Token2("}", TokenType.Identifier);

    public Token2(String v, TokenType k)
    {
        this(v, false, k);
    }

    public Token2(String v, boolean q, TokenType k)
    {
        value = v;
        quoted = q;
        kind = k;
    }

    public boolean isEmpty()
    {
        return equals(EMPTY);
    }

    @Override
    public String toString()
    {
        return value;
    }

    public boolean isKeyword(String v)
    {
        if (kind != TokenType.Identifier)
        {
            return false;
        }
        // Quoted identifiers never count as keywords, even when the text matches.
        if (quoted)
        {
            return false;
        }
        return value.equalsIgnoreCase(v);
    }

    public boolean isOperator(String o)
    {
        if (kind != TokenType.Operator)
        {
            return false;
        }
        if (quoted)
        {
            return false;
        }
        return value.equalsIgnoreCase(o);
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 97 * hash + kind.hashCode();
        // Lowercasing keeps the hash consistent with the case-blind equals.
        hash = 97 * hash + value.toLowerCase().hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof Token2)
        {
            Token2 t = (Token2)obj;
            return ((value.equalsIgnoreCase(t.value) & (t.kind == kind)));
        }
        else if (obj instanceof String)
        {
            String s = (String)obj;
            return value.equalsIgnoreCase(s);
        }
        else 
        {
            return false;
        }
    }

    public boolean matches(Object obj)
    {
        return equals(obj);
    }

    public boolean isVariable()
    {
        // True for the ? token or for an identifier starting with @; & binds tighter than ||.
        return equals(WILDCARD) || kind == TokenType.Identifier & value.startsWith("@");
    }

    public String render(IdentifierQuoter ctx)
    {
        if (isVariable())
        {
            if (ctx.isQualified())
            {
                return WILDCARD.value;
            }
            else
            {
                // For @id this gives the quote string followed by id; the ? token gives the quote
                // string alone.
                return ctx.getQuoteString() + (value != null && value.length() > 0 ? value.substring(1) : value);
            }
        }
        else
        {
            return value;
        }
    }

    public Object getValue()
    {
        // Matches NULL in any case, with kind Null.
        if (equals(NULL_TOKEN))
        {
            return null;
        }
        if (kind == TokenType.Bool)
        {
            if (value == null)
            {
                return false;
            }
            // Only true, in any case and after trimming, yields true; every other Bool text yields
            // false.
            if (sameText("true", value.trim()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return value; 
        }
    }

    private static boolean sameText(String a, String b)
    {
        return a.equalsIgnoreCase(b);
    }
}
