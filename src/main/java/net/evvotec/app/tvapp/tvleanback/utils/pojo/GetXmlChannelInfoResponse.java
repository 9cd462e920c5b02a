/*
 * Simple XML model of a <channels> document whose <channel> children are read into a list. strict
 * = false makes the parser ignore elements it does not map.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "channels", strict = false)
public class GetXmlChannelInfoResponse {
    public ArrayList<XmlChannelModel> getChannelList() {
        return mChannellists;
    }

    /**
     * inline means <channel> elements sit directly under the root; required = false lets a
     * document with none parse, leaving the empty list.
     */
    @ElementList(inline = true, name = "channel", required = false)
    private ArrayList<XmlChannelModel> mChannellists = new ArrayList<>();
}
