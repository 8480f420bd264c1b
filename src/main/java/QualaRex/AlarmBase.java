/*
 * Declares no members of its own, so it behaves exactly as an AlarmComponent.
 */
package QualaRex;

class AlarmBase extends AlarmComponent {

}
