/*
 * Holds a program type's id, name and hit count, and orders types by hit count in ascending order.
 */
package net.evvotec.app.tvapp.tvleanback.models;

public class EpgProgramType implements Comparable<EpgProgramType>{


    public String program_type_id = "0";
    public int hit = 0;
    public String program_type_name = "";

    @Override
    public String toString() {
        return String.format("program_type_id: %s, program_type_name: %s, hit: %d",
                program_type_id, program_type_name, hit);
    }

    /**
     * Compares without subtraction, so there is no overflow. Example: 3 against 7 gives -1. Equal
     * hits give 0, whatever the ids or names.
     */
    @Override
    public int compareTo(EpgProgramType o) {
        int h = o.hit;
        if(hit < h) return -1;
        else if(hit > h) return 1;
        return 0;
    }
}
