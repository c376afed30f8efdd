/*
 * Drives a dish detail panel: showDish fills it from a CartDish, builds a size group of variant
 * radio buttons and one collapsible group for each option group, and restores earlier choices.
 * Taps go through checkVariant and checkOption. These keep single-choice groups exclusive, enforce
 * maximum selections, and show or hide groups using integer tags set during building. Both end in
 * checkDish. checkDish reads every check view back, writes the variant, extras and total into the
 * current CartDish, and passes the total and whether all minimums are met to the parent card or
 * cart fragment. Group visibility, check states and the two check view lists are shared state that
 * showDish builds and the handlers rely on.
 */
package com.zensatec.client;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import layout.CardFragment;
import layout.CartFragment;

public class DishLayout {
    /**
     * Context used for inflating, creating check buttons, loading images and animations and
     * showing toasts; showDish returns at once when it is null.
     */
    Context mContext;

    private Animation
            extraAnimation,
            extraCloseAnimation;

    /**
     * Root of the detail panel; it is animated in and out and made visible on show and invisible
     * after the closing animation.
     */
    RelativeLayout extraView;

    private ImageView

            extraDishImage,
            closeButton;

    private TextView
            extraDishName,
            extraDishDescription,
            extraDishIngredients;

    private RelativeLayout

            extraToIngredients;

    View
            extraHeaderDivider;

    private LinearLayout
            extraExtraWrapper;

    private RelativeLayout
            extraCountMinusBG,
            extraCountPlusBG;

    private TextView
            extraCount,

            extraCountPlusText,
            extraCountMinusText;

    private EditText
            extraCommentText;

    /**
     * Owning fragments. Either may be null, and bar and close calls are forwarded to each one that
     * is set.
     */
    CardFragment parentCard;
    CartFragment parentCart;
    private AdjustedScrollView dishScroll;

    /**
     * RadioButtons and CheckBoxes of all option items of the shown dish. Each is tagged with its
     * item index, option id, variant index and choice id, and these tags are what checkOption and
     * checkDish match against group tags.
     */
    private ArrayList<View> optionCheckViews;
    /**
     * Radio buttons of the size group in variant order; the list position equals the variant
     * index, which checkVariant relies on when checking exactly one of them.
     */
    private ArrayList<RadioButton> variantCheckViews;
    /**
     * Dish being edited; the comment watcher, the count buttons and checkDish all write into this
     * object directly.
     */
    private CartDish currentDish;

