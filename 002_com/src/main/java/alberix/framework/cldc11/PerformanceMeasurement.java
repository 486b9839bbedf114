package alberix.framework.cldc11;

/**
 * Interface to measure performance on a test
 */
public interface PerformanceMeasurement {
	/**
	 * Paired calls that bracket the part of a test whose performance is measured.
	 */
	public void startMeasurement();
	public void endMeasurement();

}
