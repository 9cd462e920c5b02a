/*
 * Simple XML mapping of a file element that holds a name and its md5sum text; both elements are
 * optional and read as null when absent.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="file", strict = false)
public class XmlAllFileMd5Model {
    @Element(name = "name", required = false)
    private String name;
    @Element(name = "md5sum", required = false)
    private String md5sum;

    public String GetName(){
        return this.name;
    }

    public String GetMd5sum(){
        return this.md5sum;
    }

    /**
     * These setters let an instance be filled in code as well as by the XML reader.
     */
    public void SetName(String str){
        this.name = str;
    }

    public void SetMd5sum(String str){
        this.md5sum = str;
    }
}
