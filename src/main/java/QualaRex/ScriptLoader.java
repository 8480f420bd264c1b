package QualaRex;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class ScriptLoader
{
private Vector scriptFiles=new Vector(); //script file paths
private String directory=null; //base directory for scripts
private ErrorLog errorLog=null; //error log

public ScriptLoader(String dir)
{directory=dir;
 scriptFiles=FileUtil2.listFilesMatching(dir,"*.rsb"); //find .rsb script files in given directory
}

public ScriptLoader(String dir,ErrorLog errLog)
{this(dir);
 errorLog=errLog; //set error log
}

//load scripts found in the directory
public Vector loadScripts() //returns a list of SessionEntry objects for found scripts
{Vector rsbs=new Vector();
 // Any failure on one file is caught below, so a broken script is skipped (and logged if a log was
 // given) without stopping the rest.
 for ( int i=0; i<scriptFiles.size(); i++ )
 {try
  {SessionEntry sInfo=new SessionEntry();
   String scriptFile=(String)scriptFiles.elementAt(i);
   scriptFile=FileUtil2.resolvePath(directory,scriptFile); //resolve given path
   File rsb=new File(scriptFile);
   ScriptParser parser=new ScriptParser(scriptFile);
   parser.validate=false; //skip validation
   parser.parse(); //parse the file
   // A root that is not a RsbConnectorElement yields no SessionEntry at all, so such files are dropped
   // silently.
   if ( parser.rootNode instanceof RsbConnectorElement )
   {RsbConnectorElement properties=(RsbConnectorElement)parser.rootNode;
    Enumeration keys=properties.attributes.keys();
    while ( keys.hasMoreElements() ) //iterate property names
    {String name=(String)keys.nextElement();
     // The key is lowercased before matching, but the lookup also uses the lowercased key, so
     // mixed-case keys in the table yield a null value.
     String value=(String)properties.attributes.get((name=name.toLowerCase()));
     if ( name.equals("title") ) sInfo.settings.title=value;
     else if ( name.startsWith("desc") ) sInfo.settings.description=value;
     else if ( name.startsWith("ver") ) sInfo.settings.version=value;
     else if ( name.startsWith("prod") ) sInfo.settings.product=value;
     else if ( name.startsWith("conf") ) sInfo.settings.configuration=value;
     else if ( name.startsWith("comp") ) sInfo.settings.company=value;
     else if ( name.startsWith("copy") ) sInfo.settings.copyright=value;
     else if ( name.startsWith("keyword") ) sInfo.settings.keywords=value;
     else if ( name.startsWith("url") ) sInfo.settings.url=value;
    }
    sInfo.settings.fileName=rsb.getName(); //set name of file
    sInfo.settings.path=scriptFile; //set full path
    for ( int s=0; s<parser.rootNode.children.size(); s++ ) //iterate child nodes
    {ResourceEntry entry=(ResourceEntry)parser.rootNode.children.elementAt(s);
     entry.getPage().name=entry.operation;
     sInfo.entries.add(entry); //add entry
    }
    rsbs.add(sInfo); //add entry to list
   }
  }
  catch ( Exception e )
  {if ( errorLog!=null )
   {errorLog.logException("script_connector_failed_to_load",e); //report error
   }
  }
 }
 return(rsbs); //return list
}

}