    /**
     * Looks up every panel view in the given root and wires the comment, count, ingredients and
     * close handlers; nothing is shown until showDish is called.
     */
    public DishLayout(Context mContext, final MainActivity mainActivity, final View view, CardFragment parentCard, CartFragment parentCart) {
        this.extraView = view.findViewById(R.id.card_extra_view);
        this.parentCard = parentCard;
        this.parentCart = parentCart;
        this.mContext = mContext;

        this.closeButton = view.findViewById(R.id.card_extra_close_button);
        this.extraDishImage = view.findViewById(R.id.card_extra_dish_image);
        this.extraDishName = view.findViewById(R.id.card_extra_dish_name);
        this.extraDishDescription = view.findViewById(R.id.card_extra_dish_description);

        this.extraDishIngredients = view.findViewById(R.id.card_extra_dish_ingredients);
        this.extraToIngredients = view.findViewById(R.id.card_extra_dish_to_ingredients);
        this.extraHeaderDivider = view.findViewById(R.id.card_extra_divider);

        this.extraExtraWrapper = view.findViewById(R.id.card_extra_extras_wrapper);

        this.extraCountPlusBG = view.findViewById(R.id.card_extra_dish_count_plus_bg);
        this.extraCountPlusText = view.findViewById(R.id.card_extra_dish_count_plus_text);
        this.extraCountMinusBG = view.findViewById(R.id.card_extra_dish_count_minus_bg);
        this.extraCountMinusText = view.findViewById(R.id.card_extra_dish_count_minus_text);
        this.extraCount = view.findViewById(R.id.card_extra_dish_count_num);
        this.extraCommentText = view.findViewById(R.id.card_extra_dish_comment_text);
        this.dishScroll = view.findViewById(R.id.card_extra_scroll);

        // Copies every edit of the comment field into the current dish, including the text
        // showDish sets when it loads a dish.
        this.extraCommentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (currentDish != null) {
                    currentDish.setComment(s.toString());
                }
            }
        });

        // The ingredients row only asks the activity to switch screens; no dish state changes
        // here.
        extraToIngredients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mainActivity.toAdditional();
            }
        });

        // Raises the count by one up to a ceiling of 100, so a tap at 100 leaves it at 100.
        // checkDish then recomputes the total, because the sum is multiplied by the count.
        extraCountPlusBG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentDish != null) {
                    if (currentDish.getCount() < 100) {
                        currentDish.setCount(currentDish.getCount() + 1);
                        checkDish(false);
                    }

                    // Refreshes the number even when the cap blocked the change, so the label
                    // always matches the dish.
                    extraCount.setText(currentDish.getCount() + "");
                }
            }
        });

        // Lowers the count by one with a floor of 1, so a dish can never reach zero here; removing
        // it is handled elsewhere.
        extraCountMinusBG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentDish != null) {
                    if (currentDish.getCount() > 1) {
                        currentDish.setCount(currentDish.getCount() - 1);
                        checkDish(false);
                    }

                    extraCount.setText(currentDish.getCount() + "");
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDish(true);
            }
        });
    }

    /**
     * Applies branding colors; -1 means no color is set and leaves the layout defaults in place.
     */
    public void update(BusinessData businessData) {
        if (businessData.getMainColor() != -1) {
            extraHeaderDivider.setBackgroundColor(businessData.getMainColor());
            // One rounded drawable in the main color is shared by both count buttons, so they
            // always look the same.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(businessData.getMainColor());
            gradientDrawable.setCornerRadius(10);
            gradientDrawable.setStroke(0,businessData.getMainColor());

            extraCountPlusBG.setBackground(gradientDrawable);
            extraCountMinusBG.setBackground(gradientDrawable);
        }

        if (businessData.getTextColor() != -1) {
            extraCountPlusText.setTextColor(businessData.getTextColor());
            extraCountMinusText.setTextColor(businessData.getTextColor());
        }
    }

    /**
     * Rebuilds the whole panel for cartDish, then selects its saved variant and extras so the
     * checks, group visibility and total reflect earlier choices, and finally opens the dish bar
     * through checkDish.
     */
    public void showDish(boolean animate, CartDish cartDish) {
        if (mContext == null) {
            return;
        }

        this.currentDish = cartDish;
        Dish dish = cartDish.getDish();
        // The count label is reset first and overwritten below from the dish's own count.
        extraCount.setText(1 + "");

        // With no image the image view is collapsed, so the text moves up instead of leaving an
        // empty gap.
        if (dish.getImage(mContext) != null) {
            if (extraDishImage != null) {
                extraDishImage.setVisibility(View.VISIBLE);
                extraDishImage.setImageBitmap(dish.getImage(mContext));
            }
        } else {
            if (extraDishImage != null) {
                extraDishImage.setVisibility(View.GONE);
            }
        }

        if (extraDishName != null) {
            extraDishName.setTypeface(null, Typeface.BOLD);
            extraDishName.setText(Html.fromHtml(dish.getName()));
        }

        if (!Helper.isNothing(dish.getDescription())) {
            if (extraDishDescription != null) {
                extraDishDescription.setText(Html.fromHtml(dish.getDescription()));
                extraDishDescription.setVisibility(View.VISIBLE);
            }
        } else {
            if (extraDishDescription != null) {
                extraDishDescription.setVisibility(View.GONE);
            }
        }

        if (!Helper.isNothing(dish.getIngredientsText())) {
            if (extraDishIngredients != null) {
                extraDishIngredients.setText(Html.fromHtml(dish.getIngredientsText()));
                extraDishIngredients.setVisibility(View.VISIBLE);
            }
        } else {
            if (extraDishIngredients != null) {
                extraDishIngredients.setVisibility(View.GONE);
            }
        }

        // An empty or missing comment clears the field so text from the previously shown dish does
        // not remain.
        if (!Helper.isNothing(currentDish.getComment())) {
            if (extraCommentText != null) {
                extraCommentText.setText(currentDish.getComment());
            }
        } else {
            if (extraCommentText != null) {
                extraCommentText.setText("");
            }
        }

        if (extraCount != null) {
            extraCount.setText(currentDish.getCount() + "");
        }

        // Drops the groups of the previous dish and scrolls to the top; every group below is added
        // fresh, so the wrapper's children always belong to the current dish.
        extraExtraWrapper.removeAllViews();
        dishScroll.scrollTo(0, 0);

        if (dish.getVariants() != null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            // Fresh lists for this dish; the handlers built below add their buttons here as they
            // are created.
            variantCheckViews = new ArrayList<>();
            optionCheckViews = new ArrayList<>();

            // Six parallel lists collect each saved extra with the button, group, status label,
            // price label and dish needed to replay its selection through checkOption once all
            // groups exist.
            ArrayList<Extra> preselectExtras = new ArrayList<>();
            ArrayList<View> preselectButtons = new ArrayList<>();
            ArrayList<OptionGroup> preselectGroups = new ArrayList<>();
            ArrayList<TextView> preselectGroupStatus = new ArrayList<>();
            ArrayList<TextView> preselectGroupPrices = new ArrayList<>();
            ArrayList<Dish> preselectDishes = new ArrayList<>();

            TextView groupStatus = null;
            TextView groupPrice = null;

            // A size group is only built when there is more than one variant. With a single
            // variant there are no radio buttons, and checkDish falls back to variant 0.
            if (dish.getVariants().size() > 1) {
                final View optionGroupView = inflater.inflate(R.layout.dish_option_group_layout, null);
                // All three tags are -1. This marks the size group as belonging to no variant and
                // depending on no choice, so checkVariant keeps it visible for every variant.
                optionGroupView.setTag(R.string.variantHolderView, -1);
                optionGroupView.setTag(R.string.groupHolderView, -1);
                optionGroupView.setTag(R.string.optionGroupView, -1);

                TextView optionGroupName = optionGroupView.findViewById(R.id.option_group_name);
                optionGroupName.setTypeface(null, Typeface.BOLD);
                groupStatus = optionGroupView.findViewById(R.id.option_group_status);

                optionGroupName.setText("Größe");
                groupStatus.setText("Bitte Auswählen");

                groupPrice = optionGroupView.findViewById(R.id.option_group_price_sum);
                final LinearLayout optionItemWrapper = optionGroupView.findViewById(R.id.option_group_info);
                View groupBottomMargin = optionGroupView.findViewById(R.id.group_bottom_margin);
                final ImageView optionGroupArrow = optionGroupView.findViewById(R.id.option_group_arrow);

                if (groupBottomMargin != null) {
                    groupBottomMargin.setVisibility(View.VISIBLE);
                }

                final LinearLayout optionGroupItemWrapper = optionGroupView.findViewById(R.id.option_item_wrapper);

                // Tapping the group header collapses or expands its items.
                optionItemWrapper.setOnClickListener(getGroupClickListener(optionGroupItemWrapper, optionGroupArrow));

                for (int i = 0; i < dish.getVariants().size(); i++) {
                    Variant variant = dish.getVariants().get(i);

                    View optionItemView = inflater.inflate(R.layout.dish_option_item_layout, null);
                    final TextView optionName = optionItemView.findViewById(R.id.option_item_name);
                    final TextView optionPrice = optionItemView.findViewById(R.id.option_item_price);

                    optionName.setText(Html.fromHtml(variant.getName()));
                    optionPrice.setText(Html.fromHtml(Helper.printPriceFree(variant.getPrice())));

                    RelativeLayout checkView = optionItemView.findViewById(R.id.option_item_row);
                    final LinearLayout optionItemCheckWrapper = optionItemView.findViewById(R.id.option_item_check_wrapper);
                    // Plain RadioButtons with no RadioGroup, so exclusivity comes only from
                    // checkVariant unchecking the others.
                    final RadioButton checkBox = new RadioButton(mContext);

                    final View.OnClickListener checkListener = getVariantSelectListener(i, groupStatus, groupPrice, variant);

                    checkView.setOnClickListener(checkListener);
                    checkBox.setTag(R.string.variantCheckView, i);
                    // Non-clickable so a tap falls through to the row, whose listener drives the
                    // selection instead of the button toggling on its own.
                    checkBox.setClickable(false);
                    variantCheckViews.add(checkBox);

                    optionItemCheckWrapper.removeAllViews();
                    optionItemCheckWrapper.addView(checkBox);

                    optionGroupItemWrapper.addView(optionItemView, optionGroupItemWrapper.getChildCount(), new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }

                extraExtraWrapper.addView(optionGroupView, extraExtraWrapper.getChildCount(), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Builds option groups for every variant at once; checkVariant later hides the groups
            // of variants that are not selected.
            for (int i = 0; i < dish.getVariants().size(); i++) {
                Variant variant = dish.getVariants().get(i);

                if (variant.getOptionGroups() != null) {


                    for (final OptionGroup optionGroup : variant.getOptionGroups()) {
                        final View optionGroupView = inflater.inflate(R.layout.dish_option_group_layout, null);
                        // Tags the group with its owning variant index, so checkVariant and
                        // checkOption can match it against the selected variant.
                        optionGroupView.setTag(R.string.variantHolderView, i);

                        if (optionGroup.getExtras() != null) {
                            // A group whose first extra has a respect value that maps to a choice
                            // id gets that id. It becomes a dependent group, shown only while that
                            // choice is checked; -1 means it does not depend on any choice.
                            if (Helper.choiceFromRespect(optionGroup.getExtras().get(0).getRespect()) != -1) {
                                optionGroupView.setTag(R.string.groupHolderView, Helper.choiceFromRespect(optionGroup.getExtras().get(0).getRespect()));
                            } else {
                                optionGroupView.setTag(R.string.groupHolderView, -1);
                            }
                        } else {
                            optionGroupView.setTag(R.string.groupHolderView, -1);
                        }

                        // The first extra's option id identifies the group; check views carry the
                        // same id, which is how checkDish counts selections per group.
                        optionGroupView.setTag(R.string.optionGroupView, optionGroup.getExtras().get(0).getOption_id());

                        TextView optionGroupName = optionGroupView.findViewById(R.id.option_group_name);
                        optionGroupName.setTypeface(null, Typeface.BOLD);
                        final TextView optionGroupStatus = optionGroupView.findViewById(R.id.option_group_status);
                        final TextView optionGroupPrice = optionGroupView.findViewById(R.id.option_group_price_sum);
                        final ImageView optionGroupArrow = optionGroupView.findViewById(R.id.option_group_arrow);

                        if (optionGroup.getExtras() != null) {
                            final LinearLayout optionItemWrapper = optionGroupView.findViewById(R.id.option_item_wrapper);

                            if (optionGroup.getExtras().get(0) != null) {
                                optionGroupName.setText(Html.fromHtml(optionGroup.getExtras().get(0).getText()));

                                // Minimum 0 starts collapsed as optional. Exactly one of one
                                // starts expanded with an up arrow and bottom margin. Any other
                                // minimum shows a prompt with the number, for example a minimum of
                                // 2 asks for at least 2.
                                if (optionGroup.getExtras().get(0).getMin_sel() == 0) {
                                    optionGroupStatus.setText("Optional");

                                    if (optionItemWrapper != null) {
                                        optionItemWrapper.setVisibility(View.GONE);
                                    }
                                } else if (optionGroup.getExtras().get(0).getMin_sel() == 1 && optionGroup.getExtras().get(0).getMax_sel() == 1) {
                                    optionGroupStatus.setText("Bitte Auswählen");

                                    View groupBottomMargin = optionGroupView.findViewById(R.id.group_bottom_margin);
                                    optionGroupArrow.setImageResource(R.drawable.up_arrow_simple);

                                    if (groupBottomMargin != null) {
                                        groupBottomMargin.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    optionGroupStatus.setText("Bitte mindestens " + optionGroup.getExtras().get(0).getMin_sel() + " auswählen");
                                }

                                // Conditional groups start hidden and only appear when a
                                // checkOption visibility pass shows them.
                                if (optionGroup.getExtras().get(0).isConditional()) {
                                    if (optionGroupView != null) {
                                        optionGroupView.setVisibility(View.GONE);
                                    }
                                }
                            }

                            optionGroupView.findViewById(R.id.option_group_info).setOnClickListener(getGroupClickListener(optionItemWrapper, optionGroupArrow));

                            for (int i2 = 0; i2 < optionGroup.getExtras().size(); i2++) {
                                final Extra extra = optionGroup.getExtras().get(i2);

                                View optionItemView = inflater.inflate(R.layout.dish_option_item_layout, null);
                                final TextView optionName = optionItemView.findViewById(R.id.option_item_name);
                                final TextView optionPrice = optionItemView.findViewById(R.id.option_item_price);

                                optionName.setText(Html.fromHtml(extra.getChoice()));
                                optionPrice.setText(Helper.printPriceFree(Helper.parsePrice(extra.getPrice())));

                                final LinearLayout optionItemCheckWrapper = optionItemView.findViewById(R.id.option_item_check_wrapper);
                                RelativeLayout checkView = optionItemView.findViewById(R.id.option_item_row);
                                optionItemCheckWrapper.removeAllViews();

                                final View checkBox;

                                View.OnClickListener checkBoxListener;
                                // The item's own min and max choose the widget: exactly one of one
                                // gets a RadioButton, anything else a CheckBox. Both carry the
                                // same four tags.
                                if (extra.getMin_sel() == 1 && extra.getMax_sel() == 1) {
                                    checkBox = new RadioButton(mContext);
                                    checkBox.setTag(R.string.optionCheckView, i2);
                                    checkBox.setTag(R.string.optionGroupView, extra.getOption_id());
                                    checkBox.setTag(R.string.variantGroupView, i);
                                    checkBox.setTag(R.string.optionChoiceView, extra.getChoiceId());
                                    checkBox.setClickable(false);

                                    optionItemCheckWrapper.addView(checkBox);

                                    optionCheckViews.add(checkBox);
                                    checkBoxListener = getOptionSelectListener(i, extra.getChoiceId(), checkBox, optionGroup, optionGroupStatus, optionGroupPrice, dish);
                                } else {
                                    checkBox = new CheckBox(mContext);
                                    checkBox.setTag(R.string.optionCheckView, i2);
                                    checkBox.setTag(R.string.optionGroupView, extra.getOption_id());
                                    checkBox.setTag(R.string.variantGroupView, i);
                                    checkBox.setTag(R.string.optionChoiceView, extra.getChoiceId());
                                    checkBox.setClickable(false);

                                    optionItemCheckWrapper.addView(checkBox);

                                    optionCheckViews.add(checkBox);
                                    checkBoxListener = getOptionSelectListener(i, extra.getChoiceId(), checkBox, optionGroup, optionGroupStatus, optionGroupPrice, dish);
                                }

                                // Only extras saved for the dish's stored variant are queued,
                                // matched by choice id. For example, a saved extra with choice id
                                // 7 queues every item with id 7 under that variant.
                                if (currentDish.getExtras() != null && i == (currentDish.getVariantNum())) {
                                    for (Extra optionExtra : currentDish.getExtras()) {
                                        if (optionExtra.getChoiceId() == extra.getChoiceId()) {
                                            preselectExtras.add(extra);
                                            preselectButtons.add(checkBox);
                                            preselectGroups.add(optionGroup);
                                            preselectGroupStatus.add(optionGroupStatus);
                                            preselectGroupPrices.add(optionGroupPrice);
                                            preselectDishes.add(dish);
                                        }
                                    }
                                }

                                checkView.setOnClickListener(checkBoxListener);

                                optionItemWrapper.addView(optionItemView, optionItemWrapper.getChildCount(), new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }

                        extraExtraWrapper.addView(optionGroupView, extraExtraWrapper.getChildCount(), new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            }

            // No saved selection: check every variant flagged for preselection. Otherwise restore
            // the saved variant and then replay each queued extra.
            if (currentDish == null) {
                for (int i = 0; i < dish.getVariants().size(); i++) {
                    Variant variant = dish.getVariants().get(i);

                    if (variant.isPreselect()) {
                        checkVariant(i, groupStatus, groupPrice, variant);
                    }
                }
            } else {
                // Stays 0 when no variant index matches the saved one, so replayed options then
                // target variant 0.
                int selectedVariant = 0;

                for (int i = 0; i < dish.getVariants().size(); i++) {
                    Variant variant = dish.getVariants().get(i);

                    if (currentDish.getVariantNum() == i) {
                        // The variant is restored first because it decides which groups are
                        // visible; the options replayed afterwards can then show their dependent
                        // groups.
                        checkVariant(i, groupStatus, groupPrice, variant);

                        selectedVariant = i;
                    }
                }

                for (int i = 0; i < preselectExtras.size(); i++) {
                    // Replays each saved extra as if tapped. In a multi-select group an unchecked
                    // item becomes checked, and in a single-choice group the others are cleared
                    // first.
                    checkOption(selectedVariant, preselectExtras.get(i).getChoiceId(), preselectButtons.get(i), preselectGroups.get(i), preselectGroupStatus.get(i), preselectGroupPrices.get(i), preselectDishes.get(i));
                }
            }
        }

        // The slide-in animation is loaded once and cached for later shows.
        if (animate) {
            if (extraAnimation == null) {
                extraAnimation = AnimationUtils.loadAnimation(mContext, R.anim.card_extra_slide_in);
            }

            if (extraView != null) {
                extraView.startAnimation(extraAnimation);
            }
        }

        if (extraView != null) {
            extraView.setVisibility(View.VISIBLE);
        }

        // Computes the first total and opens the dish bar, enabling its button only if every
        // visible group's minimum is already met.
        checkDish(animate);
    }

    /**
     * Toggles the item list of one group and swaps the arrow: down when collapsed, up when
     * expanded. Does nothing when the group has no item list.
     */
    private View.OnClickListener getGroupClickListener(final View optionItemWrapper, final ImageView optionGroupArrow) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (optionItemWrapper != null) {
                    if (optionItemWrapper.getVisibility() == View.VISIBLE) {
                        optionGroupArrow.setImageResource(R.drawable.down_arrow_simple);
                        optionItemWrapper.setVisibility(View.GONE);
                    } else {
                        optionGroupArrow.setImageResource(R.drawable.up_arrow_simple);
                        optionItemWrapper.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    private View.OnClickListener getVariantSelectListener(final int variantIndex, final TextView optionGroupStatus, final TextView optionGroupPrice, final Variant variant) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkVariant(variantIndex, optionGroupStatus, optionGroupPrice, variant);
            }
        };
    }

    /**
     * Selects a variant by visibility and check state. A group stays visible only when it belongs
     * to no variant or to this one, and depends on no choice. Every dependent group is therefore
     * hidden, even under the chosen variant, until one of its choices is checked again.
     */
    private void checkVariant(int variantIndex, TextView optionGroupStatus, TextView optionGroupPrice, Variant variant) {
        for (int i = 0; i < extraExtraWrapper.getChildCount(); i++) {
            View view = extraExtraWrapper.getChildAt(i);

            if (view != null) {
                if ((((Integer) view.getTag(R.string.variantHolderView)) == -1
                        || ((Integer) view.getTag(R.string.variantHolderView)) == variantIndex)
                        && ((Integer) view.getTag(R.string.groupHolderView)) == -1) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }

        // Checks the radio at variantIndex and unchecks all others; for example index 1 of three
        // gives unchecked, checked, unchecked.
        if (variantCheckViews != null) {
            for (int i = 0; i < variantCheckViews.size(); i++) {
                if (i == variantIndex) {
                    variantCheckViews.get(i).setChecked(true);
                } else {
                    variantCheckViews.get(i).setChecked(false);
                }
            }
        }

        // The size group header shows the chosen variant's name and price instead of the prompt.
        if (variant != null) {
            if (optionGroupStatus != null) {
                optionGroupStatus.setText(variant.getName());
            }

            if (optionGroupPrice != null) {
                optionGroupPrice.setVisibility(View.VISIBLE);
                optionGroupPrice.setText(Helper.printPriceFree(variant.getPrice()));
            }
        }

        checkDish(false);
    }

    private View.OnClickListener getOptionSelectListener(final int variant, final int choiceId, final View checkBox, final OptionGroup optionGroup, final TextView optionGroupStatus, final TextView optionGroupPrice, final Dish dish) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkOption(variant, choiceId, checkBox, optionGroup, optionGroupStatus, optionGroupPrice, dish);
            }
        };
    }

    /**
     * Applies a tap on one option item. Single-choice groups (first extra min 1, max 1) switch the
     * check to this item. Other groups toggle it within the maximum. Both paths update the group
     * header and then rerun checkDish.
     */
    private void checkOption(int variant, int choiceId, View checkBox, OptionGroup optionGroup, TextView optionGroupStatus, TextView optionGroupPrice, Dish dish) {
        dish.extraByChoiceId(choiceId);

        // Null, missing or empty extras skip straight to checkDish without changing any check.
        if (optionGroup == null || optionGroup.getExtras() == null || optionGroup.getExtras().size() <= 0) {
            // no extras to select from
        } else if (optionGroup.getExtras().get(0).getMin_sel() == 1 && optionGroup.getExtras().get(0).getMax_sel() == 1) {
            // Unchecks every button sharing the clicked button's option id and hides the groups
            // that depended on those choices. A previous choice's follow-up groups therefore
            // disappear before the new one's appear.
            for (View view : optionCheckViews) {
                if (view != null) {
                    if (((Integer) view.getTag(R.string.optionGroupView)).intValue() == ((Integer) checkBox.getTag(R.string.optionGroupView)).intValue()) {
                        if (view instanceof CheckBox) {
                            ((CheckBox) view).setChecked(false);

                        } else {
                            ((RadioButton) view).setChecked(false);
                        }

                        for (int i = 0; i < extraExtraWrapper.getChildCount(); i++) {
                            View extraView = extraExtraWrapper.getChildAt(i);

                            if (extraView != null) {
                                if (((Integer) extraView.getTag(R.string.groupHolderView)) == ((Integer) view.getTag(R.string.optionChoiceView)).intValue()) {
                                    extraView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }

            if (checkBox != null) {
                if (checkBox instanceof CheckBox) {
                    ((CheckBox) checkBox).setChecked(true);
                } else {
                    ((RadioButton) checkBox).setChecked(true);
                }

                // Shows every group of this variant that either depends on no choice or depends on
                // this choiceId, which reveals the new choice's dependent groups.
                for (int i = 0; i < extraExtraWrapper.getChildCount(); i++) {
                    View view = extraExtraWrapper.getChildAt(i);

                    if (view != null) {
                        if ((((Integer) view.getTag(R.string.variantHolderView)) == -1
                                || ((Integer) view.getTag(R.string.variantHolderView)) == variant)
                                && ((
                                ((Integer) view.getTag(R.string.groupHolderView)) == -1
                                        || ((Integer) view.getTag(R.string.groupHolderView)) == choiceId)
                        )) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // The header shows the chosen item's text and its parsed price.
            Extra extra = dish.extraByChoiceId(choiceId);

            if (extra != null) {
                if (optionGroupStatus != null) {
                    optionGroupStatus.setText(Html.fromHtml(extra.getChoice()));
                }

                if (optionGroupPrice != null) {
                    optionGroupPrice.setVisibility(View.VISIBLE);
                    optionGroupPrice.setText(Helper.printPriceFree(Helper.parsePrice(extra.getPrice())));
                }
            }
        } else {
            // Counts checked buttons in the same variant and option group before this tap changes
            // anything; this count is compared with the maximum below.
            int alreadyChecked = 0;

            for (View view : optionCheckViews) {
                boolean checked = false;

                if (view instanceof CheckBox) {
                    if (((Integer) view.getTag(R.string.variantGroupView)) == variant
                            && (((Integer) view.getTag(R.string.optionGroupView)).intValue() == ((Integer) checkBox.getTag(R.string.optionGroupView)).intValue())
                            && ((CheckBox) view).isChecked()) {
                        checked = true;
                    }
                } else if (view instanceof RadioButton) {
                    if (((Integer) view.getTag(R.string.variantGroupView)) == variant
                            && (((Integer) view.getTag(R.string.optionGroupView)).intValue() == ((Integer) checkBox.getTag(R.string.optionGroupView)).intValue())
                            && ((RadioButton) view).isChecked()) {
                        checked = true;
                    }
                }

                if (checked) {
                    alreadyChecked++;
                }
            }

            boolean checked = false;

            if (checkBox instanceof CheckBox) {
                checked = ((CheckBox) checkBox).isChecked();
            } else if (checkBox instanceof RadioButton) {
                checked = ((RadioButton) checkBox).isChecked();
            }

            // Unchecking is always allowed, even at the maximum, and hides the groups that depend
            // on this choice.
            if (checked) {
                if (checkBox instanceof CheckBox) {
                    ((CheckBox) checkBox).setChecked(false);
                } else {
                    ((RadioButton) checkBox).setChecked(false);
                }

                for (int i = 0; i < extraExtraWrapper.getChildCount(); i++) {
                    View view = extraExtraWrapper.getChildAt(i);

                    if (view != null) {
                        if (((Integer) view.getTag(R.string.groupHolderView)) == choiceId) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Checking is refused once the count equals the group's maximum. For example, with
                // a max of 2 and two items checked, a third tap only shows a toast and nothing
                // changes.
                if (alreadyChecked == optionGroup.getExtras().get(0).getMax_sel()) {
                    Toast.makeText(mContext, "Bitte maximal " + alreadyChecked + " auswählen", Toast.LENGTH_LONG).show();
                } else {
                    if (checkBox instanceof CheckBox) {
                        ((CheckBox) checkBox).setChecked(true);
                    } else {
                        ((RadioButton) checkBox).setChecked(true);
                    }

                    for (int i = 0; i < extraExtraWrapper.getChildCount(); i++) {
                        View view = extraExtraWrapper.getChildAt(i);

                        if (view != null) {
                            if ((((Integer) view.getTag(R.string.variantHolderView)) == -1
                                    || ((Integer) view.getTag(R.string.variantHolderView)) == variant)
                                    && ((
                                    ((Integer) view.getTag(R.string.groupHolderView)) == -1
                                            || ((Integer) view.getTag(R.string.groupHolderView)) == choiceId)
                            )) {
                                view.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            // Recounts after the change to build the header: the number of checked items, their
            // names joined by commas and the sum of their parsed prices.
            int itemCount = 0;
            String extraNames = "";
            int sumPrice = 0;

            for (View view : optionCheckViews) {
                boolean checked2 = false;

                if (view instanceof CheckBox) {
                    if (((Integer) view.getTag(R.string.variantGroupView)) == variant
                            && (((Integer) view.getTag(R.string.optionGroupView)).intValue() == ((Integer) checkBox.getTag(R.string.optionGroupView)).intValue())
                            && ((CheckBox) view).isChecked()) {
                        checked2 = true;
                    }
                } else if (view instanceof RadioButton) {
                    if (((Integer) view.getTag(R.string.variantGroupView)) == variant
                            && (((Integer) view.getTag(R.string.optionGroupView)).intValue() == ((Integer) checkBox.getTag(R.string.optionGroupView)).intValue())
                            && ((RadioButton) view).isChecked()) {
                        checked2 = true;
                    }
                }

                if (checked2) {
                    itemCount++;
                    Extra extra = dish.extraByChoiceId((int) view.getTag(R.string.optionChoiceView));

                    if (extra != null) {
                        sumPrice += Helper.parsePrice(extra.getPrice());
                        extraNames += extra.getChoice() + ", ";
                    }
                }
            }

            // Removes the trailing separator, so "A, B, " becomes "A, B".
            if (extraNames.length() > 0) {
                extraNames = extraNames.substring(0, extraNames.length() - 2);
            }

            Extra extra = dish.extraByChoiceId(choiceId);

            // Nothing checked shows the optional text or the minimum prompt and hides the price
            // with INVISIBLE, which keeps its space. Below the minimum shows the prompt plus the
            // partial sum. Otherwise the header lists the chosen names and their sum.
            if (itemCount == 0) {
                String groupStatus = "";
                if (extra.getMin_sel() == 0) {
                    groupStatus = "Optional";
                } else {
                    groupStatus = "Bitte mindestens " + extra.getMin_sel() + " auswählen";
                }

                if (optionGroupStatus != null) {
                    optionGroupStatus.setText(groupStatus);
                }

                if (optionGroupPrice != null) {
                    optionGroupPrice.setVisibility(View.INVISIBLE);
                }
            } else if (itemCount < extra.getMin_sel()) {
                String groupStatus = "Bitte mindestens " + extra.getMin_sel() + " auswählen";

                if (optionGroupStatus != null) {
                    optionGroupStatus.setText(groupStatus);
                }

                if (optionGroupPrice != null) {
                    optionGroupPrice.setVisibility(View.VISIBLE);
                    optionGroupPrice.setText(Helper.printPriceFree(sumPrice));
                }
            } else {
                if (optionGroupStatus != null) {
                    optionGroupStatus.setText(extraNames);
                }

                if (optionGroupPrice != null) {
                    optionGroupPrice.setVisibility(View.VISIBLE);
                    optionGroupPrice.setText(Helper.printPriceFree(sumPrice));
                }
            }
        }

        checkDish(false);
    }

    /**
     * Recomputes the dish from the on-screen state: base price plus the checked variant's price
     * plus every checked extra in visible groups, all multiplied by the count. For example, (500 +
     * 200 + 150) × 2 = 1700. Returns the last unmet-minimum message found, or null when all
     * minimums are met.
     */
    public String checkDish(boolean animate) {
        // Defaults to variant 0 when no radio is checked or the dish has a single variant.
        int selectedVariant = 0;
        ArrayList<Extra> selectedExtras = new ArrayList<>();

        if (variantCheckViews != null) {
            for (View checkView : variantCheckViews) {
                Object checkTag = checkView.getTag(R.string.variantCheckView);

                if (checkTag != null) {
                    RadioButton checkBox = (RadioButton) checkView;

                    // A checked button counts while its size group is collapsed, too.
                    if (checkBox.isChecked()) {
                        selectedVariant = (int) checkTag;
                        break;
                    }
                }
            }
        }

        int sum = 0;

        if (currentDish != null && currentDish.getDish() != null) {
            sum += currentDish.getDish().getBasePriceInt();
        }

        // The variant price is added only when the selected index exists in the variant list.
        if (currentDish != null && currentDish.getDish() != null && currentDish.getDish().getVariants() != null && currentDish.getDish().getVariants().size() > selectedVariant) {
            sum += currentDish.getDish().getVariants().get(selectedVariant).getPrice();
        }

        String error = null;

        // Only visible groups count, so options under hidden variants or unchosen dependencies add
        // no price and raise no minimum error.
        for (int i = 0; i < extraExtraWrapper.getChildCount(); i++) {
            View view = extraExtraWrapper.getChildAt(i);

            if (view.getVisibility() == View.VISIBLE) {
                int itemCount = 0;

                for (View checkView : optionCheckViews) {

                    boolean checked = false;

                    if (checkView instanceof CheckBox) {
                        checked = ((CheckBox) checkView).isChecked();
                    }

                    if (checkView instanceof RadioButton) {
                        checked = ((RadioButton) checkView).isChecked();
                    }

                    if (checked) {
                        // A checked button counts for this group when its option id and variant
                        // index equal the group's tags.
                        if (((Integer) checkView.getTag(R.string.optionGroupView)).intValue() == ((Integer) view.getTag(R.string.optionGroupView)).intValue()
                                && (((Integer) checkView.getTag(R.string.variantGroupView)).intValue() == ((Integer) view.getTag(R.string.variantHolderView)).intValue())
                        ) {
                            itemCount++;

                            Extra extra = currentDish.getDish().extraByChoiceId((int) checkView.getTag(R.string.optionChoiceView));
                            sum += Helper.parsePrice(extra.getPrice());

                            selectedExtras.add(extra);
                        }
                    }
                }

                // The minimum is read from an extra looked up by the group's option id. Each
                // failing group overwrites error, so the last one in wrapper order is reported.
                Extra extra = currentDish.getDish().extraByOptionId((int) view.getTag(R.string.optionGroupView));

                if (extra != null) {
                    if (extra.getMin_sel() > itemCount) {
                        error = "Bitte mindestens " + extra.getMin_sel() + " " + extra.getText() + " auswählen";
                    }
                }
            }
        }

        // Overwrites the dish's extras, variant and total with what is on screen, so the stored
        // selection always mirrors the panel after this call.
        if (currentDish != null) {
            sum *= currentDish.getCount();

            currentDish.setExtras(selectedExtras);
            currentDish.setVariantNum(selectedVariant);
            currentDish.setSum(sum);
        }

        // The bar's button is shown only when no minimum was violated.
        openDishBar(animate, sum, (error == null), true);
        return error;
    }

    /**
     * Closes the panel, restores the card bar without checkout, and tells both parents the dish is
     * closed. Without animation the panel's own visibility is not changed here.
     */
    public void closeDish(final boolean animate) {
        if (animate) {
            // The slide-out animation is loaded once and cached; its end listener hides the panel
            // with INVISIBLE once it finishes.
            if (extraCloseAnimation == null) {
                extraCloseAnimation = AnimationUtils.loadAnimation(mContext, R.anim.card_extra_slide_out);
            }

            if (extraView != null) {
                extraView.startAnimation(extraCloseAnimation);
            }

            extraCloseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (extraView != null) {
                        extraView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        openCardBar(animate, false);

        if (parentCard != null) {
            parentCard.closeDish();
        }

        if (parentCart != null) {
            parentCart.closeDish();
        }
    }

    /**
     * Forwards the total and button state to whichever parent fragments are set; both receive it
     * when both exist.
     */
    private void openDishBar(boolean animate, int sum, boolean buttonVisible, boolean check) {
        if (parentCard != null) {
            parentCard.openDishBar(animate, sum, buttonVisible, check);
        }

        if (parentCart != null) {
            parentCart.openDishBar(animate, sum, buttonVisible, check);
        }
    }

    /**
     * Same forwarding for the card bar, used when the panel closes.
     */
    private void openCardBar(boolean animate, boolean checkout) {
        if (parentCard != null) {
            parentCard.openCardBar(animate, checkout);
        }

        if (parentCart != null) {
            parentCart.openCardBar(animate, checkout);
        }
    }

    public CartDish getCurrentDish() {
        return currentDish;
    }
}
