/*
 * Turns each input value into an HTML img tag whose source asks the Google chart service for a
 * meter chart pointing at that value, and returns the tags joined together; getInfo supplies the
 * markup describing the label, width and height arguments, while format builds each chart address
 * and passes all of it through escapeAttribute.
 */
package QualaRex;

public class GoogleMeterFunction implements Function
{

    public GoogleMeterFunction()
    {
    }

    public String getInfo()
    {
        return "<rsb:info title='[rss:attr | googlemeter([label][, width][, height])]' desc='Returns a Google-o-meter chart pointing to the specified attr value.'><ns prefix='Graphic'    name='http://www.vendor.example/formatters/graphics' /><input name='label'  desc='Chart Label' default='' /><input name='width'  desc='The width of the chart.' default='400' /><input name='height' desc='The height of the chart.' default='600' /><output desc='Google-o-meter chart pointing to the specified attr value.'/></rsb:info>";
    }

    /**
     * Optional args are positional: args[0] is the label, args[1] the width and args[2] the
     * height, so a height can only be given after a width. With input {"42"} and no args, the
     * result is one tag for a 225x125 chart at 42 labelled "42%".
     */
    public String format(String input[], String args[])
        throws FunctionException
    {
        String result = "";
        String width = "225";
        String height = "125";
        if(args.length > 1)
            width = args[1];
        if(args.length > 2)
            height = args[2];
        for(int i = 0; i < input.length; i++)
        {
            String label = input[i] + "%";
            // A label in args[0] replaces the per-value default on every tag.
            if(args.length > 0)
                label = args[0];
            result = result + "<img src='";
            // The entire URL is escaped, so the & separators are written as &amp; inside the
            // single-quoted attribute.
            result = result + escapeAttribute("http://chart.apis.google.com/chart?chs=" + width + "x" + height + "&cht=gom&chd=t:" + input[i] + "&chl=" + label);
            result = result + "'>";
        }

        return result;
    }

    /**
     * Replaces the five characters that are special in HTML attributes with entities, so "a&b"
     * becomes "a&amp;b"; null yields an empty string.
     */
    private static String escapeAttribute(String s)
    {
        if(s == null)
            return "";
        StringBuilder sb = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch(c)
            {
            case '&':
                sb.append("&amp;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            default:
                sb.append(c);
                break;
            }
        }
        return sb.toString();
    }
}
