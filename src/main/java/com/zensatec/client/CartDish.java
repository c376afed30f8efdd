/*
 * Holds one cart line: a dish with a chosen variant index, extras, a comment, a count and a line
 * total. The line total is set from outside through setSum and not computed here; CartData adds
 * these totals and reads count and the dish id for its discounts.
 */
package com.zensatec.client;

import java.io.Serializable;
import java.util.ArrayList;

public class CartDish implements Serializable {
  private Dish dish;
  private ArrayList<Extra> extras;
  private String comment;
  /**
   * Stays 0 when the dish has no variants or none is preselected.
   */
  private int variantNum = 0;
  private int count = 1;
  /**
   * 0 until setSum is called.
   */
  private int sum = 0;
  
  
  public CartDish(Dish dish) {
    this.dish = dish;
    
    update();
  }
  
  public ArrayList<Extra> getExtras() {
    return extras;
  }
  
  public int getVariantNum() {
    return variantNum;
  }
  
  // selects the last preselected variant
  public void update() {
    if (dish != null && dish.getVariants() != null) {
      
      for(int i=0; i <dish.getVariants().size(); i++) {
        if (dish.getVariants().get(i).isPreselect()) {
          variantNum = i;
        }
      }
    }
  }
  
  public Dish getDish() {
    return dish;
  }
  
  public String getComment() {
    return comment;
  }
  
  
  public int getCount() {
    return count;
  }
  public void setComment(String comment) {
    this.comment = comment;
  }
  public void setCount(int count) {
    this.count = count;
  }
  
  public void setExtras(ArrayList<Extra> extras) {
    this.extras = extras;
  }
  
  public void setVariantNum(int variantNum) {
    this.variantNum = variantNum;
  }
  
  public void setSum(int sum) {
    this.sum = sum;
  }
  
  public int getSum() {
    return sum;
  }
    
}
