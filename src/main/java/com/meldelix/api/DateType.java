package com.meldelix.api;

/**
 * The date of an experiment that Experiment.getDate asks for. toString() returns the wire value
 * sent as "type", e.g. START gives "start".
 */
public enum DateType {
    START("start"),
    END("end");

    private String mName;

    private DateType(String name) {
        this.mName = name;
    }

    @Override
    public final String toString() {
        return this.mName;
    }
}
