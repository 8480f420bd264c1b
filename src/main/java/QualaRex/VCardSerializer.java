/*
 * Converts between vCard text and the values held by the schema accessor. write emits BEGIN:VCARD,
 * then every schema name matching the "prefix" pattern, standard names first, then the remaining
 * names under an X-CUSTOM- prefix, then END:VCARD; names after "params:" are never written
 * themselves but become ;NAME=value parameters of the property they name. read buffers the whole
 * input and gives it to a HeaderParser with this object as its sink, so add and remove store each
 * vCard property as one or more numbered values and build an HTML summary table. reset clears the
 * shared state, and failures are held in error and thrown once reading or writing ends.
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Source and destination encoding for the vCard file format.
 */

class VCardSerializer extends FormatBase implements StringPairSink {
 
  /**
   * HTML table of every value stored while reading, opened at BEGIN and stored under fullName at
   * END.
   */
  private StringBuffer htmlBuffer;
  /**
   * Failure recorded by the sink callbacks or the write loop; a later failure replaces an earlier
   * one, and read and write throw it at the end.
   */
  private FunctionException error;
  /**
   * Maps each lowercased property name seen while reading to a Counter whose count numbers
   * repeated occurrences in the stored names.
   */
  private Hashtable entries = new Hashtable();
  /**
   * Filled by write: maps the text after "params:" in a schema name to that name's values, one per
   * occurrence index of the property it belongs to.
   */
  private Hashtable paramValues = new Hashtable();
 
  /**
   * Lowercased name of the last property given to add; remove uses it to know which property its
   * parameter belongs to.
   */
  private String currentProperty;
  /**
   * When set from the "cardpropertyonly" value, read drops every property that add does not handle
   * by name.
   */
  private boolean cardPropertyOnly;
 
  /**
   * Key under which the HTML table is stored at END; set from FN and reset to "unnamed".
   */
  private String fullName;
  /**
   * vCard lines end with CRLF regardless of platform.
   */
  private static String lineSeparator = "\r\n";
  
 
  /**
   * Holds exactly the names add handles by name, so write treats the same set as standard and
   * writes them first without the X-CUSTOM- prefix.
   */
  private static Hashtable knownProperties = new Hashtable();
  /**
   * Only the keys of knownProperties are used; a shared dummy value is needed because Hashtable
   * rejects null values.
   */
  private static Object knownMarker = new Object();
 
  static {
    
    knownProperties.put("BEGIN", knownMarker);
    knownProperties.put("END", knownMarker);
    knownProperties.put("SOURCE", knownMarker);
    knownProperties.put("KIND", knownMarker);
    knownProperties.put("BDAY", knownMarker);
    knownProperties.put("ANNIVERSARY", knownMarker);
    knownProperties.put("PRODID", knownMarker);
    knownProperties.put("REV", knownMarker);
    knownProperties.put("UID", knownMarker);
    knownProperties.put("VERSION", knownMarker);
    knownProperties.put("TITLE", knownMarker);
    knownProperties.put("ROLE", knownMarker);
    knownProperties.put("LANG", knownMarker);
    knownProperties.put("TZ", knownMarker);
    knownProperties.put("EMAIL", knownMarker);
    knownProperties.put("XML", knownMarker);
    knownProperties.put("NICKNAME", knownMarker);
    knownProperties.put("ORG", knownMarker);
    knownProperties.put("MEMBER", knownMarker);
    knownProperties.put("RELATED", knownMarker);
    knownProperties.put("CATEGORIES", knownMarker);
    knownProperties.put("NOTE", knownMarker);
    knownProperties.put("URL", knownMarker);
    knownProperties.put("FBURL", knownMarker);
    knownProperties.put("CALADRURI", knownMarker);
    knownProperties.put("CALURI", knownMarker);
    knownProperties.put("FN", knownMarker);
    knownProperties.put("N", knownMarker);
    knownProperties.put("PHOTO", knownMarker);
    knownProperties.put("LOGO", knownMarker);
    knownProperties.put("SOUND", knownMarker);
    knownProperties.put("KEY", knownMarker);
    knownProperties.put("GENDER", knownMarker);
    knownProperties.put("ADR", knownMarker);
    knownProperties.put("TEL", knownMarker);
    knownProperties.put("IMPP", knownMarker);
    knownProperties.put("GEO", knownMarker);
    knownProperties.put("CLIENTPIDMAP", knownMarker);
  }

