/*
 * Keeps the state of a food order: contact details, delivery address, preorder slot, payment
 * choice, dish lines, shipping rules and two discounts (a business discount and a discount code).
 * Mutators that affect money call calcSum, which recomputes the dish subtotal and shipping,
 * applies the business discount and then the code discount, pads the total to the minimum when
 * asked, and ends with checkCart. checkCart writes a German message naming the first blocker in
 * its priority order into cartStatus, or null when the order can go out. Setters that skip both
 * calls (preorder slot, address, user data, business flag) only show up in the status after a
 * later calcSum or checkCart.
 */
package com.zensatec.client;

import java.io.Serializable;
import java.util.ArrayList;

public class CartData implements Serializable {
  
  private boolean businessEnabled;
  
  private String street;
  private String city;
  private String zip;
  private String number;

  /**
   * Free-form preorder text, kept apart from the numeric day and time; empty() resets it to null.
   */
  private String preorderValue;
  
  /**
   * Final total after shipping, both discounts and minimum padding, rewritten by every calcSum
   * run.
   */
  private int sum = 0;
  /**
   * Dish subtotal minus both discounts, without shipping; checkCart compares it with minimumPrice.
   */
  private int sumWithoutDelivery = 0;
  /**
   * Null until add or getDishes creates it; the readers here treat null like an empty cart.
   */
  private ArrayList<CartDish> dishes;
  
  private String firstName = "";
  private String lastName = "";
  private String address = "";
  private String comment = "";
  private String email = "";
  private String phone = "";
  /**
   * May contain '+' separators, which printAddessCombined turns into spaces.
   */
  private String addressCombined;
  
  
  private String udid;
  
  /**
   * Current shipping fee; calcSum sets it to 0 when delivery becomes free and restores it from
   * originalShipping otherwise.
   */
  private int shipping = 0;
  /**
   * Threshold for the dish subtotal: once the subtotal after the business discount exceeds it,
   * shipping is dropped.
   */
  private int freePurchase = 0;
  private int minimumPrice = 0;
  /**
   * -1 for day or time means no preorder slot; while the shop is not open, checkCart asks for one.
   */
  private int preorderDay = -1;
  private int preorderTime = -1;
  
  /**
   * 1 means the rate is a percentage; any other value makes it an absolute amount scaled by 100.
   */
  private int discountType = 0;
  private int discountMin = 0;
  private float discountRate = 0;
  private String discountCode = "";
  private boolean discountValid = false;
  
  private boolean discountPickup = false;
  private boolean discountDelivery = false;
  private boolean discountFreeDelivery = false;
  private boolean discountLoggedIn = false;
  private boolean discountUseDishes = false;
  private ArrayList<String> discountDishes = new ArrayList<String>();
  private boolean discountNew = false;
  
  /**
   * Plain dish subtotal before shipping and discounts.
   */
  private int partialSum = 0;
  /**
   * -1 means no payment option chosen yet; checkCart blocks on it.
   */
  private int payment = -1;
  private boolean delivery = true;
  /**
   * Amount added by calcSum to lift a delivery total up to minimumPrice when fillMinimum is set.
   */
  private int difference = 0;
  
  private boolean addressSet = false;
  private boolean readAgb;
  
  private String cartStatus = null;
  
  private int discountBusinessType = 0;
  private int discountBusinessMin = 0;
  private float discountBusinessRate = 0;
  
  private boolean discountBusinessValid = false;
  private boolean discountBusinessDelivery = true;
  private boolean discountBusinessPickup = true;
  private boolean discountBusinessFreeDelivery = false;
  private boolean discountBusinessUseDishes = false;
  private ArrayList<String> discountBusinessDishes = new ArrayList<String>();
  private boolean discountBusinessNew = false;
  
  /**
   * Code discount amount computed by the last calcSum run.
   */
  private int currentDiscount;
  private int currentBusinessDiscount = 0;
  /**
   * When set, a delivery order below the minimum is padded up to it instead of being blocked by
   * checkCart.
   */
  private boolean fillMinimum = false;
  private boolean openNow = false;
  private boolean preorderSelected = false;
  
