/*
 * Shows the body parts for one product and passes the user's choice to the host activity, which
 * must implement BodyPartChooserListener. The productId argument decides which string array fills
 * the list. A tap first stores the position through onBodyPartSelected and then asks for the
 * treatment screen, while the back label asks for the product chooser.
 */
package com.ixnevia.ilightpro;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ixnevia.com.ilightpro.R;

public class BodyPartFragment extends ListFragment{
    private ArrayAdapter<String> adapter;
    private String[] bodyPartNames;
    public interface BodyPartChooserListener {
        void showTreatmentFragment(boolean animate);
        void showProductChooserFragment(boolean animate);
        void onBodyPartSelected(int bodyPart);
    }
    private BodyPartChooserListener listener;
/**
 * Fails at attach time when the host cannot receive the callbacks, and names the host in the
 * message.
 */
@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (BodyPartChooserListener) activity;
        } catch (ClassCastException e){
           throw new ClassCastException(activity.toString() +
        		   " must be a BodyPartChooserListener");
        }
    }
@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
     container, Bundle savedInstanceState) {
        View view = inflater.inflate
        (R.layout.fragment_body_part_chooser, container, false);
        TextView uv = (TextView) view.findViewById(R.id.body_part_back_button);
        uv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showProductChooserFragment(true);
			}
		});
        // Arguments must be set before the view is created. productId 2 selects ultra_body_parts,
        // and any other value, or a missing key read as 0, selects body_parts.
        boolean ultraBodyParts = (this.getArguments().getInt("productId", 0) == 2);
		bodyPartNames = getResources().getStringArray(ultraBodyParts ? R.array.ultra_body_parts : R.array.body_parts);


        adapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.simple_list_item,
                R.id.list_body_part,
                bodyPartNames);
			setListAdapter(adapter);
        return view;
    }
@Override
    public void onListItemClick(ListView lv, View v, int position, long id)
    {
        super.onListItemClick(lv, v, position, id);
            // The position is stored before the treatment screen is built, so the new screen sees
            // the new selection. Position 0 is the first array entry.
            listener.onBodyPartSelected(position);
            listener.showTreatmentFragment(true);


    }   
   
}
