package QualaRex;

/**
 * The class names of the alternative query processors a cache session was given, in order.
 */
public class ProcessorChain {
	private String[] processors = new String[0];

	public void setProcessors(String[] processors) {
		this.processors = processors;
	}

	public String[] getProcessors() {
		return processors;
	}
}
