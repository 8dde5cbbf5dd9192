/*
 * Checked exception whose getMessage always returns the same fixed text, whatever the cause.
 */
package com.calvifen.community.model.exception;

public class ModelJsonParserException extends Exception {

    @Override
    public String getMessage() {
        return "Error while parsing model. Please, seen application log for more details.";
    }
}
