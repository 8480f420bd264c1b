/*
 * Runs the body of a catch element when a script error's code matches the element's code pattern.
 * The constructor requires the parent to be a call, try, render or script element and code to be
 * the only attribute; the pattern defaults to "*". A caller hands over the error with setException
 * and then calls handle. handle evaluates the pattern and exposes the error as an item holding its
 * message, code and details. It runs each child's handler with that item pushed, and isHandled
 * then reports whether a match happened.
 */
package QualaRex;

import java.util.Enumeration;

/**
 * Represents a <c>rsb:catch</c> block.
 */
public class CatchBlock implements ResponseHandler3
{
	private static final String ERROR_VAR = "_error";
	
	private boolean            handled    = false;
	private Expression         codeExpr;
	private String             codeValue;
	private ElementNode        node;
	private AttributeItem      errorVar;
	private String             errorVarName = null;
	private FunctionException  exception;

	public CatchBlock(ElementNode catchTag) throws SourceLocatedException
	{
		this.node = catchTag;
		this.handled = false;

		TagParser.parseTag(this.node.getParent());
			
		if ( !node.getParent().getRawName().equals("call") &&
			 !node.getParent().getRawName().equals("try") && 
			 !node.getParent().getRawName().equals("render") && 
			 !node.getParent().getRawName().equals("script") )
		{
			throw new SourceLocatedException(
				"rsb:catch",
				"rsb:catch is not allowed as a child of " + node.getParent().getPrefix() + ".",
				node);
		}

		int requiredCount = 0;

		codeExpr = new Expression("*", node);

		// Parse attributes
		for (Enumeration attrs = node.attributes.elements(); attrs.hasMoreElements(); )
		{
			XmlAttributeNode attr = (XmlAttributeNode)attrs.nextElement();
			String strName = attr.getName();
			String strValue = attr.getValue();

			if ( strName.equals("code") )
			{
				codeExpr  = new Expression(strValue, node);
				requiredCount++;
			}
			else
				throw new SourceLocatedException("rsb:catch",
					"Unknown attribute " + strName + ".", node);
		}
	}

	/**
	 * @return True if this catch block was handled in the current context.
	 */
	public boolean isHandled()
	{
		return handled;
	}

	/**
	 * Called when the block should be executed.
	 */
	public void handle(RequestContext rc) throws FunctionException
	{
		rc.prepare();
		rc.setOffset(this.node.offset);

		if ( exception == null )
			return;

		// A static pattern is evaluated once and kept in codeValue, while a dynamic one is
		// evaluated again on each call.
		if ( codeExpr.isDynamic() || codeValue == null )
			codeValue = codeExpr.evaluate(rc);

		if ( FileUtil2.matchesGlobIgnoreCase(exception.getCode(), codeValue) )
		{
			this.handled = true;

			String msg = exception.getMessage();

			// With no message, the stack trace text stands in for both _description and _message.
			if ( msg == null )
				msg = FileUtil2.getStackTraceString(exception);

			AttributeItem data = rc.getCurrentItem();

			// Optimize by looking up our _error var once
			if ( errorVar == null || errorVarName == null )
			{
				errorVarName = rc.makeVariableName(CatchBlock.ERROR_VAR);
				errorVar = rc.createItem(errorVarName);
			}

			// Set dynamic properties
			errorVar.setAttribute("_description", msg);
			errorVar.setAttribute("_message", msg);
			errorVar.setAttribute("_code", exception.getCode());
			errorVar.setAttribute("_details", exception.getDetails());

			// The item that was current when the error was caught becomes a child of the error
			// item, so the body can still reach that data.
			errorVar.addChild(data);

			rc.pushItem(errorVar);

			try
			{
				for (Enumeration subnodes = node.getChildren().elements(); subnodes.hasMoreElements(); )
				{
					ElementNode child = (ElementNode)subnodes.nextElement();

					ResponseHandler3 handler = (ResponseHandler3)child.userData;

					if ( handler != null )
						handler.handle(rc);
				}
			}
			finally
			{
				rc.popItem();
				errorVar.resetAttribute((String)null);
				errorVar.clearChildren();
			}
		}
	}
	
	/**
	 * Sets the exception for this catch handler.
	 * 
	 * @param e the exception.
	 */
	public void setException(FunctionException e) 
	{
		// A block reused for a new error reports unhandled until handle matches again.
		this.handled = false;
		this.exception = e; 
	}
}