  /**
   * Returns every piece of per-card state to its start; add calls it on BEGIN, so it also clears
   * the counters and the current property name.
   */
  @Override
  public void reset() {
    htmlBuffer = new StringBuffer();
    entries.clear();
    paramValues.clear();
    error = null;
    currentProperty = "";
    cardPropertyOnly = false;
    fullName = "unnamed";
  }

  @Override
  public void write(OutputStreamWriter writer) throws FunctionException {
    initialize();

    SchemaAccessor accessor = getAccessor();
    // With this flag set, only standard properties and parameter lists are collected, and the
    // non-standard list stays empty.
    boolean cardOnly = BooleanParser.parse(accessor.getValue("cardpropertyonly"));

    try {
      //the BEGIN: tag is mandated:
      writer.write("BEGIN:VCARD" + lineSeparator);

      String pattern = accessor.getValue("prefix");
      // An empty prefix falls back to "*", which selects every schema name.
      if (StringCodec2.isEmpty(pattern)) pattern = "*";
      String [] properties = accessor.getSchema().matchNames(pattern);      

      // The list of "core" properties which need to be persisted first
      Vector cardProperties = new Vector();
      //the rest of the properties:
      Vector otherProperties = new Vector();

      // Sorts each name into one of three groups: standard properties, parameter lists kept in
      // paramValues, or other properties, which cardOnly drops.
      for (int i = 0; i < properties.length; i++) {       
        String property = properties[i];
        if (StringCodec2.isEmpty(property)) continue;

        String usable = "";
        String currentProperty = properties[i];
        // For "params:tel.type" the part before the colon, lowercased, is "params" and
        // currentProperty becomes "tel.type"; without a colon usable stays empty.
        int split = properties[i].indexOf(':');
        if(split > -1) {
          usable = properties[i].substring(0, split).toLowerCase();
          currentProperty = properties[i].substring(split + 1);
        }

        //the schema properties are written first, the rest only after that
        if (knownProperties.containsKey(property.toUpperCase())) {
          // The standard test uses the whole name uppercased, prefix included, so "x:fn" is not
          // treated as FN.
          cardProperties.add(property);
        }
        else if (usable.equals("params")) {
          // Each occurrence of the parameter list is read as name#1, name#2 and so on, so
          // occurrence i of a property lines up with entry i of the vector.
          int paramCount = accessor.countValues(property);
          Vector paramValue = new Vector(paramCount);

          if(!StringCodec2.isEmpty(currentProperty)) {
            for (int cnt = 0; cnt < paramCount; ++cnt)
              paramValue.add(accessor.getValue(property + "#" + (cnt + 1)));
          }

          // An empty key after the colon still gets an entry, holding an empty vector.
          paramValues.put(currentProperty, paramValue);
        }
        else if (!cardOnly)
          otherProperties.add(property);
      }

      //now write the core properties
      for (int i = 0; i < cardProperties.size(); i++) {
        // Standard properties go out before all others so the core fields lead the card.
        writeProperty(writer, (String) cardProperties.get(i), true);
      }

      if (!cardOnly) {
        //write the non standard properties
        for (int i = 0; i < otherProperties.size(); i++) {
          writeProperty(writer, (String) otherProperties.get(i), false);
        }
      }

      //the closing tag of the VCARD:
      writer.write("END:VCARD" + lineSeparator);
     
    }
    catch (Exception ex) {
      // Every failure inside the try, FunctionException included, is rewrapped with the original
      // message; a failure partway leaves the lines already written in the writer.
      error = new FunctionException("rsb:write", ex.getMessage());
    }
     
    if(error != null) throw error;
  }


