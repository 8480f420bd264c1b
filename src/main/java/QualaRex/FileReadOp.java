/*
 * Script operation that reads a file's content into an item, using a format chosen from the
 * caller's inputs. describe returns the operation's metadata: a required file input, a format that
 * defaults to XML, and vCard options. execute validates the path, decodes the file as UTF-8 and
 * hands the reader to the format. Any failure becomes a FunctionException tagged rsb:read.
 */
package QualaRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class FileReadOp implements CompiledScript {
   public String describe() {
      return "<rsb:info desc='Reads an rsb item from a file.'><ns prefix='rsb' name='http://ops.example/ns?RsbOps/v2/'/><input name=file desc='The path of the file from which to read the item.' required='true'/><input name=format desc='The format of the file.' values='XML,JSON,RSS,ATOM,VCARD' def='XML'/><input name=cardpropertyonly desc='Indicates whether to output vCard pre-defined properties only.' def='false'/><input name=params:* desc='Specifies parameters for a vCard properties. For example, params:tel@type=WORK.' /><output name=* desc='The output varies depends on the file.'/></rsb:info>";
   }

   public void execute(SchemaAccessor accessor) throws FunctionException {
      String path = accessor.getInput("file");
      // A null or empty path is rejected with its own error before any file access.
      if (path != null && !path.equals("")) {
         File file = new File(path);
         if (!file.exists()) {
            throw new FunctionException("rsb:read", "Unable to find the file specified.");
         } else {
            FormatBase format = FormatBase.create(accessor);
            FileInputStream stream = null;
            InputStreamReader reader = null;

            try {
               stream = new FileInputStream(path);
               reader = new InputStreamReader(stream, "UTF-8");
               format.read(reader);
            } catch (Exception e) {
               throw new FunctionException("rsb:read", "Unable to open the file.");
            } finally {
               // Closing the reader also closes the stream under it. Close errors are ignored so
               // they cannot replace the outcome of the read.
               try {
                  if (reader != null) {
                     reader.close();
                  }

                  if (stream != null) {
                     stream.close();
                  }
               } catch (Exception e) {
               }

            }

         }
      } else {
         throw new FunctionException("rsb:read", "The file name cannot be null.");
      }
   }
}
