package com.galvera.Galvera.communication;

/**
 * Page scripts that improve form inputs inside the SDK's web views.
 */
public final class GalveraWebViewInputExtensions {
    /**
     * Old web views have no date picker: date inputs fall back to text fields with a format hint.
     */
    public static final String DATE_PICKER_JS_SNIPPET = "(function(){var l=document.querySelectorAll('input[type=date]');"
            + "for(var i=0;i<l.length;i++){l[i].type='text';l[i].placeholder='YYYY-MM-DD';}})();";

    /**
     * Adds a bar with a done button above a focused text input; the button blurs the input, which
     * closes the keyboard.
     */
    public static String textInputJsSnippet(String doneLabel) {
        // The window flag makes a second run in the same page do nothing, so only one bar is
        // added. JSONObject.quote makes the label a valid script string literal. preventDefault on
        // mousedown keeps the input focused until blur runs.
        return "(function(){if(window.galveraInputs)return;window.galveraInputs=true;"
                + "var b=document.createElement('div');b.style.cssText='position:fixed;left:0;right:0;bottom:0;display:none;text-align:right;background:#eee;padding:6px;z-index:99999';"
                + "var d=document.createElement('button');d.textContent=" + org.json.JSONObject.quote(doneLabel) + ";b.appendChild(d);document.body.appendChild(b);"
                + "d.addEventListener('mousedown',function(e){e.preventDefault();if(document.activeElement)document.activeElement.blur();});"
                + "document.addEventListener('focusin',function(e){if(/^(INPUT|TEXTAREA)$/.test(e.target.tagName))b.style.display='block';});"
                + "document.addEventListener('focusout',function(){b.style.display='none';});})();";
    }
}
