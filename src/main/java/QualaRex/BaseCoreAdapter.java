/*
 * Adds nothing of its own; every member comes from CoreAdapter.
 */
package QualaRex;

class BaseCoreAdapter extends CoreAdapter 
{
}
