/*
 * Holds one tour and applies partial JSON updates to it. updateFromJson overwrites each field
 * whose key is present and leaves the rest unchanged, so a message may carry only changed values.
 * Its Points array is handled entry by entry as add, update or remove operations against the
 * points map. That map is keyed by point ID and must be non-null before such entries are applied.
 */
package app.welsafen;

import android.util.Log;

import com.fasterxml.jackson.databind.node.ObjectNode;

import json.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;

public final class WelsaFen {
    public UUID id;
    public String name;
    public int type;
    public int state;
    public int timeType;
    public Date startDate;
    public Date endDate;
    public int pauseInterval;
    public String routeAnnouncement;
    public int repeatAnnouncement;
    /**
     * Maps point UUIDs to WelsaFenPoint objects; iteration follows UUID order, not the points'
     * sort field.
     */
    public ConcurrentSkipListMap points;
    public ObjectNode parameters;
    /** When the tour reminder (DeferredAction 0) was last shown; null until the first one. */
    public Date lastReminder;

    public final void updateFromJson(ObjectNode response) {

        Boolean status = false;

        if (response.has("ID")) {
            id = JsonUtils.getUuid(response,"ID");
            status = true;
        }

        if (response.has("Name")) {
            name = response.get("Name").asText();
            status = true;
        }

        if (response.has("Description")) {
            String description = response.get("Description").asText();
            status = true;
        }

        if (response.has("CreatorID")) {
            UUID creatorID = JsonUtils.getUuid(response,"CreatorID");
            status = true;
        }

        if (response.has("CreatorName")) {
            String creatorName = response.get("CreatorName").asText();
            status = true;
        }

        if (response.has("Dt")) {
            Date dt = new Date(response.get("Dt").asLong());
            status = true;
        }

        if (response.has("Type")) {
            type = response.get("Type").asInt();
            status = true;
        }

        if (response.has("TimeType")) {
            timeType = response.get("TimeType").asInt();
            status = true;
        }

        if (response.has("UserID")) {
            UUID userID = JsonUtils.getUuid(response,"UserID");
            status = true;
        }

        if (response.has("UserName")) {
            String userName = response.get("UserName").asText();
            status = true;
        }

        if (response.has("DispatcherID")) {
            UUID dispatcherID = JsonUtils.getUuid(response,"DispatcherID");
            status = true;
        }

        if (response.has("DispatcherName")) {
            String dispatcherName = response.get("DispatcherName").asText();
            status = true;
        }

        if (response.has("State")) {
            // Compared before state is overwritten below: current 0 and incoming 1 clears
            // lastReminder, while 1 followed by another 1 keeps it.
            if (response.get("State").asInt() == 1 && state != 1) {
                lastReminder = null; // a tour started (again) reminds at once
            }
            state = response.get("State").asInt();
            status = true;
        }

        if (response.has("StoppedBy")) {
            String stoppedBy = response.get("StoppedBy").asText();
            status = true;
        }

        if (response.has("StartDt")) {
            // Dates arrive as epoch milliseconds; a missing key keeps the previous date.
            startDate = new Date(response.get("StartDt").asLong());
            status = true;
        }

        if (response.has("EndDt")) {
            endDate = new Date(response.get("EndDt").asLong());
            status = true;
        }

        if (response.has("PauseDt")) {
            Date pauseDt = new Date(response.get("PauseDt").asLong());
            status = true;
        }

        if (response.has("PauseInterval")) {
            pauseInterval = response.get("PauseInterval").asInt();
            status = true;
        }

        if (response.has("Parameters")) {

            // Replaces the stored node whole, and the value must be a JSON object or the cast
            // fails. The two announcement fields change only if present inside it, so they keep
            // earlier values otherwise.
            parameters = (ObjectNode) response.get("Parameters");

            if (parameters.has("RouteAnnouncement"))
                routeAnnouncement = parameters.get("RouteAnnouncement").asText();

            if (parameters.has("RepeatAnnouncement"))
                repeatAnnouncement = parameters.get("RepeatAnnouncement").asInt();

            status = true;
        }

        if (response.has("Points")) {

            // Each element must be a JSON object; entries are applied in array order, so a later
            // remove can undo an earlier add in the same message.
            final ArrayList points2 = JsonUtils.getArray(response, "Points");

            for (Object point2 : points2) {

                final ObjectNode pointObj = (ObjectNode) point2;

                final UUID pointId = JsonUtils.getUuid(pointObj,"ID");

                // An entry without Operation counts as an add; values other than 1, 2 and 3 match
                // no case and are ignored.
                int operation = 1;
                if (pointObj.has("Operation"))
                    operation = pointObj.get("Operation").asInt();

                switch (operation) {
                    case 1: // Add
                        // A fresh point is filled from the entry and stored under the ID it
                        // parsed, replacing any point already under that ID. An entry without ID
                        // leaves id null, which the skip-list map rejects with
                        // NullPointerException.
                        final WelsaFenPoint point1 = new WelsaFenPoint(this);
                        final Boolean result1 = point1.updateFromJson(pointObj);
                        status |= result1;
                        points.put(point1.id, point1);
                        break;

                    case 2: // Update
                        final WelsaFenPoint point = (WelsaFenPoint) points.get(pointId);
                        // An update for an unknown ID is skipped, and later entries in the same
                        // list are still applied.
                        if (point == null) {
                            Log.w("WelsaFen", "guard tour point not found {"+pointId+"}");
                            break;
                        }
                        final Boolean result2 = point.updateFromJson(pointObj);
                        status |= result2;
                        break;

                    case 3:  // Remove
                        // Removing an ID that is not present changes nothing.
                        status |= points.remove(pointId) != null;
                        break;
                }
            }
        }
    }
}
