/*
 * Simple XML mapping of one episode element in an EPG listing, collected into
 * GetXmlEpisodesResponse. Its fields match XmlCurrentEpisodeModel except that it carries a title
 * instead of a thumbnail path. All elements are optional and read as null when absent.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="episode", strict = false)
public class XmlEpgDataModel {
    @Element(name = "episodeid", required = false)
    private String episodeid;
    @Element(name = "name", required = false)
    private String name;
    @Element(name = "dtmstart", required = false)
    private String dtmstart;
    @Element(name = "dtmstop", required = false)
    private String dtmstop;
    /**
     * The title element is read separately from name, and both are kept exactly as given.
     */
    @Element(name = "title", required = false)
    private String title;
    @Element(name = "streamingtype", required = false)
    private Integer streamingtype;
    @Element(name = "programid", required = false)
    private Integer programid;
    @Element(name = "programname", required = false)
    private String programname;

    public String getEpisodeid(){
        return  episodeid;
    }
    public String getName(){
        return name;
    }
    public String getDtmstart(){
        return dtmstart;
    }
    public String getDtmstop(){
        return dtmstop;
    }
    public String getTitle(){
        return title;
    }
    public Integer getStreamingtype(){
        return streamingtype;
    }
    public Integer getProgramid(){
        return programid;
    }
    public String getProgramname(){
        return programname;
    }
}
