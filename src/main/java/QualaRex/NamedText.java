package QualaRex;

/**
 * This class provides details on a named string.
 */
class NamedText
{
	private String title;
	private String label;
	private String comment;
	private String note;
	
	
	/**
	 * Initializes the text definition with the specified name. The name is used
	 * as both title and label.
	 * 
	 * @param name
	 * @param description
	 * @param value
	 */
	public NamedText (String name, String description, String value)
	{
		// Title and label both start as the name; set them separately to make them differ.
		this.title = name;
		this.label = name;
		this.comment = description;
		this.note = value;
	}
	
	
	public String getTitle ()
	{
		// Each getter maps a null field to an empty string, so callers never see null even after a
		// setter stored one.
		return title == null ? "" : title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getLabel ()
	{
		return label == null ? "" : label;
	}
	
	public void setLabel (String value)
	{
		this.label = value;
	}

	public String getComment ()
	{
		return comment == null ? "" : comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getNote ()
	{
		return note == null ? "" : note;
	}
	
	public void setNote (String str)
	{
		note = str;
	}
	
	/**
	 * Returns the label, or an empty string if there is none.
	 */
	public String toString ()
	{
		// Uses the same null-to-empty rule as getLabel.
		return this.label == null ? "" : label;
	}
}
