/*
 * Combines DataComponent and ProtocolListener4 into one type without adding members.
 */
package QualaRex;

public interface DataSource extends DataComponent, ProtocolListener4 {

}
