/*
 * Parses an action sheet description from JSON into a title, a list of button labels and optional
 * cancel and destructive button indexes. The constructor has JsonModel keep the object and then
 * calls parseJson. parseJson lets the base class read the shared kind field first, then sets each
 * field only when its key reads successfully, so a missing or mistyped key leaves that field at
 * its default (null, null, -1, -1).
 */
package com.galvera.Galvera.data;

import java.util.ArrayList;

import com.galvera.Galvera.device.GalveraLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionSheetData extends JsonModel {
    public String title = null;
    public ArrayList<String> buttons = null;
    /**
     * -1 means no such button; a negative index in the JSON is ignored and leaves -1 in place.
     */
    public int cancelButtonIndex = -1;
    public int destructiveButtonIndex = -1;

    public ActionSheetData(JSONObject json) {
        super(json);
        parseJson(json);
    }

    @Override
    protected final void parseJson(JSONObject json) {
        super.parseJson(json);
        if (json == null)
            return;

        JSONArray list = null;
        String item = null;

        try {
            list = json.getJSONArray("buttons");
        } catch (Exception e) {
            GalveraLogger.info("Could not get buttons -data");
        }
        // The list is created only when a "buttons" array is present, so null means the key was
        // absent, while an empty list means the array was empty or none of its elements could be
        // read as strings.
        if (list != null) {
            if (buttons == null) {
                buttons = new ArrayList<String>();
            }
            for (int i = 0; i < list.length(); i++) {
                // An element that fails to read is skipped.
                try {
                    item = list.getString(i);
                } catch (Exception e) {
                    item = null;
                }
                if (item != null)
                    buttons.add(item);
            }
            item = null;
        }
        list = null;

        try {
            item = json.getString("title");
        } catch (Exception e) {
        }
        if (item != null) {
            title = item;
        }

        // Reset to -1 before each read so a failed getInt falls below the >= 0 check and leaves
        // the field's default.
        int index = -1;

        try {
            index = json.getInt("cancel_button_index");
        } catch (Exception e) {
        }

        if (index >= 0) {
            cancelButtonIndex = index;
        }

        index = -1;
        try {
            index = json.getInt("destructive_button_index");
        } catch (Exception e) {
        }

        if (index >= 0) {
            destructiveButtonIndex = index;
        }
    }

}
