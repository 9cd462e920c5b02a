/*
 * Mutable holder describing one screen section: its card types, program type id, screen name,
 * display order and a free-form content map. Getters and setters return and store the same
 * references they are given.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import java.util.List;
import java.util.Map;

public class ADMultiTypeContainer {

    private List<String> card_types;

    private int program_type_id;

    private String screen_name;

    private int screen_order;

    /**
     * Values are untyped, so callers must cast each entry to the type they expect.
     */
    private Map<String, Object> content;

    /**
     * Leaves every field at its default: null for the list, name and map, 0 for the two ints.
     */
    public  ADMultiTypeContainer (){

    }

    /**
     * Does not set content, which stays null until setContent is called.
     */
    public  ADMultiTypeContainer(List<String> card_types, int program_type_id, String screen_name, int screen_order){
        this.card_types = card_types;
        this.program_type_id = program_type_id;
        this.screen_name = screen_name;
        this.screen_order = screen_order;
    }

    public List<String> getCard_types() {
        return card_types;
    }

    public void setCard_types(List<String> card_types) {
        this.card_types = card_types;
    }

    public int getProgram_type_id() {
        return program_type_id;
    }

    public void setProgram_type_id(int program_type_id) {
        this.program_type_id = program_type_id;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public int getScreen_order() {
        return screen_order;
    }

    public void setScreen_order(int screen_order) {
        this.screen_order = screen_order;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
    }
}
