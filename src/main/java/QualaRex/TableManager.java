package QualaRex;

import java.util.Vector;

/**
* TableManager <br>
*
*/

public class          TableManager
  implements RequestHandler, ContextListener {

  /** name of the table holding the results of the last execute */
  public static final String LAST_RESULT_INFO_TABLE = "LastResultInfo";
  public static final String SUCCESS_COLUMN = "Success";
  public static final String ERROR_CODE_COLUMN = "ErrorStatusCode";
  public static final String ERROR_MESSAGE_COLUMN = "ErrorMessage";
  public static final String ERROR_DESCRIPTION_COLUMN = "ErrorDescription";

  // the result columns
  public static final String[] RESULT_COLUMNS = {
      SUCCESS_COLUMN, ERROR_CODE_COLUMN, ERROR_MESSAGE_COLUMN
      , ERROR_DESCRIPTION_COLUMN
  };
  public static final String[] RESULT_TYPES = {
      "Boolean", "INTEGER", "VARCHAR", "VARCHAR"
  };
  /**
   * -1 means no size suffix is written in CREATE TABLE; only the VARCHAR columns get (2000).
   */
  public static final int[] RESULT_SIZES = {
      -1, -1, 2000, 2000
  };

  /** logical connection to the database */
  private RequestContext connection = null;
  private
  Vector< ColumnMetadata > collected = new Vector< ColumnMetadata >();

  /**
   * Constructor for a TableManager.
   * @param connection a logical connection handle for running queries.
   */
  public
  TableManager( RequestContext connection ) throws FunctionException {
    this.connection = connection;
  }

  /* ******************************************************************************** */
  /* ********                    SQL statement creation                      ******** */
  /* ******************************************************************************** */

  /**
   * Based on Param statement, return which select type to use.
   *
   * @param statement statement with the parameter
   * @return type of select to use
   */
  public static
  SelectMode selectModeOf( ColumnMetadata statement ) throws FunctionException {
    // Checked in order with later matches overriding earlier ones, so DeleteSelect wins over
    // UpsertSelect, which wins over UpdateSelect and InsertSelect.
    SelectMode result = SelectMode.NONE;
    // determine which param set to use in the query
    if( ! StringUtil.isNullOrEmpty( statement.getValue( "InsertSelect" ) ) ) {
      result = SelectMode.InsertSelect;
    }
    if( ! StringUtil.isNullOrEmpty( statement.getValue( "UpdateSelect" ) ) ) {
      result = SelectMode.UpdateSelect;
    }
    if( ! StringUtil.isNullOrEmpty( statement.getValue( "UpsertSelect" ) ) ) {
      result = SelectMode.UpsertSelect;
    }
    if( ! StringUtil.isNullOrEmpty( statement.getValue( "DeleteSelect" ) ) ) {
      result = SelectMode.DeleteSelect;
    }

    return result;
  }

  /* ******************************************************************************** */
  /* ********                        Table Creation                          ******** */
  /* ******************************************************************************** */

  /**
   * build the columns needed for the last result table
   *
   * @param columnDescriptions any additional columns to add
   * @return column entries of all columns, or null if the table was not created
   */
  public
  ColumnEntry[] createLastResultTable( ColumnEntry[] columnDescriptions )
    throws FunctionException {
    // build the column descriptions
    ColumnEntry[] allColumnDescriptions = new ColumnEntry[ RESULT_COLUMNS.length
      + columnDescriptions.length ];
    for( int index = 0; index < RESULT_COLUMNS.length; index++ ) {
      allColumnDescriptions[ index ] = new ColumnEntry(
          RESULT_COLUMNS[ index ], RESULT_TYPES[ index ], RESULT_SIZES[ index ]
      );
    }
    for( int index = 0; index < columnDescriptions.length; index++ ) {
      allColumnDescriptions[ index + RESULT_COLUMNS.length ] =
        columnDescriptions[ index ];
    }

    // do the create
    return createTable( LAST_RESULT_INFO_TABLE, allColumnDescriptions );
  }

  /**
   * Creates a temp table with the provided name and column
   *
   * @param name               name of the table
   * @param columnDescriptions descriptions for each of the columns, including key columns
   * @return the column entries used to create the table, or null if it was not created
   */
  public
  ColumnEntry[] createTable( String name, ColumnEntry[] columnDescriptions )
    throws FunctionException {

    // see if have a name
    ColumnEntry[] returnColumns = null;
    // A null or empty name creates nothing and returns null.
    if( ! StringUtil.isNullOrEmpty( name ) ) {
      // add the temp directive and brackets to the table name
      name = bracketName( name );

      // build the query string
      StringBuilder query = new StringBuilder();
      for( int i = 0; i < columnDescriptions.length; i++ ) {
        if( query.length() > 0 )
          query.append( ", " );
        // Closing brackets in column names are doubled so the name stays one bracketed identifier;
        // the type from getValue is inserted as written.
        query.append( "["+columnDescriptions[ i ].getName().replace( "]", "]]" )+"] "
          +columnDescriptions[ i ].getValue() );
        // Sizes of -1 or less are left out, e.g. ("Success","Boolean",-1) becomes "[Success]
        // Boolean".
        if( columnDescriptions[ i ].getKind() > -1 )
          query.append( "("+columnDescriptions[ i ].getKind()+")" );
      }
      if( query.length() > 0 ) {
        query.insert( 0, "(" );
        query.append( ")" );
      }

      // create the table
      if( runSql( "CREATE TABLE "+name+" "+query.toString(), false, false
        , connection.getMetaRecord() ) != null )
        returnColumns = columnDescriptions;

    }

    return returnColumns;
  }

  /* ******************************************************************************** */
  /* ********                       Table Deletion                           ******** */
  /* ******************************************************************************** */

  /**
   * drop the named table
   *
   * @param name name of the table to drop
   * @return true if successfully dropped
   */
  public
  boolean dropTable( String name ) throws FunctionException {
    boolean success = false;
    if( ! StringUtil.isNullOrEmpty( name ) ) {
      name = bracketName( name );
      // runSql returns null on failure because errors are swallowed, so the result reports whether
      // the statement ran.
      if( runSql( "DROP TABLE "+name, false, false, connection.getMetaRecord() ) == null )
        success = false;
      else
        success = true;
    }

    return success;
  }

  /* ******************************************************************************** */
  /* ********                         Insert Rows                            ******** */
  /* ******************************************************************************** */

  /**
   * Insert the given row into the given table name
   *
   * @param tableName   name of the table to insert into
   * @param columnNames column descriptions of the table, used for the column names
   * @param columnData  the data to insert
   * @return true if it was successful
   */
  public
  boolean insertRow( String tableName, ColumnEntry[] columnNames
    , String[] columnData ) throws FunctionException {
    boolean success = false;
    // Data and column arrays must match in length and be non-empty; otherwise nothing is inserted
    // and false is returned.
    if( ! StringUtil.isNullOrEmpty( tableName )
      && columnData.length > 0 && columnData.length == columnNames.length ) {
      // make the insert statement
      StringBuilder query = new StringBuilder();
      tableName = bracketName( tableName );
      query.append( "INSERT INTO "+tableName+" (" );
      boolean first = true;
      for( int index = 0; index < columnNames.length; index++ ) {
        // Null values leave out both the column and its placeholder, so the remaining pairs still
        // line up.
        if( columnData[ index ] != null ) {
          if( first == false  ) {
            query.append( ", " );
          } else {
            first = false;
          }
          // Column names here are bracketed, as in createTable.
          query.append( "["+columnNames[ index ].getName().replace( "]", "]]" )+"]" );
        }
      }
      query.append( ") VALUES (" );
      first = true;
      for( int index = 0; index < columnData.length; index++ ) {
        if( columnData[ index ] != null ) {
          if( first == false  ) {
            query.append( ", " );
          } else {
            first = false;
          }
          // Placeholders keep the original index, e.g. data {"a", null, "c"} gives @param1,
          // @param3, which bindParams binds by the same numbering.
          query.append( "@param" + ( index + 1 ) );
        }
      }
      query.append( ")" );

      // set up the param table
      ColumnMetadata insertInfo = connection.getMetaRecord();
      bindParams( insertInfo, columnData );

      // run the query
      if( runSql( query.toString(), false, false, insertInfo ) != null )
        success = true;
    }

    return success;
  }

  /* ******************************************************************************** */
  /* ********                   Query Related Methods                        ******** */
  /* ******************************************************************************** */

  /**
   * Select all of the rows from the given table.
   * @param tableName the table to select from
   * @return ColumnMetadata[] containing the rows in the table, null if the query failed
   */
  public
  ColumnMetadata[] selectAll( String tableName )
    throws FunctionException {
    // bracketName appends #Temp, so this always reads the temporary variant of the table.
    tableName = bracketName( tableName );
    return runSql( "SELECT * FROM "+tableName, false, true, connection.getMetaRecord() );
  }

  /**
   * Select all rows from the table, or input pseudo-table.
   *
   * @param tableInput the table to select from, including marked as temp,
   *                   or the raw input
   * @param config name of the config element, for error reporting
   * @param inputTag the name of the container of the xml rows
   * @param raw whether raw xml must be processed
   * @param json whether json input.
   * @return ColumnMetadata[] of all rows or input rows, null if none
   * @throws FunctionException If the input is not resolvable
   */
  public
  ColumnMetadata[] selectFrom( String tableInput
    , String config, String inputTag, boolean raw, boolean json
  ) throws FunctionException {
    ColumnMetadata[] returnValue = null;
    collected.clear();

    String input = StringUtil.trimLeadingWhitespace(
      StringUtil.trimTrailingWhitespace( tableInput ) );
    boolean temporary = false;
    boolean xml = false;
    boolean outerJson = false;
    if( ! StringUtil.isNullOrEmpty( input ) ) {
      int tempIndex = -1;
      // Inline input is recognised only by its outer characters: angle brackets for XML, braces
      // for JSON.
      if( input.startsWith( "<" ) && input.endsWith( ">" ) )
        xml = true;
      else if ( input.startsWith( "{" ) && input.endsWith( "}" ) )
        outerJson = true;
      else if( input.toLowerCase().indexOf( "#temp" ) > 0 ) {
        tempIndex = input.toLowerCase().indexOf( "#temp" );
        // Everything from #temp onward is cut off, and bracketName adds the marker back in its
        // canonical case.
        input = input.substring( 0, tempIndex );
        if( input.startsWith( "[" ) && ! input.endsWith( "]" ) )
          input = input.substring( 1 );
        temporary = true;
      }

      // XML or JSON input whose flag is false falls through to the error below, since temporary
      // stays false for it.
      if( xml && raw ) {
        // parse into rows
        RequestContext mc = new OfxDataProvider().getConnection();
        MessageWriter fdsbdg = new MessageWriter( mc );
        fdsbdg.setListener( this );
        fdsbdg.parseAt( input, "/"+inputTag+"/Row" );

        // convert the Vector back to the Array
        returnValue = new ColumnMetadata[ collected.size() ];
        for( int i = 0; i < collected.size(); i++ )
          returnValue[ i ] = collected.elementAt( i );
      } else if( outerJson && json ) {
        RequestContext mc = new OfxDataProvider().getConnection();
        JsonXmlConverter fdsbdg = new JsonXmlConverter( mc );
        fdsbdg.setListener( this );
        fdsbdg.parseWithPath( input, "/json" );

        // convert the vector back to the array
        returnValue = new ColumnMetadata[ collected.size() ];
        for( int i = 0; i < collected.size(); i++ )
          returnValue[ i ] = collected.elementAt( i );
      } else {

        // not handled as xml or json and not marked as #Temp
        if( ! temporary ) {
          throw new FunctionException(
            "500",
            "The input for "+config
              +" was not recognized as a valid table name or aggregate."
          );
        }

        // build the table name as the directive was removed above
        input = bracketName( input );

        // get the rows
        returnValue = runSql( String.format( "SELECT * FROM %1$s", input )
          , false, true, connection.getMetaRecord() );
      }
    }

    return returnValue;
  }

  /**
   * Checks if the input is an inline table or a temporary table; a
   * temporary table is dropped.
   *
   * @param tableInput name with or without directives
   * @return true for inline input or a dropped temporary table
   */
  public
  boolean isTempTable( String tableInput )
    throws FunctionException {
    boolean wasTable = false;

    String input = StringUtil.trimLeadingWhitespace(
      StringUtil.trimTrailingWhitespace( tableInput ) );
    // Inline input has no table behind it, so nothing is dropped and true is returned.
    if( input.startsWith( "<" ) && input.endsWith( ">" ) )
      wasTable = true;
    else if ( input.startsWith( "{" ) && input.endsWith( "}" ) )
      wasTable = true;
    else if( input.toLowerCase().indexOf( "#temp" ) > 0 )
      wasTable = dropTable( input );
    // else isn't a temp table

    return wasTable;
  }

  /* ******************************************************************************** */
  /* ********                       Private Methods                          ******** */
  /* ******************************************************************************** */

  /**
   * method checks for the #Temp at the end of the tablename
   * @param name the table base name
   * @return bracketed and renamed table
   */
  private
  String bracketName( String name ) {
    // The marker test ignores case and position, so "x#TEMP" is kept as is while "x" becomes
    // "x#Temp".
    if( name.toLowerCase().indexOf( "#Temp".toLowerCase() )
      == -1 ) {
      name += "#Temp";
    }

    // Outer brackets are removed before closing brackets are doubled, so "[a]" is not quoted
    // twice.
    if( name.length() > 1 && name.startsWith( "[" ) && name.endsWith( "]" ) ) {
      name = name.substring( 1, name.length() - 1 );
    }
    return "["+name.replace( "]", "]]" )+"]";
  }

  private
  ColumnMetadata[] runSql( String query, boolean handleError, boolean select
    , ColumnMetadata info ) throws FunctionException {
    ColumnMetadata[] answer = null;

    try {
      CompiledScript ex = null;
      if( select )
        ex = new SelectQueryCommand();
      else
        ex = new ExecuteStatement();
      info.setValue( "query", query );
      // Both values are written onto the record passed in, which for most callers is the shared
      // meta record.
      info.setValue( "connection", "" );
      answer = new RsbRequest( connection ).invokeItem( ex, info );
    } catch( FunctionException ex ) {
      // Every caller here passes false, so failures become a null result.
      if( handleError ) {
        throw ex;
      }
    }

    return answer;
  }

  private
  void bindParams( ColumnMetadata table, String[] data ) throws FunctionException {
      if( data != null ) {
        for( int index = 0; index < data.length; index++ ) {
          table.setValue(
              "param:param" + ( index + 1 ), data[ index ]
          );
      }
    }
  }

  /* ******************************************************************************** */
  /* ****                     Items for Splitting xml                           ***** */
  /* ******************************************************************************** */

  public
  void addResult( RequestContext request ) throws FunctionException {
    // keep the results
    ColumnMetadata tm = new Arguments( request.newItem() );
    // The row the parser built is the context's current (output) item; its values are copied
    // into a new record.
    StringUtil.copyMultiValues( new Arguments( request.getCurrentItem() ), tm, false );
    collected.add( tm );
  }

  /* ******************************************************************************** */
  /* ****                         Select Mode Values                            ***** */
  /* ******************************************************************************** */

  public
  enum SelectMode {
    NONE,
    InsertSelect,
    UpdateSelect,
    UpsertSelect,
    DeleteSelect;

    public static final
    SelectMode[] all() {
      // A clone, so callers cannot change the order or contents of the shared values array.
      return values().clone();
    }

    public static
    SelectMode fromName( String name ) {
      // Names must match a constant exactly in case; anything else throws
      // IllegalArgumentException.
      return Enum.valueOf( SelectMode.class, name );
    }
  }
}
