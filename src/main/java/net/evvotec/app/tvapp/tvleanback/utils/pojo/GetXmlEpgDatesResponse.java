/*
 * Holds the text of each string child of a dates root element as read by Simple XML; other child
 * elements are skipped because strict is off.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="dates", strict = false)
public class GetXmlEpgDatesResponse {
    @ElementList(inline = true, name = "string", required = false)
    private ArrayList<String> dateString;

    /**
     * The list starts empty, and the optional element list leaves it in place when the XML has no
     * string children.
     */
    public GetXmlEpgDatesResponse() {
        this.dateString = new ArrayList<>();
    }

    public ArrayList<String> getDateString() {
        return dateString;
    }
}
