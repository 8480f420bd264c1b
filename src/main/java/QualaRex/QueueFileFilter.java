package QualaRex;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the message files that SmtpClient.queueMessage leaves in a queue directory (*.queued).
 */
class QueueFileFilter implements FilenameFilter
{
	public boolean accept(File dir, String name)
	{
		return name.toLowerCase().endsWith(".queued");
	}
}
