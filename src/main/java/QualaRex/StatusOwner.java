package QualaRex;

/**
 * The owner a ProviderStatus reports for; its label is shown as the status owner's name.
 */
public class StatusOwner
{
	String label = "";
}
