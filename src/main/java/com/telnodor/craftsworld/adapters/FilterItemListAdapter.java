/*
 * Shows one filter group as a checkbox list and keeps each box's state in a static FilterModel
 * shared by every instance of the adapter. setFilterModel and setFilterType must be called before
 * the list binds, because checked state is read from and written to the model list chosen by the
 * current filter type. A tap flips the stored flag and the box together. clearFilterData unchecks
 * every entry in all four groups and rebinds.
 */
package com.telnodor.craftsworld.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.activities.FilterActivity;
import com.telnodor.craftsworld.models.FilterDataModel;
import com.telnodor.craftsworld.models.FilterModel;

import java.util.List;

/**
 * Adapter which used to populate list of filter items.
 */
public class FilterItemListAdapter extends CustomRecyclerViewAdapter {

    /**
     * Static, so selections persist across adapters built for other filter groups, and it is
     * assigned only once through setFilterModel.
     */
    public static FilterModel filterModel;

    private Activity activity;
    /**
     * Supplies only the labels, while checked state lives in filterModel.
     */
    private List<FilterDataModel> items;

    /**
     * Selects which of the model's four lists a position refers to, and a switch on an unset value
     * throws a NullPointerException.
     */
    private FilterActivity.FILTER_TYPE filterType;

    public FilterItemListAdapter(Activity activity, List<FilterDataModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.filter_item_inflater, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {

        final Holder myHolder = (Holder) holder;
        final FilterDataModel item = items.get(position);

        // State comes from the shared model rather than the view, so a recycled row shows the
        // right check mark.
        myHolder.inflaterCheckbox.setChecked(isItemChecked(position));
        myHolder.inflaterCheckbox.setText(item.getName());

        // A click listener rather than a change listener, so the setChecked call during binding
        // does not write back to the model.
        myHolder.inflaterCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself by now, so the new state is derived from
                // the stored flag and applied to both box and model to keep them in step. For
                // example, a stored false sets both to true.
                boolean isChecked = isItemChecked(myHolder.getAdapterPosition());
                myHolder.inflaterCheckbox.setChecked(!isChecked);
                setData(myHolder.getAdapterPosition(), !isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Method used to set filter model.
     * @param model
     *              Object of <code>FilterModel</code>
     */
    public void setFilterModel(FilterModel model) {
        // While a model is held, later calls are ignored and the first model passed in stays in
        // use.
        if (filterModel == null) {
            filterModel = model;
        }
    }

    /**
     * Method used to set filter type.
     * @param filterType
     *                   filtertype
     */
    public void setFilterType(FilterActivity.FILTER_TYPE filterType){
        this.filterType = filterType;
    }

    /**
     * Clearing all filter data.
     */
    public void clearFilterData(){

        // All four groups are reset, whatever the current filter type.
        for(FilterDataModel filterDataModel : filterModel.getData().getTypeOfMachines()){
            filterDataModel.setChecked(false);
        }

        for(FilterDataModel filterDataModel : filterModel.getData().getSelectedArea()){
            filterDataModel.setChecked(false);
        }

        for(FilterDataModel filterDataModel : filterModel.getData().getNumberOfNeedles()){
            filterDataModel.setChecked(false);
        }

        for(FilterDataModel filterDataModel : filterModel.getData().getNumberOfStitches()){
            filterDataModel.setChecked(false);
        }

        // Rebinds the visible rows so their boxes read the cleared flags.
        notifyDataSetChanged();
    }

    /**
     * Method used to set original data according to filter.
     */
    private void setData(int position, boolean isChecked){
        // The position indexes the list for the current type, so that list must line up with
        // items.
        switch (filterType){
            case TYPE_OF_MACHINE:
                filterModel.getData().getTypeOfMachines().get(position).setChecked(isChecked);
                break;
            case SELECT_AREA:
                filterModel.getData().getSelectedArea().get(position).setChecked(isChecked);
                break;
            case NO_OF_NIDDLE:
                filterModel.getData().getNumberOfNeedles().get(position).setChecked(isChecked);
                break;
            case NO_OF_STITCH:
                filterModel.getData().getNumberOfStitches().get(position).setChecked(isChecked);
                break;
        }
    }

    /**
     * Method used to check whether item is checked or not.
     * @param position
     *                 Int, view position
     * @return
     *         true, whether item is checked, false whether item is unchecked.
     */
    private boolean isItemChecked(int position) {

        // Stays false if the filter type matches none of the cases.
        boolean isChecked = false;

        switch (filterType){
            case TYPE_OF_MACHINE:
                isChecked = filterModel.getData().getTypeOfMachines().get(position).isChecked();
                break;
            case SELECT_AREA:
                isChecked = filterModel.getData().getSelectedArea().get(position).isChecked();
                break;
            case NO_OF_NIDDLE:
                isChecked = filterModel.getData().getNumberOfNeedles().get(position).isChecked();
                break;
            case NO_OF_STITCH:
                isChecked = filterModel.getData().getNumberOfStitches().get(position).isChecked();
                break;
        }

        return isChecked;
    }

    /**
     * Class to hold views
     */
    private class Holder extends CustomRecycleViewHolder {

        private CheckBox inflaterCheckbox;

        /**
         * The checkbox is looked up once and reused on every bind of this row.
         */
        private Holder(View itemView) {
            super(itemView);
            inflaterCheckbox = (CheckBox) itemView.findViewById(R.id.inflaterCheckbox);
        }
    }
}
