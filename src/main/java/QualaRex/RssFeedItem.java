/*
 * Template handler that emits one RSS item while overriding its title and description. The
 * constructor turns each attribute of the definition element into an expression. handle evaluates
 * these against the request context and picks the target item. It builds the description from an
 * expression or, without one, from the output of the child handlers. It then writes the item, with
 * a metadata item pushed onto the context if one is named. Finally it restores the item's earlier
 * values, so the override lasts only for this write.
 */
package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class RssFeedItem implements ResponseHandler3 {
   private Expression encodingNode;
   private Expression descriptionNode;
   private Expression itemNode;
   private AttributeItem itemRecord;
   private Expression metaNode;
   private ElementNode definition;
   private Expression titleNode;

   /**
    * Attribute names match case-insensitively: item and title must match exactly, and the others
    * match by prefix (desc, meta, encod). Any other name is rejected with an error that names it.
    */
   public RssFeedItem(ElementNode definition) throws SourceLocatedException {
      this.definition = definition;
      int count = 0;
      Enumeration attributes = this.definition.attributes.elements();

      while(attributes.hasMoreElements()) {
         XmlAttribute attribute = (XmlAttribute)attributes.nextElement();
         String name = attribute.getName();
         String text = attribute.getValue();
         if (name.equalsIgnoreCase("item")) {
            this.itemNode = new Expression(text, this.definition);
         } else if (name.equalsIgnoreCase("title")) {
            this.titleNode = new Expression(text, this.definition);
         } else if (name.toLowerCase().startsWith("desc")) {
            this.descriptionNode = new Expression(text, this.definition);
         } else if (name.toLowerCase().startsWith("meta")) {
            this.metaNode = new Expression(text, this.definition);
         } else {
            if (!name.toLowerCase().startsWith("encod")) {
               throw new SourceLocatedException("rsb:push", "Unknown attribute " + name + ".", this.definition);
            }

            this.encodingNode = new Expression(text, this.definition);
         }

         ++count;
      }

   }

   public void handle(RequestContext context) throws FunctionException {
      String description = null;
      String title = null;
      Vector previousDescription = null;
      Vector previousTitle = null;
      AttributeItem metaItem = null;
      boolean cdata = false;
      context.prepare();
      context.setPosition(this.definition.offset);
      if (this.encodingNode != null) {
         // Only the value cdata, in any case, turns on CDATA marking. Other values are ignored.
         String encoding = this.encodingNode.evaluate(context).toLowerCase();
         if (encoding.equals("cdata")) {
            cdata = true;
         }
      }

      // An item expression selects a named item, which must exist. Without one, the context's
      // current item is used.
      if (this.itemNode != null) {
         this.itemRecord = context.findItem(this.itemNode.evaluate(context));
         if (this.itemRecord == null) {
            throw new SourceLocatedException("rsb:push", "No such item " + this.itemNode.evaluate(context), this.definition);
         }
      } else {
         this.itemRecord = context.currentItem();
      }

      if (this.titleNode != null) {
         title = this.titleNode.evaluate(context);
      }

      OutputStream originalStream;
      if (this.descriptionNode != null) {
         description = this.descriptionNode.evaluate(context);
      } else {
         originalStream = null;

         try {
            try {
               // Captures the output of the child handlers as the description.
               ByteArrayOutputStream buffer = new ByteArrayOutputStream();
               // The context output is swapped for a buffer, so child output can be kept as text
               // and also forwarded to the original stream.
               originalStream = context.getOutputStream();
               context.setOutputStream(buffer);
               Enumeration children = this.definition.getChildren().elements();

               while(children.hasMoreElements()) {
                  ElementNode child = (ElementNode)children.nextElement();
                  ResponseHandler3 handler = (ResponseHandler3)child.userData;
                  if (handler != null) {
                     handler.handle(context);
                  }
               }

               byte[] bytes = buffer.toByteArray();
               // Output is forwarded only when the children wrote something. An empty capture
               // leaves the description null.
               if (bytes.length > 0) {
                  if (originalStream != null) {
                     originalStream.write(bytes);
                  }

                  description = StringCodec2.bytesToString(bytes);
               }
            } catch (IOException e) {
               throw new SourceLocatedException("rsb:push", "Unable to write to the template stream.", this.definition);
            }
         } finally {
            // The original stream is restored even on failure, and an empty description is treated
            // as none.
            context.setOutputStream(originalStream);
            if (description != null && description.equals("")) {
               description = null;
            }

         }
      }

      if (description != null) {
         // Earlier values are saved so the finally block below can put them back after the write.
         previousDescription = this.itemRecord.getValues("rss:description", false);
         this.itemRecord.setValue("rss:description", description);
      }

      if (title != null) {
         previousTitle = this.itemRecord.getValues("rss:title", false);
         this.itemRecord.setValue("rss:title", title);
      }

      if (cdata) {
         this.itemRecord.setValue("_cdata_description", "true");
      }

      if (this.metaNode != null) {
         metaItem = context.findItem(this.metaNode.evaluate(context));
      }

      // A meta item found by name is pushed for the duration of the write and popped in the
      // finally block. A name that finds no item is skipped silently.
      if (metaItem != null) {
         context.pushItem(metaItem);
      }

      try {
         context.writeItem(this.itemRecord);
      } finally {
         // Restores the values replaced on the item.
         if (description != null) {
            this.itemRecord.setValues("rss:description", previousDescription);
         }

         if (title != null) {
            this.itemRecord.setValues("rss:title", previousTitle);
         }

         if (metaItem != null) {
            context.popItem();
         }

      }

   }
}
