/*
 * Holds source and target ids, a status and a zero-default timestamp.
 */
package app.ui;

import java.util.UUID;

public final class TrackedObjectInfo
{
  public UUID sourceId;
  public UUID targetId;
  public long timestamp = 0L;
  public int status;
}