  /**
   * Fee as last passed to setShipping, used to restore shipping after calcSum has zeroed it.
   */
  private int originalShipping = 0;
  
  private boolean isPreorderNotAllowed = false;
  
  public void setPreorderSelected(boolean preorderSelected) {
    this.preorderSelected = preorderSelected;
  }
  
  public boolean isPreorderSelected() {
    return preorderSelected;
  }

  public void setOpenNow(boolean openNow) {
    this.openNow = openNow;
  }
  
  public boolean isOpenNow() {
    return openNow;
  }
  
  /**
   * Refreshes cartStatus at once, since the terms check is one of its blockers.
   */
  public void setReadAgb(boolean readAgb) {
    this.readAgb = readAgb;
    checkCart();
  }  
  
  public boolean isReadAgb() {
    return readAgb;
  }
  
  public void setBusinessEnabled(boolean businessEnabled) {
    this.businessEnabled = businessEnabled;
  }
  
  public boolean isBusinessEnabled() {
    return businessEnabled;
  }
  
  public void setDiscountBusinessType(int discountBusinessType) {
    this.discountBusinessType = discountBusinessType;
  }
  
  public void setDiscountBusinessRate(float discountBusinessRate) {
    this.discountBusinessRate = discountBusinessRate;
  }
  
  public void setDiscountBusinessMin(int discountBusinessMin) {
    this.discountBusinessMin = discountBusinessMin;
  }
  
  public void setStreet(String street) {
    this.street = street;
  }
  
  public void setCity(String city) {
    this.city = city;
  }
  
  public void setZip(String zip) {
    this.zip = zip;
  }
  
  public void setNumber(String number) {
    this.number = number;
  }
  
  public String getStreet()  {
     return street;
  }
  
  public String getCity()  {
    return city;
  }
  
  public String getZip()  {
    return zip;
  }
  
  public String getNumber()  {
    return number;
  }
  
  public void setPreorderValue(String preorderValue) {
    this.preorderValue = preorderValue;
  }
  
  public String getPreorderValue() {
    return preorderValue;
  }
  
  public boolean isAddressSet() {
    return addressSet;
  }
  
  public void setAddressSet(boolean addressSet) {
    this.addressSet = addressSet;
  }
  
  /**
   * Non-static inner class, so each instance holds a reference to its CartData and serializing it
   * writes the whole cart too.
   */
  public class UserData implements Serializable {
    public String firstName = "";
    public String lastName = "";
    public String email = "";
    public String phone = "";
    public String addressCombined = "";
    public String comment = "";
    public String number = "";
    public int userId = -1;
  }
  
  public UserData getUserData() {
    // Copies six fields; number and userId keep their defaults because the cart never fills them.
    UserData userData = new UserData();
    
    userData.firstName = firstName;
    userData.lastName = lastName;
    userData.email = email;
    userData.phone = phone;
    userData.addressCombined = addressCombined;
    userData.comment = comment;
    
    return userData;
  }
  
  public void setUdid(String udid) {
    this.udid = udid;
  }
  
  public String getUdid() {
    return udid;
  }
  
  /**
   * Leaves comment untouched and does not call checkCart, so the status stays stale until the next
   * check.
   */
  public void setUserData(String firstName, String lastName, String email, String phone, String addressCombined) {
    this.firstName = firstName;
    this.lastName = lastName;
    this.email = email;
    this.phone = phone;
    this.addressCombined = addressCombined;
    
  }
  
  public void retrieveUserData(UserData userData) {
    // A null argument is ignored and the current contact data stays; like setUserData, this does
    // not refresh the status.
    if (userData != null) {
      firstName = userData.firstName;
      lastName = userData.lastName;
      email = userData.email;
      phone = userData.phone;
      addressCombined = userData.addressCombined;
      comment = userData.comment;
    }
  }
  
  public void setPreorderNotAllowed(boolean isPreorderNotAllowed) {
    this.isPreorderNotAllowed = isPreorderNotAllowed;
  }
  
