/*
 * Builds one case branch from an element that must sit directly under an rsb:select element. The
 * constructor reads a required value expression and an optional match mode, then precompiles the
 * regex when its value is static. The select logic can then ask whether a tested string matches.
 * If it does, handle runs the case's child handlers. Patterns are cached in a field, so a dynamic
 * regex value is recompiled and replaces the cache on every call.
 */
package QualaRex;

import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents rsb:case element.
 *
 */
class CaseElement implements Deprecatable
{	
	private Pattern pattern;
	private Expression valueExpr;
	// 0 = exact, 1 = glob, 2 = regex
	private int matchMode;
	
	private ElementNode element;
	
	public CaseElement(ElementNode element) throws SourceLocatedException
	{
		this.element = element;
		this.matchMode = 0;
		
		// The parent is parsed first so that its prefix is available for the placement check
		// below.
		TemplateUtil.parseTag(this.element.getParent());
		if (!this.element.getParent().getPrefix().equals("rsb:select"))
		{
			throw new SourceLocatedException("rsb:case", "rsb:case cannot be within " + this.element.getParent().getPrefix() + ".", this.element);
		}
		
		int count = 0;
		Enumeration e = this.element.attributes.elements();
		while (e.hasMoreElements())
		{
			XmlAttribute attr = (XmlAttribute)e.nextElement();
			String name = attr.getName();
			String val = attr.getValue();
			if (name.equals("value"))
			{
				this.valueExpr = new Expression(val, this.element);
			}
			else if (!name.equals("match"))
			{
				throw new SourceLocatedException("rsb:case", "Unknown attribute " + name + ".", this.element);
			}
			else
			{
				// A match value other than the three names is rejected at parse time, so matches
				// never reaches its default branch for a built element.
				if (val.equals("exact"))
					this.matchMode = 0;
				else if (val.equals("glob"))
					this.matchMode = 1;
				else if (val.equals("regex"))
					this.matchMode = 2;
				else throw new SourceLocatedException("rsb:case", "The attribute match can only take the values exact, glob and regex.", this.element);
			}
			count++;
		}
		if (this.valueExpr == null)
			throw new SourceLocatedException("rsb:case", "Attribute value must be specified.", this.element);
	
		// A static regex is compiled once, with a null context, so a bad pattern is reported at
		// build time instead of on first use.
		if (this.matchMode == 2 && !this.valueExpr.isDynamic())
		{
			try 
			{
				this.pattern = Pattern.compile(this.valueExpr.evaluate(null));
			} 
			catch (FunctionException ex)
			{
				throw new SourceLocatedException("rsb:case", ex.getMessage(), this.element);
			}
		}	
	}
	
	public void handle(RequestContext context) throws FunctionException
	{
		// Context state is reset and the offset moved to this element before any child runs.
		context.resetState();
		context.setOffset(this.element.offset);
		
		Enumeration e = this.element.getChildren().elements();
		while (e.hasMoreElements())
		{
			ResponseHandler3 node = (ResponseHandler3)((ElementNode)e.nextElement()).userData;
			// Children without attached handler data are skipped.
			if (node == null) continue;
			
			node.handle(context);
		}
	}
	
	public boolean matches(String test, RequestContext context) throws FunctionException
	{
		switch (this.matchMode)
		{
			case 0:
			{
				if (test.equals(this.valueExpr.evaluate(context)))
					return true;
				else
					return false;
			}
			case 1:
			{
				return WildcardMatcher2.matchPattern(test, this.valueExpr.evaluate(context));
			}
			case 2:
			{
				// A dynamic value may differ per context, so it is evaluated and compiled again
				// each time.
				if (this.valueExpr.isDynamic() || this.pattern == null)
				{
					this.pattern = Pattern.compile(this.valueExpr.evaluate(context));
				}
				Matcher mch = this.pattern.matcher(test);
				// find looks for a match anywhere in the string, so value "ab" matches the test
				// string "xaby"; anchors are needed for a whole-string match.
				if (mch.find()) return true;
				else return false;
			}
			default:
				return false;
		}
	}
}
