/*
 * Background thread that batches redraw and tile requests for a TileMapDisplay. Callers set flags
 * under a shared lock and notify it, and the loop waits until a flag is set. It then takes and
 * clears each flag under the lock and, outside it, calls notifyComponents for map changes and
 * requestTiles for invalidations. shutdown interrupts the wait to end the loop.
 */
package unnamed;

public final class RedrawThread extends Thread {
	private final Object lock;
	private final TileMapDisplay display;
	private boolean running;
	private boolean mapChanged;
	private boolean invalidate;
	private boolean recomputeTileWalk;

	public RedrawThread(TileMapDisplay display) {
		this.display = display;
		this.lock = new Object();
	}

	public final void requestInvalidate() {
		synchronized(this.lock) {
			this.invalidate = true;
			this.lock.notify();
		}
	}

	public final void requestRedraw(boolean recompute) {
		synchronized(this.lock) {
			if (recompute) {
				// Set only when true, so a pending recompute is not lost to a later request
				// without one.
				this.recomputeTileWalk = recompute;
			}

			this.mapChanged = true;
			this.lock.notify();
		}
	}

	public final void shutdown() {
		synchronized(this.lock) {
			this.running = false;
			this.interrupt();
		}
	}

	public final void run() {
		this.running = true;
		Object pause = new Object();

		try {
			while (this.running) {
				synchronized(this.lock) {
					if (!this.invalidate && !this.mapChanged) {
						this.lock.wait();
					}
				}

				GeoUtils.await(pause, 7L);
				boolean changed;
				boolean recompute;
				synchronized(this.lock) {
					changed = this.mapChanged;
					this.mapChanged = false;
					recompute = this.recomputeTileWalk;
					this.recomputeTileWalk = false;
				}

				// Flags were cleared before acting, so requests arriving during these callbacks
				// trigger another round.
				if (changed) {
					this.display.notifyComponents(recompute);
				}

				boolean invalidated;
				synchronized(this.lock) {
					invalidated = this.invalidate;
					this.invalidate = false;
				}

				if (invalidated) {
					this.display.requestTiles();
				}
			}
			return;
		} catch (InterruptedException e) {
			return;
		} catch (Throwable e) {
			this.display.onError(e);
			return;
		}
	}
}
