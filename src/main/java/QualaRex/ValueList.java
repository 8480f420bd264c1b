/*
 * A Token2 that holds an ordered list of other Token2 items and renders them as a parenthesised,
 * comma-separated list. The copy constructor builds a new Token2 for each item from its value,
 * quoted flag and kind, so the two lists do not share item objects.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.List;

public class ValueList extends Token2
{
    private List<Token2> items = new ArrayList<Token2>();

    public ValueList()
    {
        super("", TokenType.UnquotedStr);
    }

    public ValueList(ValueList compCopy)
    {
        super("", TokenType.UnquotedStr);

        for (int idx = 0; idx < compCopy.size(); idx++)
        {
            Token2 compole = compCopy.get(idx);
            Token2 newValue = new Token2(compole.value, compole.quoted, compole.kind);
            items.add(newValue);
        }
    }

    public void add(Token2 compCompole)
    {
        items.add(compCompole);
    }

    /**
     * Removes the first item equal to the argument, as List.remove(Object) does; nothing happens
     * if none matches.
     */
    public void remove(Token2 compCompole)
    {
        items.remove(compCompole);
    }

    public int size()
    {
        return items.size();
    }

    public Token2 get(int col)
    {
        return items.get(col);    
    }

    /**
     * Variable items print as WILDCARD, quoted ones inside single quotes and the rest raw, so an
     * unquoted 5 and a quoted abc give (5,'abc'); an empty list gives ().
     */
    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(");   

        for (int idx = 0; idx < items.size(); idx++)
        {
            Token2 compole = items.get(idx);

            if (idx > 0)
            {
                stringBuilder.append(",");
            }

            if (compole.isVariable())
            {
                stringBuilder.append(WILDCARD);            
            }
            else if(compole.quoted)
            {
                stringBuilder.append("'").append(compole.value).append("'");
            }
            else
            {
                stringBuilder.append(compole.value);
            }
        }

        stringBuilder.append(")");   

        return stringBuilder.toString();
    }
}
