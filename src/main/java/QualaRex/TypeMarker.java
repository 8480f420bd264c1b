package QualaRex;

/**
 * Marker interface without members.
 */

public interface TypeMarker {

}
