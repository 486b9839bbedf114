/*
 * Receives either a tile job's response bytes or the error that ended the job.
 */
package unnamed;

public interface ResponseCallback
{
  void onResponse(TileJob tilejob, byte abyte0[])
      throws InterruptedException;

  void onError(Throwable throwable);
}
