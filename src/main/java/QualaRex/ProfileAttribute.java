package QualaRex;

/**
 * Raw byte content with no behavior of its own.
 */
class ProfileAttribute extends RawBytesElement {

    public ProfileAttribute() {
    }

}
