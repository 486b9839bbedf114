/*
 * Holds the state shared by search requests: a result limit, an optional area, the open connection
 * and the worker thread. Subclasses supply execute, reset and the completion hooks.
 */
package unnamed;

import com.nokia.maps.common.GeoArea;
import com.nokia.maps.common.ServiceError;
import com.nokia.maps.search.SearchRequest;

import java.io.IOException;

public abstract class SearchRequestBase
    implements SearchRequest
{
  protected GeoUtils connection;
  protected String alreadyCalledMessage = "Listener is set. Calling the object twice.";
  protected GeoArea area;
  protected int maxResults;
  protected RequestThread worker;

  public SearchRequestBase()
  {
    // ReverseGeocodeRequestImpl sends no limit while this stays Integer.MAX_VALUE.
    maxResults = Integer.MAX_VALUE;
  }

  public void setMaxResults(int i)
    throws IllegalArgumentException
  {
    // Zero and negative limits are rejected, and the message includes the bad value.
    if (i <= 0) {
      throw new IllegalArgumentException((new StringBuffer()).append("max results invalid:").append(i).toString());
    } else {
      maxResults = i;
    }
  }

  public int getMaxResults()
  {
    return maxResults;
  }

  public final void cancelRequest()
  {
    // Reset runs before the interrupt; in ReverseGeocodeRequestImpl it clears the listener, so the
    // notify methods then skip the callback.
    reset();
    if (null != worker) {
      worker.interrupt();
      worker = null;
    }
  }

  protected abstract void reset();

  public abstract void notifyComplete();

  public abstract void notifyError(Throwable throwable);

  public final void setArea(GeoArea geoarea)
  {
    area = geoarea;
  }

  public abstract void execute()
    throws IOException, ServiceError;
}
