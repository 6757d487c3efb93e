/*
 * Adapter over CountryItem entries for a spinner-like control. The closed view shows only the
 * selected country's flag, while each drop-down row shows flag, name and dial prefix, with a
 * divider hidden on the first row.
 */
package com.dorsaza.cash.utls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsaza.cash.R;

import java.util.List;

/**
 * Country list adapter
 */
public class CountryAdapter extends ArrayAdapter<CountryItem> {

  private LayoutInflater inflater;

  public CountryAdapter(Context context, List<CountryItem> countries) {
    super(context, 0, countries);
    inflater = LayoutInflater.from(context);
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder;
    // A freshly inflated row caches its three child views in a ViewHolder tag, so recycled rows
    // skip the findViewById lookups.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_country_drop, parent, false);
      holder = new ViewHolder();
      holder.imageView = (ImageView) convertView.findViewById(R.id.image);
      holder.nameView = (TextView) convertView.findViewById(R.id.country_name);
      holder.codeView = (TextView) convertView.findViewById(R.id.country_code);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    CountryItem entry = getItem(position);
    if (entry != null) {
    	
      holder.nameView.setText(entry.getName());
      holder.codeView.setText(entry.getDialPrefix());
      holder.imageView.setImageResource(entry.getFlagResId());
    }
    // hide the divider on the first entry
    if (position == 0) {
    	// Visibility is set in both branches because a recycled row that was once first may
    	// reappear at a later position.
    	convertView.findViewById(R.id.Divider1).setVisibility(View.INVISIBLE);
    } else {
    	convertView.findViewById(R.id.Divider1).setVisibility(View.VISIBLE);
    }
    return convertView;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CountryItem item = getItem(position);

    if (convertView == null) {
      // Inflated without a parent, so the root layout params of item_country are not applied. A
      // recycled view is reused as is, and only its flag image is replaced.
      convertView = inflater.inflate(R.layout.item_country, null);
    }
    ImageView flag = (ImageView) convertView.findViewById(R.id.image);
    flag.setImageResource(item.getFlagResId());
    return convertView;
  }

  /**
   * Holds the child views of one drop-down row and is stored as that row's tag.
   */
  private static class ViewHolder {
	  public ImageView imageView;
    public TextView nameView;
    public TextView codeView;
  }
}
