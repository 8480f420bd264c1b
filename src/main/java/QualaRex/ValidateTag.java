/*
 * Template task that fails the request when a named item, or an attribute on it, is missing or
 * empty. The constructor turns each tag attribute into an expression. handle evaluates these
 * against the request, finds the target item, and throws a SourceLocatedException with a default
 * or configured code and message.
 */
package QualaRex;

import java.util.Enumeration;

/** Task that checks that a required setting is defined.
*/
public class ValidateTag implements ResponseHandler3
{
    protected Expression itemSource = null;
    protected Expression attrSource = null;
    protected Expression codeSource = null;
    protected Expression messageSource = null;

    protected ElementNode tag;

    /** Creates the task from its element and checks its attributes.
    */
    public ValidateTag(ElementNode task) throws SourceLocatedException
    {
        tag = task;

        Enumeration e = tag.attributes.elements();
        while(e.hasMoreElements())
        {
            XmlAttributeNode xa = (XmlAttributeNode)e.nextElement();

            String name = xa.getName();
            String value = xa.getValue();

            // Names match without regard to case. "attr", "desc" and "mes" are prefixes, so
            // "attribute" and "message" are accepted, and a repeated attribute replaces the
            // earlier expression.
            name = name.toLowerCase();

            if (name.equals("item"))
            {
                itemSource = new Expression(value, tag);
            }
            else if (name.startsWith("attr"))
            {
                attrSource = new Expression(value, tag);
            }
            else if (name.equals("code"))
            {
				codeSource = new Expression(value, tag);
            }
			else if (name.startsWith("desc") || name.startsWith("mes"))
			{
				messageSource = new Expression(value, tag);
			}
            else
                throw new SourceLocatedException("rsb:validate", "Unknown attribute "+name+".", tag);
        }

        // At least one of item or attr is required; code and message on their own are rejected.
        if (attrSource == null && itemSource == null)
            throw new SourceLocatedException("rsb:validate", "Attribute 'item' or 'attr' must be specified for rsb:validate.", tag);
    }

    /** Throws if the item or attribute is missing or has an empty value.
    */
    public void handle(RequestContext server) throws FunctionException
    {
        server.beginTask();
        server.setPosition(tag.offset);

        boolean validate = true;
        String code = "", message = "";
        String prompt; 

        String item = "";
        String attr = "";
        AttributeItem targetObj=null;

		if (itemSource != null)
		{
            item = itemSource.evaluate(server);
            targetObj = server.getItem(item);
		}

        if (attrSource != null)
        {
            attr = attrSource.evaluate(server);

            int dotIndex = attr.indexOf('.');
            // A dotted attr such as "feed.title" names its own item, overriding item, and checks
            // "title" on it.
            if (dotIndex>=0)
            {
                item = attr.substring(0,dotIndex);
                targetObj = server.getItem(item);
                attr = attr.substring(dotIndex+1);
            }
            else if (itemSource == null)
            {
                // With neither a dot nor an item, the attribute is checked on the current item.
                targetObj = server.getCurrentItem();
            }
        }

        // A missing item always fails, even when no attribute was given.
        if (validate && targetObj == null)
        {
            validate = false;
        }

        // With only item set, attr is empty, so the item existing is the whole check.
        if (validate && !FileUtil2.isEmpty(attr))
        {
            // Fails when the attribute has no values and also when the value returned is empty.
            if (validate && targetObj.countValues(attr) <= 0)
                validate = false;

            if (validate)
            {
                String line = targetObj.getAttribute(attr);
                if (FileUtil2.isEmpty(line))
                    validate = false;
            }
        }

        if (!validate)
        {
            code = "rsb:validate";
            // The code and message expressions are evaluated only on failure.
            if (codeSource != null)
                code = codeSource.evaluate(server);

            prompt = "The ";
            if (FileUtil2.isEmpty(attr))
                prompt += item;
            else
                prompt += attr;

            // The default message names the attribute, or the item when no attribute was given,
            // for example "The title setting is required."
            message = prompt + " setting is required.";
            if (messageSource != null)
                message = messageSource.evaluate(server);

            throw new SourceLocatedException(code, message, tag);
        }
    }


}
