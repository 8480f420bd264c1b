package QualaRex;

/**
 * A callback that receives change notifications.
 *
 */
public interface ChangeListener 
{
	/**
	 * Delivers a change notice.
	 * @param position The position of the change.
	 */
	public void onChange (int position);
}
