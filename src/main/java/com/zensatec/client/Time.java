package com.zensatec.client;

import java.io.Serializable;

/**
 * A preorder time: hour and minute as shown, and the value the server takes for it.
 */
public class Time implements Serializable {
    /**
     * Hour and minute default to 0 until set.
     */
    private int hour;
    private int minute;
    /**
     * Null until set; the server takes this text, not hour and minute.
     */
    private String value;

    public Time() {
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
