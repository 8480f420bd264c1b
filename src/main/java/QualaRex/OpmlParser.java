/*
 * Parses an OPML document from a string by loading it into an HtmlParser tree and then walking
 * that tree by path. Each child of head is reported as a meta field. Each outline under body is
 * reported with its depth, its known attributes and a comma list of its other attribute names, and
 * nested outlines are handled recursively. Callbacks reach the constructor's listener only if it
 * implements OpmlListener; subclasses can override onMetaField and onOutline instead. Only
 * parseString produces callbacks, while parse just resets the reader.
 */
package QualaRex;

import java.util.Vector;

public class OpmlParser extends ParserBase2 {
   private HtmlParser reader = null;
   private OpmlListener listener = null;

   public OpmlParser(Object listener, Object data) {
      super(data);
      // A listener of any other type is ignored, which leaves the callbacks as no-ops unless they
      // are overridden.
      if (listener instanceof OpmlListener)
         this.listener = ((OpmlListener) listener);
      // The tree reader gets no listener of its own, so every event comes from this class's walk.
      reader = new HtmlParser(null, data);
   }

   @Override
   public void setStreaming(boolean val) {
      if (reader != null)
         reader.reset();
      super.setStreaming(val);
   }

   public void parseString(String xml) throws CodedException2 {
      // prepare must run before parse, because it resets the reader.
      prepare();
      reader.parse(xml);
      parseDocument();
   }

   public String getAttribute(String name) throws CodedException2 {
      return reader.getAttribute(name);
   }

   public void parse() throws CodedException2 {
      prepare();
   }

   private void prepare() throws CodedException2 {
      reader.reset();
   }

   private void parseDocument() throws CodedException2 {
      // The walk starts at the document root. As used here, a name descends into a child, ".."
      // goes back up, and "[i]" selects the i-th child counting from 1.
      reader.setPath("/");
      // The root's name must equal "opml" exactly, with case, or error 800 is thrown before any
      // callback runs.
      if (!isElement("opml"))
         throw new CodedException2(800, "Missing OPML root element.");
      if (reader.hasPath("head")) {
         reader.setPath("head");
         // Only the direct children of head are reported, each with its text trimmed; elements
         // nested inside them are not visited.
         Vector v = reader.current.getChildren();
         for (int i = 0; i < v.size(); i++) {
            TreeNode meta = (TreeNode) v.get(i);
            onMetaField(meta.getName(), meta.getText().trim());
         }
         // The walk returns to the root so that body is looked for there rather than inside head.
         reader.setPath("..");
      }
      if (reader.hasPath("body")) {
         reader.setPath("body");
         // Children are addressed by 1-based index. Each iteration steps back up, so the next
         // index is taken relative to body again, and children that are not outlines are skipped.
         for (int i = 1; i <= reader.current.getChildren().size(); i++) {
            reader.setPath("[" + i + "]");
            if (isElement("outline"))
               parseOutline(0);
            reader.setPath("..");
         }
         reader.setPath("..");
      }
   }

   private void parseOutline(int depth) throws CodedException2 {
      StringBuffer extraAttributes = new StringBuffer();
      String text = "";
      String type = "";
      String title = "";
      String url = "";
      String xmlUrl = "";
      String htmlUrl = "";
      String created = "";
      String description = "";
      // Attribute names compare with case, so for example "xmlurl" ends up in extraAttributes
      // rather than in xmlUrl.
      for (int i = 0; i < reader.current.matchers.size(); i++) {
         XmlAttribute attr = (XmlAttribute) reader.current.matchers.elementAt(i);
         if (attr.getName().equals("text"))
            text = attr.getValue();
         else if (attr.getName().equals("type"))
            type = attr.getValue();
         else if (attr.getName().equals("title"))
            title = attr.getValue();
         else if (attr.getName().equals("url"))
            url = attr.getValue();
         else if (attr.getName().equals("xmlUrl"))
            xmlUrl = attr.getValue();
         else if (attr.getName().equals("htmlUrl"))
            htmlUrl = attr.getValue();
         else if (attr.getName().equals("created"))
            created = attr.getValue();
         else if (attr.getName().equals("description"))
            description = attr.getValue();
         else {
            // Unrecognised names are joined with commas, for example "category,isOpen".
            if (extraAttributes.length() > 0)
               extraAttributes.append(",");
            extraAttributes.append(attr.getName());
         }
      }
      // An outline is reported before its children, so listeners see a pre-order walk in which
      // body's direct outlines have depth 0.
      onOutline(depth, text, type, title, url, xmlUrl, htmlUrl, created, description, extraAttributes.toString());
      // Nested outlines get depth+1. After each child, ".." returns to this outline so that later
      // indexes stay relative to it.
      for (int i = 1; i <= reader.current.getChildren().size(); i++) {
         reader.setPath("[" + i + "]");
         if (isElement("outline"))
            parseOutline(depth + 1);
         reader.setPath("..");
      }
   }

   private boolean isElement(String name) throws CodedException2 {
      // The comparison is exact and case-sensitive.
      return reader.getLocalName().equals(name);
   }

   /**
    * This is an override point; the base version forwards to the listener only when one was
    * accepted.
    */
   protected void onMetaField(String name, String value) {
      if (listener != null)
         listener.onMetaField(name, value);
   }

   protected void onOutline(int depth, String text, String type, String title, String url, String xmlUrl, String htmlUrl, String created, String description, String extraAttributes) {
      if (listener != null)
         listener.onOutline(depth, text, type, title, url, xmlUrl, htmlUrl, created, description, extraAttributes);
   }
}
