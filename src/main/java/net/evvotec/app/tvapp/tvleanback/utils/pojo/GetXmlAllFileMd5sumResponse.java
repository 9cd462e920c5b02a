package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false lets unknown XML elements pass; a reply with no file elements gives an empty
 * list.
 */
@Root(name = "files", strict = false)
public class GetXmlAllFileMd5sumResponse {
    public ArrayList<XmlAllFileMd5Model> getFileLists() {
        return mFilelists;
    }

    /**
     * inline means each file element sits straight under the root with no wrapping list element.
     */
    @ElementList(inline = true, name = "file", required = false)
    private ArrayList<XmlAllFileMd5Model> mFilelists = new ArrayList<>();
}
