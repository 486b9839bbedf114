/*
 * Completion listener: onDone on success, onError with the failure's Throwable.
 */
package unnamed;

public interface Callback {
	
	void onDone();
	
	void onError(Throwable t);

}
