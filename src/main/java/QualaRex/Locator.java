package QualaRex;

/**
 * The file store a request uses for its paths (see OfxDataProvider.createHandler).
 */
interface Locator extends FileSystem
{
}
