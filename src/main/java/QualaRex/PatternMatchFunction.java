/*
 * A formatter function that applies a Java regular expression, given as the first parameter, to
 * the attribute value and returns one match. An optional second parameter picks the match by
 * zero-based index, and an optional third lists option names that map to Pattern flags. describe
 * returns the rsb:info XML that documents these parameters.
 */
package QualaRex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A formatter that searches for an occurrence of a regular expression pattern.
 */ 

public class PatternMatchFunction extends AbstractFunction implements Function
{
  public PatternMatchFunction() {}

  public String describe(){
    return "<rsb:info " + 
        "title='[rss:attr | " + StringUtil.getClassName(this) + "(pattern[, index][, option])]' " +
        "desc='Searches the string represented by the attribute value for an occurrence of the regular expression supplied in the pattern parameter.'>" + 
      "<ns prefix=String         name=http://www.feedvendor.example/formatters/string />" +
      "<input name='pattern' desc='The regular expression pattern to match.' required='true' />" +
      "<input name='index'   desc='The numbered index of the match to return.' default='0'/>" +
      "<input name='option'   desc='Comma-separated list of regular expression options. Some of the commonly used options are IgnoreCase, Multiline, Singleline, and IgnorePatternWhitespace.' default='' />" +
      "<output                     desc='The result of the regular expression match.'/>" +
      "</rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] params) throws FunctionException
  {
    // match stays -1 when no index is given, which selects the first match; index counts the
    // matches found so far.
    int match = -1;
    Matcher matcher;
    int index = 0;
    int opts = 0;
    String output = "";
    
    //
    // Try to parse first required parameter
    if (params.length < 1)
      throw new FunctionException(StringUtil.getClassName(this), "You must set at least one parameter.");
    
    // A null or empty value is returned as is, before any pattern is compiled; an empty pattern
    // yields an empty string.
    if (StringUtil.isNullOrEmpty(value))
      return value;

    if (StringUtil.isNullOrEmpty(params[0]))
      return "";
    
    //
    // If occurrence given, parse
    if (params.length > 1)
      match = StringUtil.parseInt(params[1], 0);
    
    //
    // If options given, parse 
    if (params.length > 2)
    {
      // Option names are matched as lowercase substrings, so IgnoreCase,Multiline sets both flags,
      // and unknown names are ignored.
      String options = params[2].toLowerCase();

      if (options.indexOf("singleline") >= 0)
        ;  // single-line mode adds no flag
      if (options.indexOf("multiline") >= 0)
        opts |= Pattern.MULTILINE;
      if (options.indexOf("ignorecase") >= 0)
        opts |= Pattern.CASE_INSENSITIVE;
      if (options.indexOf("ignorepatternwhitespace") >= 0)
        opts |= Pattern.COMMENTS;
    }
    
    //
    // Do a simple pattern match 
    Pattern regex = opts == 0? Pattern.compile(params[0]) : Pattern.compile(params[0], opts);
    matcher = regex.matcher(value);
    // A negative index takes the first match; otherwise matches are counted from 0. For example,
    // \d+ on a1b22c333 with index 1 returns 22, while index 5 runs out of matches and returns an
    // empty string.
    if (match < 0)
    {
      if (matcher.find())
        output = matcher.group();
      else
        output = "";
    }
    else
    {
      while (matcher.find())
      {
        if (index == match)
        {
          output = matcher.group();
          break;
        }
        index++;
      }
    }
    
    return output;
  }
}
