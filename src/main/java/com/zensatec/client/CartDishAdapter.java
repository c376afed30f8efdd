/*
 * Renders each cart entry of a CartData as a list row with the dish name, count, optional comment,
 * chosen extras, line total and a delete control. Rows are recycled, so every part of a row is
 * reset for its position: the comment is hidden or shown and the extras container is emptied
 * before being refilled. Deleting removes the entry from cartData and asks the hosting
 * MainActivity to refresh its cart display. update swaps in a new CartData and redraws the list.
 */
package com.zensatec.client;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import layout.CartFragment;

public class CartDishAdapter extends ArrayAdapter {

    private final Context context;
    private CartData cartData;
    private CartFragment cartFagment;

    public CartDishAdapter(Context context, CartData cartData, CartFragment cartFagment){
        // The superclass only receives the list present at construction; getCount and getView read
        // cartData directly, so after update they follow the new data.
        super(context, 0, cartData.getDishes());
        this. cartFagment = cartFagment;
        this.context = context;
        this.cartData = cartData;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.cart_dish_row, parent, false);
        }
        TextView v = (TextView) rowView.findViewById(R.id.dish_row_name);
        if (v != null) {
            v.setText(Html.fromHtml(cartData.getDishes().get(position).getDish().getName()));
        }
        TextView delete = (TextView) rowView.findViewById(R.id.dish_row_delete);
        if (delete != null) {
            // setOnClickListener replaces any listener left on a recycled row, so the captured
            // position matches the entry this row now shows.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cartData.remove(position);
                    // The fragment may be null, in which case nothing is refreshed; otherwise its
                    // activity is cast to MainActivity.
                    if (cartFagment != null) {
                        ((MainActivity) cartFagment.getActivity()).updateCardCart();
                    }

                }
            });
        }
        v = (TextView) rowView.findViewById(R.id.dish_row_count);
        if (v != null) {
            int count = cartData.getDishes().get(position).getCount();
            // A count of 3 is shown as "3x".
            v.setText(count + "x");
        }
        TextView tvcomment = (TextView) rowView.findViewById(R.id.dish_row_comment);
        if (tvcomment != null) {
            if (Helper.isNothing(cartData.getDishes().get(position).getComment())) {
                tvcomment.setVisibility(View.GONE);
            } else {
                tvcomment.setVisibility(View.VISIBLE);
                tvcomment.setText(cartData.getDishes().get(position).getComment());
            }
        }
        LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.dish_row_extra_wrapper);
        if(ll!=null) {
            // Clearing first keeps a recycled row from showing the previous dish's extras
            // alongside this one's.
            ll.removeAllViews();
            if(cartData.getDishes().get(position).getExtras()!=null) {
                for (Extra e :
                        cartData.getDishes().get(position).getExtras()) {
                    v = new TextView(getContext());
                    v.setText("+ " + Html.fromHtml(e.getChoice()));

                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    v.setLayoutParams(lp);

                    ll.addView(v);
                }
            }
        }
        v = (TextView) rowView.findViewById(R.id.dish_row_price);
        if (v != null) {
            v.setText(Helper.printPrice(cartData.getDishes().get(position).getSum()));
        }
        return rowView;
    }

    @Override
    public int getCount() {
        return cartData.getDishes().size();
    }

    public void update(CartData cartData){
        this.cartData = cartData;
        this.notifyDataSetChanged();

    }
}
