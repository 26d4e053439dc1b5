/*
 * Immutable record of one actuator: byte id, description, duration, method and condition strings.
 * toString returns only the description, so lists that call toString show that text.
 */
package com.dorlavik.daelim;

public class Actuator {

    public Actuator(byte id, String desc, int duration, String method, String condition) {
        this.id        = id;
        this.desc      = desc;
        this.duration  = duration;
        this.method    = method;
        this.condition = condition;
    }

    final byte   id;
    final String desc;
    final int    duration;
    final String method;
    final String condition;


    /**
     * MANAGEMENT METHODS
     */

    @Override
    public String toString() {
        return desc;
    }

}
