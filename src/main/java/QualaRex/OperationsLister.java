/*
 * Lists available operations: getInfo describes the inputs and outputs, and execute scans for
 * operations, filters them by name mask and connector, and hands each match to emitOperation.
 * emitOperation instantiates the operation's class, reads that instance's own info text for a
 * description, and writes one output item per operation through the same accessor that supplied
 * the inputs.
 */
package QualaRex;

import java.util.Hashtable;

/**
 * Lists the operations available to the engine.
 */
public class OperationsLister implements CompiledScript
{
	/**
	 * The returned info declares defaults of * for mask and connector and false for listinfo.
	 */
	public String getInfo()
	{
		return "<rsb:info desc='Lists the operations available to the engine or in the specified assembly.' treatas='list'>"+
				"<ns prefix='rsb' name='http://www.corvana.example/ns?RsbOps/v2/'/>"+
		       "<input name=mask desc='To select the operations listed based on name.' default='*' />"+
		       "<input name=connector desc='To select the operations listed based on connector.' default='*' />"+
		       "<input name=assembly desc='The name of the assembly to probe for operations.'/>" +
		       "<input name=connector_info desc='The complete info of a connector.' style='multi-line'/>" +
		       "<input name=listinfo desc='To optionally list the entire info of the operation.' default='false' value='false, true'/>" +
		       "<output name=rsb:name desc='The name of the operation.'/>" +
		       "<output name=rsb:description desc='Brief description of what the operation does.'/>" +
		       "<output name=rsb:shortName desc='The alias of the operation.'/>" +
		       "<output name=rsb:connector desc='The name of the connector.'/>" +
		       "<output name=rsb:library desc='The library that contains this operation.'/>" +
		       "<output name=rsb:info desc='Info of the operation.'/>" +
		       "</rsb:info>";
		}

	
	
	/**
	 * Writes one item for each operation matching the mask and connector inputs.
	 */
	public void execute(SchemaAccessor input) throws FunctionException
	{
		// The input must be an RsbRequest, or the cast throws ClassCastException.
		RequestContext c = ((RsbRequest)input).getContext();
		
		String mask = input.getInput("mask");
		String connector = input.getInput("connector");
		input.getInput("assembly");
		input.getInput("connector_info");

        // listsource is a flag by presence: any non-null value, even false, turns source listing
        // on.
        boolean listSource    = input.getInput("listsource") != null;
        boolean listOperationInfo  = BooleanParser.parse(input.getInput("listinfo"));

		Hashtable ht = new Hashtable();

		AssemblyScanner ap = new AssemblyScanner();												
		ap.scan(c, true);
		
		OperationInfo2[] ops = ap.getOperations();
		
		for (int x = 0; x < ops.length; x++)
		{
			String key = ops[x].getKey();
			String assemblyName = ops[x].getClassName();
			
			// Only the first operation seen for each class name is considered; later ones are
			// skipped even if the first failed the filter.
			if (ht.containsKey(assemblyName))
				continue;
			
			ht.put(assemblyName, "");
			
			// Besides the glob, a key passes for connector X if, ignoring case, it equals the
			// fixed prefix followed by X, or by X plus ops.
			if ((FileUtil2.matchesGlobIgnoreCase(ops[x].getClassName(), mask) || FileUtil2.matchesGlobIgnoreCase(ops[x].getDisplayName(), mask)) &&
				(FileUtil2.matchesGlobIgnoreCase(key, connector) || key.toLowerCase().equals("corvana." + connector.toLowerCase()) || key.toLowerCase().equals("corvana." + connector.toLowerCase()+"ops")))
			{
				emitOperation(input, ops[x], listSource, listOperationInfo);
			}
		}
			
	}

	
	private void emitOperation (SchemaAccessor wr, OperationInfo2 er, boolean listSource,
			boolean listinfo) throws FunctionException
	{
		wr.setPrefix("rsb");
				
		// extract the scalar function from the assembly
		Object obj = null;
				
		CompiledScript func;
		
		try 
		{
			// Any failure here, such as an unknown class or one that is not a CompiledScript,
			// becomes a cannot_instantiate FunctionException.
			func = (CompiledScript)ClassLoaderUtil.instantiate(Class.forName(er.getClassName()));
		} 
		catch (Exception e) 
		{
			throw new FunctionException("cannot_instantiate","Unable to instantiate " + er.getClassName());
		}
		
		OperationInfo ai = new OperationInfo(er.getClassName());
		
		ai.loadFromFile(func.getInfo());
				
		wr.setOutput("rsb:name", er.getClassName());
		wr.setOutput("rsb:shortname", er.getDisplayName());
		wr.setOutput("rsb:description", ai.getDescription());
        wr.setOutput("rsb:connector", er.getKey());
        wr.setOutput("rsb:library", er.getKey());
 
        if (listinfo)
        	wr.setOutput("rsb:info", DisplayNames.describe(ai));

        if (listSource)
          wr.setOutput("rsb:source",ai.getSources());
        
        // Every output for this operation is set before pushItem, whose caption is Operation:
        // followed by the display name.
        wr.pushItem("Operation: " + er.getDisplayName(), ai.getDescription());
	}

}
