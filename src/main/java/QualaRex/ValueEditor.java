/*
 * Provides a basic java.beans PropertyEditor that holds one value, edits it as text when it is
 * null or a String, and notifies registered listeners after every setValue. Listeners are kept in
 * a Vector that is created on first add and guarded by the object's monitor. Firing copies that
 * list under the lock and then calls each listener outside it. The constructor used sets the event
 * source and whether the stored value is frozen.
 */
package QualaRex;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Vector;

public class ValueEditor
implements  PropertyEditor
{
	protected Object value		= null;
	protected Object source		= null;
	protected Vector listeners	= null;
	/**
	 * When true, setValue keeps the old value but still fires a change event.
	 */
	private   boolean valueFrozen	= false;

	protected ValueEditor ()
	{
		this (false);
	}

	protected ValueEditor (boolean freezeEditedValue)
	{
		source			= this;
		valueFrozen	= freezeEditedValue;
	}

	protected ValueEditor (Object sourceBean)
	{
		if (sourceBean == null)
			throw new NullPointerException ();

		// This constructor leaves valueFrozen false.
		source = sourceBean;
	}

	public void setValue (Object newValue)
	{
		if (!valueFrozen)
			value = newValue;

		firePropertyChange ();
	}

	public Object getValue ()
	{
		return value;
	}

	public boolean isPaintable ()
	{
		return false;
	}

	public void paintValue (Graphics gfx, Rectangle box)
	{
	}

	public String getJavaInitializationString ()
	{
		// For example, the value abc yields "abc" with surrounding double quotes.
		return (value == null) ? "null" : "\"" + getAsText () + "\"";
	}

	public String getAsText ()
	{
		Object value = getValue ();

		if (value == null)
			return "";

		return (value instanceof String) ? (String)value : value.toString ();
	}

	public void setAsText (String text)
	throws IllegalArgumentException
	{
		//
		// Default editor implementation supports only text type fields.
		//
		if (value == null || value instanceof String)
		{
			// A null value counts as text, so the first setAsText on a fresh editor succeeds.
			setValue (text);
		}
		else
		{
			// Values that are not text reject text input, and the text becomes the exception
			// message.
			throw new IllegalArgumentException (text);
		}
	}

	public String[] getTags ()
	{
		return null;
	}

	public Component getCustomEditor ()
	{
		return null;
	}

	public boolean supportsCustomEditor ()
	{
		return false;
	}

	public synchronized void addPropertyChangeListener (PropertyChangeListener listener)
	{
		if (listeners == null)
			listeners = new Vector ();

		listeners.addElement (listener);
	}

	public synchronized void removePropertyChangeListener (PropertyChangeListener listener)
	{
		if (listeners == null)
			return;

		listeners.removeElement (listener);
	}

	public void firePropertyChange ()
	{
		// The property name and both values in the event are null, so listeners learn only that
		// something changed.
		firePropertyChange (new PropertyChangeEvent (source, null, null, null));
	}

	public void firePropertyChange (PropertyChangeEvent event)
	{
		Vector target;

		// copy the listeners under the lock, notify them outside of it
		synchronized (this)
		{
			if (listeners == null)
				return;

			// Because listeners are called on a copy, they can add or remove listeners during
			// notification without disturbing this loop.
			target = (Vector)listeners.clone ();
		}

		for (int i = 0; i < target.size (); i++)
		{
			PropertyChangeListener l = (PropertyChangeListener)target.elementAt (i);
			notifyListener (l, event);
		}
	}

	public void notifyListener	(PropertyChangeListener listener, PropertyChangeEvent event)
	{
		if (listener != null)
		{
			listener.propertyChange (event);
		}
	}
}