  // Later checks take priority over earlier ones; null means the cart is ready.
  public void checkCart() {
    cartStatus = null;
    // Each later block overwrites the message, so the last failing test wins: with no phone and no
    // last name the result is "Bitte Namen angeben", and a disabled business shows "Zurzeit
    // geschlossen" over everything.
    if (!openNow && (preorderDay == -1 || preorderTime == -1)) {
      cartStatus = "Bitte Vorbestellzeit wählen";
    }
    if (isPreorderNotAllowed == true) {
        cartStatus = "Zurzeit geschlossen";
    }
    if (!readAgb) {
      cartStatus = "Bitte AGB zustimmen";
    }
    if (payment == -1) {
      cartStatus = "Bitte Zahlungsoption wählen";
    }
    if (delivery && !addressSet) {
      cartStatus = "Bitte Adresse prüfen";
    }
    if (phone == null || phone.equals("")) {
      cartStatus = "Bitte Telefonnr. angeben";
    } 
    if (email == null || email.equals("") || !Helper.isEmailValid(email)) {
      cartStatus = "Bitte eMail überprüfen";
    } 
    if (firstName == null || firstName.equals("")) {
      cartStatus = "Bitte Namen angeben";
    } 
    if (lastName == null || lastName.equals("")) {
      cartStatus = "Bitte Namen angeben";
    }
    if (dishes == null || dishes.size() == 0) {
      cartStatus = "Bitte Gericht wählen";
    }
    // Only delivery orders are held to the minimum, measured after discounts and without shipping;
    // with fillMinimum calcSum pads the total instead.
    if (delivery && !fillMinimum && sumWithoutDelivery < minimumPrice) {
      cartStatus = "Mindestbestellwert nicht erreicht";
    }
    
    if (!businessEnabled) {
      cartStatus = "Zurzeit geschlossen";
    }
  }
  
  public String getCartStatus() {
    return cartStatus;
  }
  
  public boolean isDelivery() {
    return delivery;
  }
  
  public void setDelivery(boolean delivery) {
    // calcSum adds or drops shipping and rechecks the mode flags of new-style discounts.
    this.delivery = delivery;
    calcSum(); 
  }  
  
  
  public void setPayment(int payment) {
    this.payment = payment;
    checkCart();
  }
  
  public void setFillMinimum(boolean fillMinimum) {
    this.fillMinimum = fillMinimum;
    calcSum();
  }
  
  public boolean isFillMinimum() {
    return fillMinimum;
  }
  
  public int getPayment() {
    return payment;
  }
  
  public void setDiscountValid(boolean discountValid) {
    this.discountValid = discountValid;
  }
  
  public boolean isDiscountValid() {
    return discountValid;
  }
  
  public void setDiscountMin(int discountMin) {
    this.discountMin = discountMin;
  }
  
  public void setDiscountCode(String discountCode) {
    this.discountCode = discountCode;
  }
  
  public void setDiscountRate(float discountRate) {
    this.discountRate = discountRate;
  }
  
  public void setDiscountType(int discountType) {
    this.discountType = discountType;
  }
  
  public float getDiscountRate() {
    return discountRate;
  }
  
  public int getDiscountMin() {
    return discountMin;
  }
  
  public int getDiscountType() {
    return discountType;
  }
  
  public String getDiscountCode() {
    return discountCode;
  }
  
  public int getPartialSum() {
    return partialSum;
  }
  
  public void addDiscount(int discountType, int discountMin, float discountRate, String discountCode) {    
    // Old-style code discount: discountNew false makes calcSum ignore the pickup, delivery and
    // dish restrictions and never grant free delivery.
    this.discountType = discountType;
    this.discountMin = discountMin;
    this.discountRate = discountRate;
    this.discountCode = discountCode;
    this.discountValid = true;
    this.discountNew = false;
    
    calcSum();
  }
  
