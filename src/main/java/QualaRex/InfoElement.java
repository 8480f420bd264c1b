/*
 * Turns an rsb:info element into an OperationInfo when it is constructed. The constructor reads
 * the element's attributes into the string fields and rejects any it does not know. It then
 * rebuilds them, escaped, as one rsb:info markup string, with the values of the PrintTag children
 * as its body. That string is parsed into content, which getContent returns. At run time, handle
 * only moves the host past the element.
 */
package QualaRex;

import java.util.Enumeration;

      /**
      Handles the rsb:info keyword.
      */
public class InfoElement
         implements Deprecatable
{
   private String description = "";
   private OperationInfo content = null;
   private String keywords = "";
   private ElementNode element = null;
   private String title = "";
   /**
    * Kept as "list" unless a treatas attribute overrides it.
    */
   private String treatAs = "list";
   private String url = "";
   private String properties = "";

   public InfoElement( ElementNode element )
         throws SourceLocatedException
   {
      this.element = element;
      int n = 0;

      TemplateUtil.parseTag( this.element.getParent() );

      Enumeration e = this.element.attributes.elements();
      XmlAttribute attribute = null;
      String s = null;
      String v = null;
      while ( e.hasMoreElements() )
      {
         attribute = (XmlAttribute)e.nextElement();
         s = attribute.getName();
         v = attribute.getValue();

         // Matching differs by attribute: desc, title and url match by case-sensitive prefix, so
         // "descr" counts; treatas and keywords must match exactly in any case; prop matches by
         // prefix in any case.
         if ( s.startsWith( "desc" ) ) // description
         {
            description = v;
         }
         else if ( s.startsWith( "title" ) )
         {
            title = v;
         }
         else if ( s.startsWith( "url" ) )
         {
            url = v;
         }
         else if ( s.toLowerCase().equals( "treatas" ) )
         {
            treatAs = v;
         }
         else if ( s.toLowerCase().equals( "keywords" ) )
         {
            keywords = v;
         }
         else if ( s.toLowerCase().startsWith( "prop" ) )
         {
            properties = v;
         }
         else
         {
            // One unknown attribute fails construction of the whole element.
            throw new SourceLocatedException( "rsb:info", "Attribute " + s + " is not recognized by Info keyword.", this.element );
         }
         n++;
      }

      try
      {
         // Attribute values are escaped before being joined into the markup, so a value containing
         // a quote does not change how the buffer is parsed.
         String buffer = "<rsb:info description=\"" + escapeAttr( description ) + "\" keywords=\""
               + escapeAttr( keywords ) + "\" title=\"" + escapeAttr( title ) + "\" treatas=\"" + escapeAttr( treatAs )
               + "\" url=\"" + escapeAttr( url ) + "\" properties=\"" + escapeAttr( properties ) + "\">";
         e = this.element.getChildren().elements();
         while ( e.hasMoreElements() )
         {
            ElementNode child = (ElementNode)e.nextElement();
            if( child.userData instanceof PrintTag )
            {
               PrintTag printTag = (PrintTag)child.userData;
               // Literal is set before reading the value, and the result goes into the body
               // unescaped.
               printTag.literal = true;
               buffer = buffer + printTag.getValue( null );
            }
         }
         buffer = buffer + "</rsb:info>";
         // The OperationInfo is named after the file name of the owning template's path.
         content = new OperationInfo( FileUtil2.getFileName( this.element.owner.path ) );
         content.parseString( buffer );
      }
      catch( FunctionException gex )
      {
         // Parse failures are rethrown with the element's location attached.
         throw new SourceLocatedException( "rsb:info", gex.getMessage(), this.element );
      }
   }

   public void handle( RequestContext host )
         throws FunctionException
   {
      host.prepare();
      host.moveTo( this.element.offset );
   }

   private static String escapeAttr( String v )
   {
      // The ampersand is replaced first, so the ampersands of the later entities are not escaped
      // again: a"b becomes a&quot;b. A null value yields "null".
      return String.valueOf( v ).replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( "\"", "&quot;" );
   }

   public OperationInfo getContent()
   {
      return content;
   }

   public void setContent( OperationInfo content )
   {
      this.content = content;
   }
}
