package unnamed;

/**
 * Receives the bytes of a finished request, or the error that ended it.
 */
public interface ResponseListener {

	/**
	 * Handles the response bytes of a request.
	 * 
	 * @param r
	 *            the request that was answered
	 * @param j
	 *            response bytes
	 */
	void onResponse(TileRequest r, byte[] j);

	/**
	 * Handles an error raised while serving a request.
	 * 
	 * @param geoException
	 *            the error that was caught
	 */
	void onLoadError(Throwable geoException);
}
