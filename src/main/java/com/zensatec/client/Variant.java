package com.zensatec.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One size of a dish with its own price and the ids of the extras it offers. The option groups
 * are built from those extras by Dish.receiveExtras.
 */
public class Variant implements Serializable {
    /**
     * Whole cents, like every price in Helper, e.g. 450 for 4,50€.
     */
    private int price;
    private String name;
    private boolean preselect;
    /**
     * Ids of the extras this size offers; optionGroups stays null until it is set.
     */
    private ArrayList<Integer> extras;
    private ArrayList<OptionGroup> optionGroups;

    public Variant(int price, String name, boolean preselect, ArrayList<Integer> extras) {
        this.price = price;
        this.name = name;
        this.preselect = preselect;
        this.extras = extras;
    }

    public int getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public boolean isPreselect() {
        return preselect;
    }

    public ArrayList<Integer> getExtras() {
        return extras;
    }

    public ArrayList<OptionGroup> getOptionGroups() {
        return optionGroups;
    }

    public void setOptionGroups(ArrayList<OptionGroup> optionGroups) {
        this.optionGroups = optionGroups;
    }

    /**
     * Orders the groups by the rank of their first extra, lowest first; equal ranks keep their
     * order.
     */
    public void sortOpotionGroups() {
        if (optionGroups == null) {
            return;
        }
        // Collections.sort is stable, which is why groups of equal rank keep their received order.
        Collections.sort(optionGroups, new Comparator<OptionGroup>() {
            @Override
            public int compare(OptionGroup a, OptionGroup b) {
                // Integer.compare avoids the overflow a subtraction would hit with MAX_VALUE.
                return Integer.compare(rank(a), rank(b));
            }
        });
    }

    private static int rank(OptionGroup group) {
        if (group.getExtras() == null || group.getExtras().isEmpty()) {
            // Groups without extras sort last instead of failing on get(0).
            return Integer.MAX_VALUE;
        }
        return group.getExtras().get(0).getRank();
    }
}
