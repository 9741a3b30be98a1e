/*
 * Holds one point of a tour together with a fixed back-reference to its owning WelsaFen.
 * updateFromJson follows the same partial-update rule as WelsaFen, overwriting only fields whose
 * keys are present. It returns true when at least one key it checks was present.
 */
package app.welsafen;

import com.fasterxml.jackson.databind.node.ObjectNode;

import json.JsonUtils;

import java.util.Date;
import java.util.UUID;

public final class WelsaFenPoint {
    public UUID id;
    public String name;
    public int type;
    public int state;
    public int sort;
    public int expectedTime;
    public Date attendDate;
    public ObjectNode parameters;

    /**
     * Set once by the constructor; WelsaFen passes itself when adding a point.
     */
    public final WelsaFen tour;

    public WelsaFenPoint(WelsaFen tour) {
        this.tour = tour;
    }

    public final Boolean updateFromJson(ObjectNode response) {

        Boolean status = false;

        if (response.has("ID")) {
            id = JsonUtils.getUuid(response,"ID");
            status = true;
        }

        if (response.has("Name")) {
            name = response.get("Name").asText();
            status = true;
        }

        if (response.has("Type")) {
            type = response.get("Type").asInt();
            status = true;
        }

        if (response.has("State")) {
            state = response.get("State").asInt();
            status = true;
        }

        if (response.has("Sort")) {
            sort = response.get("Sort").asInt();
            status = true;
        }

        if (response.has("ExpectedTime")) {
            expectedTime = response.get("ExpectedTime").asInt();
            status = true;
        }

        if (response.has("ExpectedTimeGap")) {
            int expectedTimeGap = response.get("ExpectedTimeGap").asInt();
            status = true;
        }

        if (response.has("AttendDt")) {
            // An explicit JSON null clears attendDate, whereas a missing key keeps the old value.
            attendDate = response.get("AttendDt").isNull() ? null : new Date(response.get("AttendDt").asLong());
            status = true;
        }

        if (response.has("Parameters")) {
            // The stored node is replaced whole and must be a JSON object, or the cast fails.
            parameters = (ObjectNode) response.get("Parameters");
            status = true;
        }

        return status;
    }
}