  public void addDiscountNew(int discountType, int discountMin, float discountRate, String discountCode,
                             boolean discountPickup, boolean discountDelivery, boolean discountFreeDelivery,
                             boolean discountLoggedIn, boolean discountUseDishes, ArrayList<String> discountDishes) {    
    this.discountType = discountType;
    this.discountMin = discountMin;
    this.discountRate = discountRate;
    this.discountCode = discountCode;

    this.discountPickup = discountPickup;
    this.discountDelivery = discountDelivery;
    this.discountFreeDelivery = discountFreeDelivery;
    this.discountLoggedIn = discountLoggedIn;
    this.discountUseDishes = discountUseDishes;
    // Keeps the passed list itself rather than a copy, so later changes by the caller affect the
    // discount.
    this.discountDishes = discountDishes;

    this.discountValid = true;
    this.discountNew = true;
    
    calcSum();
  }
  
  public void clearDiscount() {
    // Only the amount fields and flags are reset; the pickup, delivery and dish restrictions stay
    // but are read only while discountNew is true.
    this.discountType = 0;
    this.discountMin = 0;
    this.discountRate = 0;
    this.discountCode = "";
    this.discountValid = false;
    this.discountNew = false;
    
    calcSum();
  }   
   
  public void addDiscountBusiness(int discountBusinessType, int discountBusinessMin, float discountBusinessRate) {    
    // Old-style business discount: applies on every mode, to the whole sum, and never makes
    // delivery free.
    this.discountBusinessType = discountBusinessType;
    this.discountBusinessMin = discountBusinessMin;
    this.discountBusinessRate = discountBusinessRate;
    this.discountBusinessValid = true;
    this.discountBusinessNew = false;
    
    calcSum();
  }
  
   public void addDiscountBusinessNew(int discountBusinessType, int discountBusinessMin, float discountBusinessRate,
                                      boolean discountBusinessDelivery, boolean discountBusinessPickup, boolean discountBusinessFreeDelivery,
                                      boolean discountBusinessUseDishes, ArrayList<String> discountBusinessDishes) {    
    this.discountBusinessType = discountBusinessType;
    this.discountBusinessMin = discountBusinessMin;
    this.discountBusinessRate = discountBusinessRate;

    this.discountBusinessDelivery = discountBusinessDelivery;
    this.discountBusinessPickup = discountBusinessPickup;
    this.discountBusinessFreeDelivery = discountBusinessFreeDelivery;
    this.discountBusinessUseDishes = discountBusinessUseDishes;
    this.discountBusinessDishes = discountBusinessDishes;

    this.discountBusinessValid = true;
    this.discountBusinessNew = true;
    
    calcSum();
  }
  
  public void clearDiscountBusiness() {
    // Unlike clearDiscount, this also resets the mode flags and dish list.
    this.discountBusinessType = 0;
    this.discountBusinessMin = 0;
    this.discountBusinessRate = 0;
    
    this.discountBusinessDelivery = false;
    this.discountBusinessPickup = false;
    this.discountBusinessFreeDelivery = false;
    this.discountBusinessUseDishes = false;
    this.discountBusinessDishes = new ArrayList<String>();
    
    this.discountBusinessValid = false;
    this.discountBusinessNew = false;
    
    calcSum();
  }    
  
  public int getCurrentDiscount() {
    return currentDiscount;
  }
  
  
  public void setPreorderDay(int preorderDay) {
    this.preorderDay = preorderDay;
  }
  
  public void setPreorderTime(int preorderTime) {
    this.preorderTime = preorderTime;
  }
  
  
  public int getPreorderDay() {
    return preorderDay;
  }
  
  public int getPreorderTime() {
    return preorderTime;
  }
  
  public void setFreePurchase(int freePurchase) {
    this.freePurchase = freePurchase;
    
    calcSum();
  }
  
  public void setMinimumPrice(int minimumPrice) {
    this.minimumPrice = minimumPrice;
    
    calcSum();
  }
  
  public void setShipping(int shipping) {
    // Both fields are set, so originalShipping can later restore a fee that calcSum zeroed.
    this.shipping = shipping;
    this.originalShipping = shipping;
    
    calcSum();
  }
  
  public int getFreePurchase() {
    return freePurchase;
  }
  
