/*
 * Presents the business's categories as expandable groups and their dishes as children. The
 * category list is shared by reference with BusinessData, so the order set there by sort is the
 * order shown. update swaps in new data and refreshes the list. Group rows show the name, dish
 * count and optional image, tinted with the business colours when these are not -1. Child rows
 * show the dish name, ingredients, a shortened description, the price and the image, with the
 * category description only above the first dish. Ids are positions, so they do not stay stable
 * when the data changes.
 */
package com.zensatec.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CardListAdapter extends BaseExpandableListAdapter {

    ArrayList<Category> categories;
    Context context;
    BusinessData businessData;

    /**
     * Falls back to an empty list when there is no data or no categories, so the list then shows
     * no groups.
     */
    public CardListAdapter(BusinessData businessData, Context context) {
        this.businessData = businessData;
        if(businessData != null && businessData.getCategories() != null)
            categories = businessData.getCategories();
        else
            categories = new ArrayList<Category>();
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Expects every category to have a dish list; the group header's count comes from the same
        // list.
        return categories.get(groupPosition).getDishes().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return categories.get(groupPosition).getDishes().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids, and hasStableIds returns false, so the list does not rely on
        // ids surviving data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        String categoryName = ((Category)getGroup(groupPosition)).getName();
        String positionsString = "" + ((Category)getGroup(groupPosition)).getDishes().size();
        // Refreshed from the parent on each call and used both for inflating and for loading
        // category images.
        context = parent.getContext();
        View v = convertView;
        // Recycled rows are reused; the name, count and image visibility are set again below, so
        // these never carry over from an earlier group.
        if (v == null && context != null) {

            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.card_list_group, null);
        }
        if(v != null) {
            TextView groupName = (TextView)v.findViewById(R.id.card_group_text);
            TextView positionCount = (TextView)v.findViewById(R.id.card_group_count);
            RelativeLayout countBackground = (RelativeLayout)v.findViewById(R.id.card_group_count_background);
            RelativeLayout cardGroupBackground = (RelativeLayout)v.findViewById(R.id.card_group_background);
            groupName.setTypeface(null, Typeface.BOLD);
            groupName.setText(categoryName);
            positionCount.setText(positionsString);
            ImageView categoryImage = (ImageView)v.findViewById(R.id.card_group_image);
            if(categoryImage != null) {
                if(context != null && ((Category)getGroup(groupPosition)).getImage(context) != null) {
                    categoryImage.setImageBitmap(((Category)getGroup(groupPosition)).getImage(context));
                    categoryImage.setVisibility(View.VISIBLE);
                } else {
                    categoryImage.setVisibility(View.GONE);
                }
            }
            // The text colour tints the count badge and the name, and the main colour tints the
            // count text and the row background, so the count reads in the main colour on a badge
            // of the text colour.
            if(businessData.getTextColor() != -1) {
                ((GradientDrawable)countBackground.getBackground()).setColor(businessData.getTextColor());
                groupName.setTextColor(businessData.getTextColor());
            }
            if(businessData.getMainColor() != -1) {
                positionCount.setTextColor(businessData.getMainColor());
                cardGroupBackground.setBackgroundColor(businessData.getMainColor());
            }
        }
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        String dishName = ((Dish)getChild(groupPosition, childPosition)).getName();
        String ingredients = ((Dish)getChild(groupPosition, childPosition)).getIngredientsText();
        String description = ((Dish)getChild(groupPosition, childPosition)).getDescription();
        String categoryDescription = ((Category)getGroup(groupPosition)).getDescription();
        String priceText = ((Dish)getChild(groupPosition, childPosition)).getPriceText();

        // Each call updates the shared context field, which the image loading and the cutoff
        // resource lookup below then use.
        context = parent.getContext();

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.card_list_item, null);
        }
        if(v != null) {
            TextView dishNameWidget = (TextView) v.findViewById(R.id.card_item_text);
            TextView dishIngredients = (TextView) v.findViewById(R.id.card_item_ingredients);
            TextView dishDescription = (TextView) v.findViewById(R.id.card_item_description);
            TextView dishPrice = (TextView) v.findViewById(R.id.card_item_price);
            ImageView dishImage = (ImageView) v.findViewById(R.id.card_item_image);

            Bitmap image = ((Dish) getChild(groupPosition, childPosition)).getImage(context);

            if(dishImage != null) {
                if(image != null) {
                    dishImage.setImageBitmap(image);
                    dishImage.setVisibility(View.VISIBLE);
                } else {
                    dishImage.setVisibility(View.GONE);
                }
            }
            TextView categoryDescWidget = (TextView) v.findViewById(R.id.card_item_category_description);
            if(categoryDescWidget != null) {
                // Shown only above the first dish, so it reads as the category's intro; recycled
                // rows at other positions hide it again.
                if(childPosition == 0 && !Helper.isNothing(categoryDescription)) {
                    categoryDescWidget.setText(Html.fromHtml(categoryDescription));
                    categoryDescWidget.setVisibility(View.VISIBLE);
                } else {
                    categoryDescWidget.setVisibility(View.GONE);
                }
            }
            if(dishNameWidget != null) {
                dishNameWidget.setTypeface(null, Typeface.BOLD);
                dishNameWidget.setText(Html.fromHtml(dishName));
            }
            if(dishIngredients != null) {
                if(Helper.isNothing(ingredients))
                    dishIngredients.setVisibility(View.GONE);
                else {
                    dishIngredients.setText(ingredients);
                    dishIngredients.setVisibility(View.VISIBLE);
                }
            }
            if(dishDescription != null) {
                if(Helper.isNothing(description)) {
                    // Unlike ingredients, a blank description is not hidden; a single space is set
                    // instead.
                    dishDescription.setText(" ");
                }
                else {
                    // The raw text is cut at the resource length before HTML parsing, so the count
                    // includes markup. E.g. with a cutoff of 100, a 150-character description
                    // shows its first 100 characters plus "...".
                    if(description.length() > context.getResources().getInteger(R.integer.card_dish_description_cutoff))
                        dishDescription.setText(Html.fromHtml(description.substring(0, context.getResources().getInteger(R.integer.card_dish_description_cutoff))+"..."));
                    else
                        dishDescription.setText(Html.fromHtml(description));
                }
            }
            if(dishPrice != null) {
                dishPrice.setTypeface(null, Typeface.BOLD);
                dishPrice.setText(priceText);
            }
        }
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Needs non-null data; the new category list is used as is, so it must not be null for
     * getGroupCount to work.
     */
    public void update(BusinessData newData) {
        businessData = newData;
        categories = newData.getCategories();
        this.notifyDataSetChanged();
    }

}
