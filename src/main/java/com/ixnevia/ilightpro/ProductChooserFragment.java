/*
 * Lists the product names from the products string array resource and reports the tapped one to
 * the hosting activity, which must implement ProductChooserListener. The list position is passed
 * on as the product number, and an animated forward navigate call follows it.
 */
package com.ixnevia.ilightpro;

import android.app.Activity;
import android.app.ListFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ixnevia.com.ilightpro.R;

public class ProductChooserFragment extends ListFragment {

    public interface ProductChooserListener {
        void selectProduct(int product);
        void navigate(boolean animate, boolean back);
    }

    private ArrayAdapter<String> adapter;
    private ProductChooserListener listener;
    private String[] products;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with the activity's name, so the fragment cannot attach to
            // an activity that does not implement the interface.
            listener = (ProductChooserListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must be a ProductChooserListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_chooser, container, false);
        Resources res = getResources();
        // Array order defines the product numbers: the item at position 2 is reported as product
        // 2.
        products = res.getStringArray(R.array.products);

        // Each row is inflated from simple_list_item, and the name is put in its list_body_part
        // text view.
        adapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.simple_list_item,
                R.id.list_body_part,
                products);
        setListAdapter(adapter);

        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The position, not the row id, is the product number, and selectProduct is called before
        // navigate, so the choice is reported before the screen changes.
        listener.selectProduct(position);
        listener.navigate(true, false);
    }
}