  public int getMinimumPrice() {
    return minimumPrice;
  }
  
  public int getShipping() {
    return shipping;
  }

  public int getOriginalShipping() {
    return originalShipping;
  }
  
  
  
  public void setAddressCombined(String addressCombined) {
    this.addressCombined = addressCombined;
  }
  
  public String printAddessCombined() {
    if (addressCombined != null) {
      return addressCombined.replace("+", " ");
    }
    return null;
  }
  
  public String getAddressCombined() {
    return addressCombined;
  }
  
  public String getEmail() {
    return email;
  }
  
  public String getPhone() {
    return phone;
  }
  
  public void setEmail(String email) {
    this.email = email;
    checkCart();
  }
  
  public void setPhone(String phone) {
    this.phone = phone;
    checkCart();
  }
  
  public String getComment() {
    return comment;
  }
  
  public String getAddress() {
    return address;
  }
  
  public String getFirstName() {
    return firstName;
  }
  
  public String getLastName() {
    return lastName;
  }
  
  public void setComment(String comment) {
    this.comment = comment;
  }
  
  public void setAddress(String address) {
    this.address = address;
  }
  
  public void setFirstName(String firstName) {
    this.firstName = firstName;
    checkCart();
  }
  
  public void setLastName(String lastName) {
    this.lastName = lastName;
    checkCart();
  }
  
  public int getSum() {
    return sum;
  }
  
  
  /**
   * Returns true for an empty cart; otherwise each cart dish id must occur in some category. At
   * the first missing id the whole cart is emptied, totals recomputed, and false returned; with
   * categories empty any filled cart is cleared.
   */
  public boolean checkDishes(ArrayList<Category> categories) {
    boolean dishFound = false;
    if (dishes == null || dishes.size() == 0) return true;
    
    for (CartDish cartDish : dishes) {
      dishFound = false;
      for (Category category : categories) {
        for(Dish dish : category.getDishes()) {
          if (dish.getId() == cartDish.getDish().getId()) {
            dishFound = true;
            break;
          }
        }
        if (dishFound) {
          break;
        }
      }
      if (!dishFound) break;
    }
    
    if (!dishFound) {
      dishes = new ArrayList<CartDish>();
    
      calcSum();
    }
    return dishFound;
  }
  
  public void clearDiscountBusinessNew() {
    // Tests the code discount's new flag, then swaps the business discount for a valid zero-rate
    // one allowed on neither delivery nor pickup, so calcSum gives currentBusinessDiscount 0.
    if (discountNew) {
      addDiscountBusinessNew(0, 0, 0, false, false, false, false, new ArrayList<String>());
    }
  }
  
  public boolean getDiscountNew() {
    return discountNew;
  }
  
  public void add(CartDish cartDish) {
    if (dishes == null) {
      dishes = new ArrayList<CartDish>();
    }
    dishes.add(cartDish);
    calcSum();
  }  
  
  public void remove(int i) {
    // Indexes at or past the end are ignored, but totals are recomputed anyway.
    if (dishes != null && dishes.size() > i) {
      dishes.remove(i);
    }
    calcSum();
  }
  
  public void empty() {
    // Clears dishes, preorder slot and code discount; the business discount and contact data stay.
    dishes = new ArrayList<CartDish>();
    preorderDay = -1;
    preorderTime = -1;
    preorderValue = null;
    preorderSelected = false;
    discountCode = "";
    this.clearDiscount();
    calcSum();
  }
  
  public boolean isDiscountBusinessValid() {
    return discountBusinessValid;
  }
  
  public int getCurrentBusinessDiscount() {
    return currentBusinessDiscount;
  }
  
