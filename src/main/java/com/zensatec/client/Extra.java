/*
 * Holds one selectable extra as sent by the server: its id, display text, chosen-option label and
 * choice id, the option it belongs to, selection limits, rank and price as text. Dish groups
 * extras into OptionGroups by option_id and finds them by choiceId or option_id, and
 * CartDishAdapter shows the choice label. Every field is set once in the constructor and only read
 * afterwards.
 */
package com.zensatec.client;

import java.io.Serializable;

public class Extra implements Serializable {
    private int id;
    private String text;
    private String choice;
    private int choiceId;
    private int option_id;
    private boolean conditional;
    private String respect;
    private int rank;
    private int min_sel;
    private int max_sel;
    private String price;
    private int set_id;
    private boolean hassize;

    /**
     * Parameter order differs from the fields: id comes first and max_sel precedes min_sel, so
     * callers must pass the limits in that order.
     */
    public Extra(int id, String text, String choice, int choiceId, boolean conditional, String respect, int rank, int max_sel, int min_sel, int set_id, String price, int option_id, boolean hassize){
        this.text = text;
        this.choice = choice;
        this.choiceId = choiceId;
        this.conditional = conditional;
        this.respect = respect;
        this.rank = rank;
        this.max_sel = max_sel;
        this.min_sel = min_sel;
        this.set_id = set_id;
        this.price = price;
        this.option_id = option_id;
        this.id = id;
        this.hassize = hassize;
    }

    public boolean isHassize() {
        return hassize;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getChoice() {
        return choice;
    }

    public int getChoiceId() {
        return choiceId;
    }

    public int getOption_id() {
        return option_id;
    }

    public String getRespect() {
        return respect;
    }

    public int getRank() {
        return rank;
    }

    public int getMin_sel() {
        return min_sel;
    }

    public int getMax_sel() {
        return max_sel;
    }

    public String getPrice() {
        return price;
    }

    public boolean isConditional() {
        return conditional;
    }
}
