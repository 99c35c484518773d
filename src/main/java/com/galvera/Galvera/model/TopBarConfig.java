/*
 * Top bar settings read from a JSON object through JsonModel; TopBarView.render reads title,
 * closeLabel and the showBackButton, showTitle and showCloseButton flags.
 */
package com.galvera.Galvera.model;

import com.galvera.Galvera.data.JsonModel;

import org.json.JSONObject;

/**
 * What the top bar of an SDK screen shows.
 */
public class TopBarConfig extends JsonModel {
    public enum TitleMode {
        LABEL
    }

    public TitleMode titleMode;
    public String title;
    public String closeAction;
    public String closeLabel;
    public boolean showCloseButton;
    public boolean showTitle;
    public boolean showBackButton;
    public boolean customBackButton;

    public TopBarConfig(JSONObject json) {
        super(json);
    }
}
