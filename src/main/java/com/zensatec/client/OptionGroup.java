package com.zensatec.client;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The extras of one variant that share an option id; the first extra carries the group's name
 * and its min/max rules.
 */
public class OptionGroup implements Serializable {
    /**
     * Null until setExtras is called; Variant ranks a group by its first extra and puts a null or
     * empty list last.
     */
    private ArrayList<Extra> extras;

    public OptionGroup() {
    }

    public ArrayList<Extra> getExtras() {
        return extras;
    }

    public void setExtras(ArrayList<Extra> extras) {
        this.extras = extras;
    }
}
