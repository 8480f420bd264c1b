/*
 * Returns the single value of an attribute, raising evaluation errors for arrays and for missing
 * values.
 */
package QualaRex;

class ValueFunction implements Function {
	public String evaluate(String[] items, String[] args) throws FunctionException {
		if (items.length > 1) {
			throw ErrorFactory.create("rsb:evaluation",
					"Trying to access an array as a value. Please use name# to get the count, or name#1 to reference a value.",
					new Object[0]);
		}
		// Checked after the array case, so an empty list or a null first entry means the attribute
		// does not exist.
		if ((items.length <= 0) || (items[0] == null)) {
			throw ErrorFactory.create("rsb:evaluation",
					"Trying to access the value of an attribute that does not exist.", new Object[0]);
		}
        return items[0];
	}

	@Override
	public String getInfo() {
		return "<rsb:info title='[item.attr]' descr='Gets the value of the attribute specified.'/>";
	}
}
