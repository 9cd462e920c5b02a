/*
 * Gson model for a voice-query reply, with a helper that turns the reply into a channel number.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import net.evvotec.app.tvapp.tvleanback.utils.Utils;

public class DialogFlowResponse
{
    @Expose
    @SerializedName("result")
    private String result;
    @Expose
    @SerializedName("output")
    private String output;

    public String getResult() {
        return result;
    }

    public String getOutput() {
        return output;
    }

    /**
     * Returns 0 unless result equals "ok" ignoring case; then it returns Utils.tryIntParse of
     * output. A null result throws inside the try and also yields 0.
     */
    public int getChannelNumber() {
        int nRetval = 0;
        try {
            if (result.toLowerCase().compareTo("ok") == 0)
            {
                nRetval = Utils.getInstance().tryIntParse(output);
            } else {
                nRetval = 0;
            }
        } catch (Exception e) {
            nRetval = 0;
        }
        return  nRetval;
    }
}