  private void calcSum() {
    // With no dish list the method stops here: sum is 0, while partialSum, shipping and cartStatus
    // keep their previous values.
    sum = 0;
    if (dishes == null) return;
    for(CartDish cartDish : dishes) {
      sum += cartDish.getSum();
    }
    
    partialSum = sum;
    sumWithoutDelivery = sum;
    
    // An earlier run may have zeroed shipping, so at or below the threshold the stored fee comes
    // back.
    if (sum <= freePurchase) {
      shipping = originalShipping;
    }
    
    if (delivery) {
      sum += shipping;
    }
    
    int discount = 0;
    // Shadows the field of the same name and collects whether a discount granted free delivery in
    // this run.
    boolean discountFreeDelivery = false;
    
    // business discount is applied first, then the discount code
    if (discountBusinessNew) {
      // A new-style business discount counts only when its delivery or pickup flag matches the
      // current mode.
      if (((delivery) && (discountBusinessDelivery)) || ((!delivery) && (discountBusinessPickup))) {
        if ((discountBusinessUseDishes)) {      
          // The minimum is checked against the sum including shipping.
          if ((discountBusinessValid) && (sum >= discountBusinessMin)) {
            discountFreeDelivery = this.discountBusinessFreeDelivery;
            int sumDish = 0;
            if (discountBusinessType == 1) {
              for(CartDish cartDish : dishes) {
                for (String sDishId : discountBusinessDishes) {
                  // Integer.parseInt throws NumberFormatException on a non-numeric id, and an id
                  // listed twice counts its line twice.
                  if (cartDish.getDish().getId() ==  Integer.parseInt(sDishId)) {
                    sumDish += cartDish.getSum();
                    discount += cartDish.getSum();
                  }
                }
              }
              
              discount = (int)((discount > sumDish ? sumDish : discount) * (discountBusinessRate / 100.0f));
            } else {
              int discountAbsolute = 0;
              for(CartDish cartDish : dishes) {
                for (String sDishId : discountBusinessDishes) {
                  if (cartDish.getDish().getId() ==  Integer.parseInt(sDishId)) {
                    sumDish += cartDish.getSum();
                    // The rate is cut to a whole number before scaling, so 2.5 acts as 2: three
                    // units of a listed dish give 3 * 200 = 600, capped at that line's sum.
                    discountAbsolute += (cartDish.getCount() * ((int)discountBusinessRate * 100));
                  }
                }
              }              
              discount = (discountAbsolute > sumDish ? sumDish : discountAbsolute);
            }
            currentBusinessDiscount = discount;          
          } else {
            currentBusinessDiscount = 0; 
            discountFreeDelivery = false;
          }
        } else {
          if ((discountBusinessValid) && (sum >= discountBusinessMin)) {
            discountFreeDelivery = this.discountBusinessFreeDelivery;
            if (discountBusinessType == 1) {
              // Percentage of the sum including shipping: sum 2000 at rate 10 gives 200.
              discount = (int)((float)sum * (discountBusinessRate / 100.0f));
            } else {
              discount = (int)discountBusinessRate * 100;
            }
            
            currentBusinessDiscount = discount;          
          } else {
            currentBusinessDiscount = 0; 
            discountFreeDelivery = false;
          }
        }
      } else {
        currentBusinessDiscount = 0;
        discountFreeDelivery = false;
      }
    } else {
      // Old-style business discount: ignores mode and dish list and never makes delivery free.
      if ((discountBusinessValid) && (sum >= discountBusinessMin)) {
        if (discountBusinessType == 1) {
          discount = (int)((float)sum * (discountBusinessRate / 100.0f));
        } else {
          discount = (int)discountBusinessRate * 100;
        }

        currentBusinessDiscount = discount;        
      } else {
        currentBusinessDiscount = 0; 
      }
    }
    sum -= currentBusinessDiscount;
    sumWithoutDelivery -= currentBusinessDiscount;
    // Setting sum to sumWithoutDelivery removes shipping: subtotal 3000 with fee 250 and threshold
    // 2500 gives sum 3000 and shipping 0.
    if ((sumWithoutDelivery > freePurchase) || discountFreeDelivery) {
      sum = sumWithoutDelivery;
      shipping = 0;
    }


    discount = 0;
    discountFreeDelivery = false;
    // The code discount is measured against the sum left after the business discount and any
    // shipping removal.
    if (discountNew) {
      if (((delivery) && (discountDelivery)) || ((!delivery) && (discountPickup))) {
        if ((discountUseDishes)) {      
          if ((discountValid) && (sum >= discountMin)) {
            // Reads the field, not the local flag of the same name.
            if (this.discountFreeDelivery) {
              discountFreeDelivery = true;
            }
            int sumDish = 0;
            if (discountType == 1) {
              for(CartDish cartDish : dishes) {
                for (String sDishId : discountDishes) {
                  if (cartDish.getDish().getId() ==  Integer.parseInt(sDishId)) {
                    sumDish += cartDish.getSum();
                    discount += cartDish.getSum();
                  }
                }
              }
              
              discount = (int)((discount > sumDish ? sumDish : discount) * (discountRate / 100.0f));
            } else {
              int discountAbsolute = 0;
              for(CartDish cartDish : dishes) {
                for (String sDishId : discountDishes) {
                  if (cartDish.getDish().getId() ==  Integer.parseInt(sDishId)) {
                    sumDish += cartDish.getSum();
                    discountAbsolute += (cartDish.getCount() * ((int)discountRate * 100));
                  }
                }
              }              
              discount = (discountAbsolute > sumDish ? sumDish : discountAbsolute);
            }
            currentDiscount = discount;          
          } else {
            currentDiscount = 0; 
          }
        } else {
          if ((discountValid) && (sum >= discountMin)) {
            if (this.discountFreeDelivery) {
              discountFreeDelivery = true;
            }
            if (discountType == 1) {
              discount = (int)((float)sum * (discountRate / 100.0f));
            } else {
              discount = (int)discountRate * 100;
            }
            
            currentDiscount = discount;          
          } else {
            currentDiscount = 0; 
          }
        }
      } else {
        currentDiscount = 0;
      }
      
    } else {
      // Old-style code discount: ignores mode and dish restrictions and never removes shipping.
      if (discountValid) {
        if (sum >= discountMin) {
          if (discountType == 1) {
            discount = (int)((float)sum * (discountRate / 100.0f));
          } else {
            discount = (int)discountRate * 100;
          }

          currentDiscount = discount;
        } else {
          currentDiscount = 0;
        }
      } else {
        currentDiscount = 0;
      }
    }

    // Free delivery from the code discount drops shipping even below the freePurchase threshold.
    if (discountFreeDelivery) {
      sum = sumWithoutDelivery;
      shipping = 0;
    }
    
    sum -= currentDiscount;
    sumWithoutDelivery -= currentDiscount;
    
    // Padding only applies to delivery; on pickup difference is not reset. Minimum 1500 with sum
    // 1200 gives difference 300 and sum 1500, while sumWithoutDelivery stays unpadded.
    if (delivery) {
      difference = 0;
      if (fillMinimum && sum < minimumPrice) {
        difference = minimumPrice - sum;
        sum = minimumPrice;
      }
    }
    
    // Runs last so the status follows every change to totals.
    checkCart();
  }
  
  public float getDiscountBusinessRate() {
    return discountBusinessRate;
  }
  
  public int getDiscountBusinessType() {
    return discountBusinessType;
  }
  
  public boolean getDiscountBusinessNew() {
    return discountBusinessNew;
  }
  
  public int getDifference() {
    return difference;
  }
  
  public int getDishNum() {
    // Counts units, not lines: two lines with counts 2 and 3 give 5.
    if (dishes == null) return 0;
    int count = 0;
    for(CartDish dish : dishes) {
      count += dish.getCount();
    }
    return count;
  }
  
  public void editDish(CartDish currentCartDish, CartDish newCartDish) {
    if (dishes != null) {
      for (int i=0;i<dishes.size();i++) {
        // CartDish does not override equals, so this matches the same object only; every matching
        // position is replaced.
        if (dishes.get(i).equals(currentCartDish)) {
          dishes.set(i, newCartDish);
        }
      }
    }
    
    calcSum();
  }
  
  public ArrayList<CartDish> getDishes() {
    // Returns the live list; changes made through it bypass calcSum until another mutator runs.
    if (dishes == null) {
      dishes = new ArrayList<CartDish>();
    }
    return dishes;
  }  
}
