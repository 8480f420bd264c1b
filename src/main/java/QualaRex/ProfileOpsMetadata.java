/*
 * Holds string constants for profile operations: a namespace declaration, descriptor elements for
 * the action input, the profile input and the profile output, and an administrator user name.
 */
package QualaRex;

class ProfileOpsMetadata
{
	public final static String PROFILE_NAMESPACE_DECL  = "<ns prefix='profile' name='http://www.vendor.example/ns?ProfileOps/v1'/>";
	/**
	 * The action input is required, accepts get, update, delete or replace, and defaults to get.
	 */
	public final static String ACTION_INPUT_DECL       = "<input name=action desc='The action to be performed on the profile.' values='get, update, delete, replace' default='get' req='true'/>";
	public final static String PROFILE_INPUT_DECL      = "<input name=profile:* desc='The profile attribute to be manipulated.'/>";
	public final static String PROFILE_OUTPUT_DECL     = "<output name=profile:* desc='The profile as a result of the action.'/>";
	public final static String ADMIN_USER              =  "admin";
}
