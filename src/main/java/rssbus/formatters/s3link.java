package rssbus.formatters;

/**
 * The formatter [attr | s3link(...)], found by this name through the extension lookup.
 */
public class s3link extends QualaRex.S3LinkFunction
{
}