  /**
   * A count above one writes each occurrence; a count of zero or one still writes the property
   * once, at index 0.
   */
  private void writeProperty(OutputStreamWriter writer, String property, boolean cardProperty) throws IOException, FunctionException {
    int valueCount = getAccessor().countValues(property);

    if (valueCount > 1) {
      for (int i = 0; i < valueCount; ++i) {
        writeIndexedProperty(writer, property, i, cardProperty);
      }
    }
    else {
      writeIndexedProperty(writer, property, 0, cardProperty);
    }
  }

  /**
   * Occurrence 0 reads the bare name, while occurrence k > 0 reads name#(k+1): for "tel" with
   * three values the lines come from tel, tel#2 and tel#3.
   */
  private void writeIndexedProperty(OutputStreamWriter writer, String property, int tagIndex, boolean cardProperty) throws IOException, FunctionException {
    SchemaAccessor accessor = getAccessor();

    String valueName = property;
    String tagName = property.toUpperCase();
    int index = tagName.indexOf(':');
    // Any prefix up to the colon is dropped, so "x:note" is written as NOTE.
    if(index > -1) tagName = tagName.substring(index + 1);
    if (tagIndex > 0) valueName = property + "#" + (tagIndex + 1);

    String outputName = tagName;
    // The X- test is case-sensitive on the schema name as given, so "x-foo" still gets the
    // X-CUSTOM- prefix.
    if(!cardProperty && !property.startsWith("X-"))
      outputName = "X-CUSTOM-" + tagName;

    Vector params = new Vector();
    // Parameters are looked up by the schema name as given, not the uppercased tag, since
    // paramValues keys keep their case.
    tagName = property;
    // Parameters are collected before the value is written so they can sit between the tag name
    // and the colon.
    collectParams(tagName, tagIndex, params);
    String value = accessor.getValue(valueName);
    writer.write(outputName);
    if(params.size() > 0) {
      for(int i = 0; i < params.size(); i++) {
        HeaderPair header = (HeaderPair)params.get(i);
        writer.write(";");
        writer.write(header.name);
        writer.write("=");
        writer.write(header.getValue());
      }
    }
    // a line break or backslash in the value is escaped (\n, \\), else the break would end the line;
    // commas and semicolons stay, as the N, ADR, TEL and PHOTO values use them as separators
    writer.write(":" + String.valueOf(value).replace("\\", "\\\\").replaceAll("\r\n|\r|\n", "\\\\n") + lineSeparator);
  }

  /**
   * Each paramValues key that starts with the property name yields one parameter, named by the
   * text after the one separator character, uppercased. For key "tel.type" holding
   * ["work","home"], property "tel" at index 1 gives TYPE=home; Hashtable enumeration order is
   * unspecified, so parameter order on a line is not fixed.
   */
  private void collectParams(String property, int index, Vector params) {
    Enumeration keyNames = paramValues.keys();

    while(keyNames.hasMoreElements()) {
      String names = (String)keyNames.nextElement();
      if(names.startsWith(property)) {
        Vector cp = (Vector)paramValues.get(names);
        // Skips a list with no value for this occurrence, and a key no longer than the name plus
        // one separator, which would leave an empty parameter name.
        if(index < cp.size() && property.length() + 1 < names.length()) {
          HeaderPair pair = new HeaderPair();
          pair.name = names.substring(property.length() +1).toUpperCase();
          pair.value = (String)cp.get(index);
          params.add(pair);
        }
      }
    }
  }
   
  //===============-- reading vcards --===============//

  @Override
  public void read(InputStreamReader reader) throws FunctionException {
    // The whole input is read into memory first because the parser works on one complete string.
    initialize();
    cardPropertyOnly = BooleanParser.parse(getAccessor().getValue("cardpropertyonly"));
     
    HeaderParser parser = new HeaderParser(this);
    char[] buffer = new char[1024];
    StringBuffer content = new StringBuffer();
    int nRead = 0;

    try {
      // Reader.read returns -1 at end of input, which ends the loop; any read failure becomes one
      // generic FunctionException.
      while ((nRead = reader.read(buffer,0,1024)) > 0)
        content.append(buffer, 0, nRead);
    }
    catch (Exception e) {
      throw new FunctionException("rsb:read", "Unable to read from the file.");
    }

    // The sink callbacks record failures in error rather than throwing, so the check after parsing
    // is what reports them.
    parser.parse(content.toString());
     
    if(error != null) throw error;
  }

