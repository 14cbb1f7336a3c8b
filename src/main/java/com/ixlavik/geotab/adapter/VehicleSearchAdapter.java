/*
 * Shows a filtered list of vehicle entries, each a map of string keys, for a list or autocomplete
 * view. getFilter's performFiltering scans the whole source list on the filter's worker thread and
 * keeps entries whose name, driverID, driverName or combined "driverName (driverID)" text matches
 * the lowercased query through Utils.match. It also records the matching source indices in
 * numbers. publishResults then replaces mFilteredList and notifies the view. getCount, getItem and
 * getView read only mFilteredList, so the list stays empty until a filter has run.
 */
package com.ixlavik.geotab.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixlavik.geotab.R;
import com.ixlavik.geotab.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleSearchAdapter extends BaseAdapter implements Filterable {

    /**
     * Unfiltered source entries, held as passed in; filtering reads it by index and never changes
     * it.
     */
    private List<Map<String, String>> list;
    private LayoutInflater inflater;
    public Handler handler;

    /**
     * Rows currently shown; starts empty, so getCount returns 0 until publishResults runs.
     */
    public ArrayList<Map<String, String>> mFilteredList = new ArrayList<>();

    public VehicleSearchAdapter(List<Map<String, String>> content, Context context, Handler handler) {
        super();
        list = content;
        inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return mFilteredList.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return mFilteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in its tag, so the TextView lookup happens only once
        // per inflated row.
        Map<String, String> m = mFilteredList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_searchlist, null);
            holder.tv = convertView.findViewById(R.id.tv_related);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = m.get("name");//名字
        String driverID = m.get("driverID");//ID
        // With name "Truck 7" and driverID "42" the row reads "Truck 7/42"; a null or empty ID
        // shows the name alone.
        holder.tv.setText(TextUtils.isEmpty(driverID) ? name : name+"/"+ driverID);
        return convertView;
    }

    /**
     * Source-list indices of the entries in the last filter result, in the same order as that
     * result; reset on every filtering pass, even when the query is null.
     */
    public List<Integer> numbers;

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null query returns FilterResults with count 0, so it lands in the else branch
                // and clears the list just like a query with no matches.
                if (results.count > 0) {
                    mFilteredList = (ArrayList<Map<String, String>>) results.values;
                    Log.e("qqqqqq", mFilteredList.size() + "");
                    notifyDataSetChanged();
                } else {
                    mFilteredList = new ArrayList<Map<String, String>>();
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
                numbers = new ArrayList<>();
                if (constraint != null) {

                    // Only the query is lowercased here; any case handling of the entry fields is
                    // left to Utils.match.
                    String term = constraint.toString().toLowerCase();
                    for (int i = 0; i < list.size(); i++) {
                        String name = list.get(i).get("name");//名字
                        String driverID = list.get(i).get("driverID");//ID
                        String driverName = list.get(i).get("driverName");//姓氏
                        // The two combined forms let a query with the ID in parentheses match with
                        // or without a space, e.g. driverName "Lee" and driverID "42" give "Lee
                        // (42)" and "Lee(42)".
                        if(Utils.match(name,term) || Utils.match(driverID,term)
                                || Utils.match(driverName,term)
                                || Utils.match(driverName+" ("+driverID+")",term)|| Utils.match(driverName+"("+driverID+")",term)
                                ){
                            tempList.add(list.get(i));
                            numbers.add(i);
                        }
                    }

                    filterResults.values = tempList;
                    filterResults.count = tempList.size();


                }


                return filterResults;
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Entries must be HashMap instances or this cast throws; the text matches the row
                // label built in getView.
                HashMap<String, String> map = (HashMap<String, String>) resultValue;
                String name = map.get("name");//名字
                String driverID = map.get("driverID");//ID
                return TextUtils.isEmpty(driverID) ? name : name+"/"+ driverID;
            }
        };

        return filter;
    }

    static class ViewHolder {

        TextView tv;
    }
}
