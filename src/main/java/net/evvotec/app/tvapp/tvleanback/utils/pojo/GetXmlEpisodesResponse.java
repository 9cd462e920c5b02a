/*
 * Holds each episode child of an episodes root element, read by Simple XML into XmlEpgDataModel
 * objects; other child elements are skipped because strict is off.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="episodes", strict = false)
public class GetXmlEpisodesResponse {
    @ElementList(inline = true, name = "episode", required = false)
    private ArrayList<XmlEpgDataModel> mEpglists;

    /**
     * The list starts empty and stays so when no episode children are present, because the element
     * list is optional.
     */
    public GetXmlEpisodesResponse() {
        this.mEpglists = new ArrayList<>();
    }

    public ArrayList<XmlEpgDataModel> getEpginfoList() {
        return mEpglists;
    }
}
