/*
 * Stand-in for the JSON parse error of the JSON parser bundled in the Rentavik ad SDK
 * (com.rentavik.jackson.JsonParseException). Its one caller, sdk DbRecord, only catches it.
 * Unchecked, so that catch compiles whatever parser is called in the try.
 */
package com.rentavik.jackson;

public class JsonParseException extends RuntimeException {
    public JsonParseException(String message) {
        super(message);
    }
}
