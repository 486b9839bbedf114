package app;

/**
 * Queues jobs and keeps a single service client open while jobs are queued.
 */
public final class ConnectionManager implements StatusListener2 {
		
	private NodeList queue;
	private CamServiceClient connection;
	
	private final Object lock = new Object();
	private static ConnectionManager instance;
    
	/**
	 * Lazy singleton; synchronized so concurrent callers always get one instance.
	 */
	public static synchronized ConnectionManager getInstance() {
		if (instance != null) {
			return instance;
		} else {
			instance = new ConnectionManager();
			return instance;
		}
	}
    
	/**
	 * Create new manager instance
	 */
	private ConnectionManager() {
		queue = new NodeList();
	}
	
	/**
	 * Adds a job to the queue unless it is already queued.
	 * @param al the job to add
	 */
	public final void submit(JidIo al) {
		// Locks queue before lock. Taking them in the other order elsewhere could deadlock.
		synchronized (queue) {
			// Duplicates, as judged by equals, are ignored.
			if (!queue.contains(al)) queue.add(al);
			int size = queue.getSize();
			// Always true after add; a client is opened only when none exists.
			if (size > 0) {
				ConnectionManager cManager = this;
				synchronized (cManager.lock) {
					if (cManager.connection == null) {
						try {
							cManager.connection = CamServiceClient.create();
							// Register for client notifications
							ConnectionManager cManager2 = this;
							cManager2.connection.subscribe(cManager2);
						} catch (Exception ex) {
							ConnectionManager cManager3 = this;
							synchronized (cManager3.lock) {
								if (cManager3.connection != null) {
									cManager3.connection.close();
									cManager3.connection = null;
								}
							}
						}
					}
				}
			}
		}
	}
	
	public final void onNotification(String event, ClientInfo fromClient) {
		// When the Notifications client exits or is uninstalled, every queued job is processed.
		if (fromClient != null && ("Exited".equalsIgnoreCase(event) || "Uninstalled".equalsIgnoreCase(event))) {
			ConnectionManager cManager = this;
			String name = fromClient.name;
			String vendor = fromClient.vendor;
			if (ListCursor.equalsObj((Object) name, (Object) "Notifications")
					&& ListCursor.equalsObj((Object) vendor, (Object) "Nokia")) {

				// Iterated without holding the queue lock, and processed jobs are not removed.
				ListCursor iterator = cManager.queue.iterator();
				JidIo AL = null;
				while ((AL = (JidIo) iterator.next()) != null) {
					AL.notifyError();
				}
			}
		} 
	}
	
}
