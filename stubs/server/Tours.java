// Part of the stand-in dispatch server (DispatchServer): the guard tours of its data file ("tours": id, name, type,
// state, contactId of the owner, repeatAnnouncement, points with id, name, type, sort, latitude, longitude, radius).
// It lists an account's tours as the client reads DATAEX ObjectType 16, runs WELSAFEN_UPDATE (Action 1 starts a
// tour, 3 stops it) and keeps the points' WELSAFEN_POINT_UPDATE confirmations, answering each with what changed.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class Tours {
    private final ObjectMapper bson;
    private final JsonNode data;

    Tours(ObjectMapper bson, JsonNode data) {
        this.bson = bson;
        this.data = data;
    }

    /** The tours of the contact (account id), as WelsaFen and WelsaFenPoint read them. */
    ArrayNode of(String contactId) {
        ArrayNode tours = bson.createArrayNode();
        for (JsonNode t : data.path("tours")) {
            if (!t.path("contactId").asText().equals(contactId)) {
                continue;
            }
            ObjectNode tour = tours.addObject();
            tour.put("ID", t.path("id").asText());
            tour.put("Name", t.path("name").asText());
            tour.put("Type", t.path("type").asInt());
            tour.put("State", t.path("state").asInt());
            tour.putObject("Parameters").put("RepeatAnnouncement", t.path("repeatAnnouncement").asInt());
            ArrayNode points = tour.putArray("Points");
            for (JsonNode p : t.path("points")) {
                ObjectNode point = points.addObject();
                point.put("ID", p.path("id").asText());
                point.put("Name", p.path("name").asText());
                point.put("Type", p.path("type").asInt());
                point.put("Sort", p.path("sort").asInt());
                point.put("State", p.path("state").asInt());
                if (p.has("latitude")) {
                    point.putObject("Parameters").put("Latitude", p.path("latitude").asDouble())
                            .put("Longitude", p.path("longitude").asDouble()).put("Radius", p.path("radius").asInt());
                }
            }
        }
        return tours;
    }

    /**
     * WELSAFEN_UPDATE {ID, Action} from the tour's owner: Action 1 runs the tour with its points reset, Action 3 stops
     * it. Returns the answer {ID, Operation 2, State, StartDt or StoppedBy, Points}, or null for another's or an
     * unknown tour or action.
     */
    ObjectNode update(ObjectNode request, String contactId, String userName) {
        ObjectNode tour = find(data.path("tours"), request.path("ID").asText());
        int action = request.path("Action").asInt();
        if (tour == null || !tour.path("contactId").asText().equals(contactId) || (action != 1 && action != 3)) {
            return null;
        }
        ObjectNode answer = bson.createObjectNode();
        answer.put("ID", tour.path("id").asText());
        answer.put("Operation", 2);
        if (action == 1) {
            tour.put("state", 1);
            tour.put("startDt", System.currentTimeMillis());
            answer.put("StartDt", tour.path("startDt").asLong());
            ArrayNode points = answer.putArray("Points");
            for (JsonNode p : tour.path("points")) {
                ((ObjectNode) p).put("state", 0);
                points.addObject().put("ID", p.path("id").asText()).put("Operation", 2).put("State", 0);
            }
        } else {
            tour.put("state", 3);
            tour.put("stoppedBy", userName);
            answer.put("StoppedBy", userName);
        }
        answer.put("State", tour.path("state").asInt());
        return answer;
    }

    /**
     * WELSAFEN_POINT_UPDATE {WelsaFenID, ID, State, AttendDate} for a point of the sender's tour: kept, and answered
     * {WelsaFenID, ID, Operation 2, State, AttendDt}; null for an unknown point.
     */
    ObjectNode confirm(ObjectNode request, String contactId) {
        ObjectNode tour = find(data.path("tours"), request.path("WelsaFenID").asText());
        ObjectNode point = tour == null || !tour.path("contactId").asText().equals(contactId)
                ? null : find(tour.path("points"), request.path("ID").asText());
        if (point == null) {
            return null;
        }
        point.put("state", request.path("State").asInt());
        point.put("attendDt", request.path("AttendDate").asLong());
        ObjectNode answer = bson.createObjectNode();
        answer.put("WelsaFenID", tour.path("id").asText());
        answer.put("ID", point.path("id").asText());
        answer.put("Operation", 2);
        answer.put("State", point.path("state").asInt());
        answer.put("AttendDt", point.path("attendDt").asLong());
        return answer;
    }

    private static ObjectNode find(JsonNode entries, String id) {
        for (JsonNode entry : entries) {
            if (entry.path("id").asText().equals(id)) {
                return (ObjectNode) entry;
            }
        }
        return null;
    }
}