  /**
   * Sink callback for one property. It stores the value under a name ending in #count, or splits
   * it into several named parts, and each stored value also gets a row in the HTML table through
   * addProperty.
   */
  public void add(String aName, String aValue) {
    currentProperty = aName.toLowerCase();
    String normalizedName = aName.toUpperCase();
    Counter entry;

    // The counter is updated before the accessor check, so occurrences are numbered even when
    // nothing can be stored.
    if (!entries.containsKey(currentProperty)) {
      entry = new Counter();
      entries.put(currentProperty, entry);
    }
    else {
      entry = (Counter)entries.get(currentProperty);
      entry.increment();
    }

    // shortcut variables
    int i=0;
    SchemaAccessor accessor = getAccessor();
    Tokenizer tok = new Tokenizer();
     
    if (accessor == null) {
      return;
    }
  
    try {

      // handle the schema tag:
      if (normalizedName.equals("BEGIN")) {
        // reset clears entries, so the BEGIN counter just created is discarded and each card
        // numbers its properties from scratch.
        reset();
        htmlBuffer.append("<table>");
        accessor.getFilter().setPattern("*");
      }
      else if (normalizedName.equals("END")) {
        htmlBuffer.append("</table>");
        // The table is stored under the FN value, or "unnamed" if the card had no FN.
        accessor.storeValue(fullName, htmlBuffer.toString());
      }
      else if (normalizedName.equals("SOURCE") ||
          normalizedName.equals("KIND") ||
          normalizedName.equals("BDAY") ||
          normalizedName.equals("ANNIVERSARY") ||
          normalizedName.equals("PRODID") ||
          normalizedName.equals("REV") ||
          normalizedName.equals("UID") ||
          normalizedName.equals("VERSION") ||
          normalizedName.equals("TITLE") ||
          normalizedName.equals("ROLE") ||
          normalizedName.equals("LANG") ||
          normalizedName.equals("TZ") ||
          normalizedName.equals("EMAIL") ||
          normalizedName.equals("XML") ||
          normalizedName.equals("NICKNAME") ||
          normalizedName.equals("ORG") ||
          normalizedName.equals("MEMBER") ||
          normalizedName.equals("RELATED") ||
          normalizedName.equals("CATEGORIES") ||
          normalizedName.equals("NOTE") ||
          normalizedName.equals("URL") ||
          normalizedName.equals("FBURL") ||
          normalizedName.equals("CALADRURI") ||
          normalizedName.equals("CALURI")) {
        // The value is stored under the lowercased name plus occurrence, such as "email#" followed
        // by the count for the second EMAIL.
        addProperty(accessor, currentProperty + "#" + entry.count, aValue);
      }
      // store the full name:
      else if (normalizedName.equals("FN")) {
        fullName = aValue;
        addProperty(accessor, currentProperty + "#" + entry.count, aValue);
      }
      else if (normalizedName.equals("N")) {
        // The ';' parts are stored in order as family name, given name, additional names,
        // honorific prefixes and honorific suffixes; with only two parts, just familyname and
        // givenname are set. These names carry no occurrence suffix.
        Vector nameElements = new Vector(5);
        tok.setDelimiter(';');
        tok.setInput(aValue);
        while (tok.hasMoreTokens()) {
          nameElements.add(tok.nextToken());
        }

        int pos = 0;
        int elements = nameElements.size();
        if (pos < elements) {
          addProperty(accessor, "familyname", StringUtil.toText(nameElements.get(pos)));
          pos++;

          if (pos < elements) {
            addProperty(accessor, "givenname", StringUtil.toText(nameElements.get(pos)));
            pos++;

            if(pos < elements) {
              addProperty(accessor, "additionalnames", StringUtil.toText(nameElements.get(pos)));
              pos++;

              if(pos < elements) {
                addProperty(accessor, "honorificprefixes", StringUtil.toText(nameElements.get(pos)));
                pos++;

                if(pos < elements) {
                  addProperty(accessor, "honorificsuffixes", StringUtil.toText(nameElements.get(pos)));
                }
              }
            }
          }
        }
      }
      // process the photos and the sounds:
      else if (normalizedName.equals("PHOTO") ||
          normalizedName.equals("LOGO") ||
          normalizedName.equals("SOUND") ||
          normalizedName.equals("KEY")) {
        // For "data:image/png;base64,AAAA" the first ':' token is "data", the next ';' token
        // "image/png" becomes the type, the remainder contains a comma so "base64" becomes the
        // encoding, and "AAAA" is the value; any other form is stored whole with type URI.
        tok.setDelimiter(':');
        tok.setInput(aValue);
        if (tok.hasMoreTokens() && tok.nextToken().toLowerCase().equals("data")) {
          tok.setDelimiter(';');
          if(tok.hasMoreTokens()) {
            addProperty(accessor, currentProperty+"_type#" + entry.count, tok.nextToken());
          }

          if(tok.remainder().indexOf(',') > -1) {
            tok.setDelimiter(',');
            if(tok.hasMoreTokens()) {
              addProperty(accessor, currentProperty + "_encoding#" + entry.count, tok.nextToken());
            }
          }

          addProperty(accessor, currentProperty + "#" + entry.count, tok.remainder());
        }
        else {
          addProperty(accessor, currentProperty+"_type#" + entry.count, "URI");
          addProperty(accessor, currentProperty + "#" + entry.count, aValue);
        }
      }
      // process gender:
      else if(normalizedName.equals("GENDER")) {
        // Only the first letter counts, case-insensitively: "female" and "F" both map to female,
        // and an empty or unrecognised value maps to unknown.
        String gender = "unknown";
        if(!StringCodec2.isEmpty(aValue)) {
          switch(aValue.toUpperCase().charAt(0)) {
            case 'F': {
              gender = "female";
              break;
            }
            case 'M': {
              gender = "male";
              break;
            }
            case 'N': {
              gender = "none";
              break;
            }
            case 'O': {
              gender = "other";
              break;
            }
            case 'U': {
              gender = "unknown";
              break;
            }
            default:{
              gender = "unknown";
              break;
            }
          }
        }

        addProperty(accessor, "gender", gender);
      }
      // process the address:
      else if (normalizedName.equals("ADR")) {
        Vector addressElements = new Vector(5);
        tok.setDelimiter(';');
        tok.setInput(aValue);

        while(tok.hasMoreTokens()) {
          addressElements.add(tok.nextToken());
        }

        // The seven ';' parts map in order to post office box, extended address, street, locality,
        // region, postal code and country, each with the occurrence suffix; missing trailing parts
        // are simply not stored.
        if (i < addressElements.size()) {
          addProperty(accessor, "adr_pobox#" + entry.count, StringUtil.toText(addressElements.get(i)));
          i++;
          if (i < addressElements.size()) {
            addProperty(accessor, "adr_ext#" + entry.count, StringUtil.toText(addressElements.get(i)));
            i++;
            if (i < addressElements.size()) {
              addProperty(accessor, "adr_street#" + entry.count, StringUtil.toText(addressElements.get(i)));
              i++;
              if (i < addressElements.size()) {
                addProperty(accessor, "adr_locality#" + entry.count, StringUtil.toText(addressElements.get(i)));
                i++;
                if (i < addressElements.size()) {
                  addProperty(accessor, "adr_region#" + entry.count, StringUtil.toText(addressElements.get(i)));
                  i++;
                  if (i < addressElements.size()) {
                    addProperty(accessor, "adr_code#" + entry.count, StringUtil.toText(addressElements.get(i)));
                    i++;
                    if (i < addressElements.size()) {
                      addProperty(accessor, "adr_country#" + entry.count, StringUtil.toText(addressElements.get(i)));
                    }
                  }
                }
              }
            }
          }
        }
      }
      // process the telephones:
      else if (normalizedName.equals("TEL")) {
        // The token before the first ':' is skipped and the rest is the number; when it contains
        // "ext", the part before ';' becomes the number and the text after '=' becomes the
        // extension.
        tok.setInput(aValue);

        tok.setDelimiter(':');
        tok.nextToken();
        aValue = StringUtil.toText(tok.remainder());
        if (aValue.indexOf("ext") > -1) {
          tok.setDelimiter(';');
          aValue = tok.nextToken();
          tok.setDelimiter('=');
          tok.nextToken();
          addProperty(accessor, "ext#" + entry.count, StringUtil.toText(tok.remainder()));
        }          
        addProperty(accessor, "tel#" + entry.count, aValue);
      }
      else if (normalizedName.equals("IMPP")) {
        tok.setDelimiter(':');
        tok.setInput(aValue);

        // The token before the first ':' is stored as the protocol and the next token as the
        // handle.
        addProperty(accessor, "impp_protocol#" + entry.count, StringUtil.toText(tok.nextToken()));
        addProperty(accessor, "impp#" + entry.count, StringUtil.toText(tok.nextToken()));
      }
      else if (normalizedName.equals("GEO")) {
        tok.setDelimiter(':');
        tok.setInput(aValue);

        // Only the first ':' token is stored under geo.
        addProperty(accessor, "geo#" + entry.count, StringUtil.toText(tok.nextToken()));
      }
      else if (normalizedName.equals("CLIENTPIDMAP")) {
        tok.setDelimiter(';');
        tok.setInput(aValue);

        // Arguments are evaluated left to right, so the first ';' token is read as the key suffix
        // before the second is read as the value.
        addProperty(accessor, currentProperty + "_" + StringUtil.toText(tok.nextToken()), StringUtil.toText(tok.nextToken()));
      }        
      // process everything else:
      else {
        // Unrecognised properties keep their uppercased name, unlike the lowercased names above.
        if (!cardPropertyOnly) {
          addProperty(accessor, normalizedName + "#" + entry.count, aValue);
        }
      }
    }
    catch(FunctionException ex) {
      error = ex;
    }
  }

