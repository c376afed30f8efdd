package com.zensatec.client;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A day that takes preorders: its date, its name as shown, and the times offered on it.
 */
public class Day implements Serializable {
    private String date;
    /**
     * Helper.printDay can turn an English weekday name held here into German.
     */
    private String day;
    /**
     * Null until setTimes is called; getTimes hands out this same list.
     */
    private ArrayList<Time> times;

    public Day() {
    }

    public ArrayList<Time> getTimes() {
        return times;
    }

    public void setTimes(ArrayList<Time> times) {
        this.times = times;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
