package com.galvera.Galvera.data;

/**
 * What ShareHelper.createEmailIntent puts into the mail; a null field is left out.
 */
public final class ShareData {
    /**
     * If both fields are null, the mail has neither subject nor text.
     */
    public String subject;
    public String text;
}