  /**
   * Empty values are stored nowhere. Escapes are undone in one left-to-right pass, so "a\,b\nc"
   * becomes "a,b", a newline and "c", and an escaped backslash followed by n stays a backslash and
   * n.
   */
  private void addProperty(SchemaAccessor accessor, String property, String value) {
    try {
      if(!StringCodec2.isEmpty(value)) {
        // undo the vCard escapes \\ \n \, \;
        value = Pattern.compile("\\\\([\\\\,;nN])").matcher(value).replaceAll(m -> m.group(1).equalsIgnoreCase("n") ? "\n" : Matcher.quoteReplacement(m.group(1)));
        // The table row is added before putValue, so a value the accessor rejects still shows in
        // the table.
        htmlBuffer.append("<tr><td>");
        htmlBuffer.append(StringUtil.escapeHtml(property));
        htmlBuffer.append("</td><td>");
        htmlBuffer.append(StringUtil.escapeHtml(value));
        htmlBuffer.append("</td></tr>");
        accessor.putValue(property, value);
      }
    }
    catch(FunctionException ex) {
      error = ex;
    }
  }

  /**
   * Stores a parameter of the property last given to add, under that property, the parameter name
   * as given, and the same occurrence number, so it depends on add having run first for the
   * current property.
   */
  public void remove(String aName, String aValue) {
    SchemaAccessor accessor = getAccessor();

    if (accessor != null) {
      Counter entry = (Counter)entries.get(currentProperty);

      try {
        accessor.putValue(currentProperty + "_" + aName + "#" + entry.count, aValue);
      }
      catch(FunctionException ex) {
        error = ex;
      }
    }
  }
}
