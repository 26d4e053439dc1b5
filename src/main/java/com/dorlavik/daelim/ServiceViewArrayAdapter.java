/*
 * List adapter for the live service screen: each row shows a service's name, its current value,
 * and the lowest and highest values seen since the adapter was built. The constructor creates a
 * map from service id to a ServiceValue holder for each service in the list. changeValue updates
 * the matching holder and folds the reading into its min and max. getView then formats the holder
 * according to the service's view type. The adapter does not call notifyDataSetChanged itself;
 * DiagServiceViewFragment does that on its refresh timer.
 */
package com.dorlavik.daelim;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.TreeMap;

public class ServiceViewArrayAdapter extends ArrayAdapter {
    int resource;
    Context context;
    List<Service> objects;
    /**
     * Built once in the constructor, so only services present at that point can be updated.
     */
    TreeMap<String, ServiceValue> values = new TreeMap<>();

    public ServiceViewArrayAdapter(Context context, int resource, List<Service> objects) {
        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.objects = objects;

        for (Service service : objects) {
            // current, min and max all start at Double.MIN_VALUE, and setCurrent treats that value
            // as unset for min and max.
            values.put(service.id, new ServiceValue(service.name, Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE, "", service.viewType, service.unit));
        }
    }

    public class ViewHolder {
        public TextView name;
        public TextView current;
        public TextView min;
        public TextView max;
    }

    /**
     * An id that is not in the map is skipped without any error.
     */
    public void changeValue(String serviceId, Double val, String text) {
        ServiceValue serviceValue = values.get(serviceId);
        if(serviceValue != null){
            Log.d("AAAAAAAA", "serviceValue != null");
            serviceValue.setCurrent(val, text);
        }
    }

    private class ServiceValue{
        final String name;
        Double current;
        String text;
        Double min;
        Double max;
        final String viewType;
        final String unit;

        private ServiceValue(String name, Double current, Double min, Double max, String text, String viewType, String unit) {
            this.name = name;
            this.current = current;
            this.min = min;
            this.max = max;
            this.text = text;
            this.viewType = viewType;
            this.unit = unit;
        }

        /**
         * Example: readings 5, 3 and 8 arrive in that order. 5 sets both min and max, because both
         * are unset; 3 lowers min to 3; 8 raises max to 8.
         */
        public void setCurrent(Double value, String text) {
            this.current = value;
            this.text = text;

            // Double.MIN_VALUE marks a min/max that has not been set yet
            if(min.equals(Double.MIN_VALUE) || this.current < min){
                min = this.current;
            }
            if(max.equals(Double.MIN_VALUE) || this.current > max){
                max = this.current;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is supplied; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, resource, null);

            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.current = (TextView) convertView.findViewById(R.id.current);
            viewHolder.min = (TextView) convertView.findViewById(R.id.min);
            viewHolder.max = (TextView) convertView.findViewById(R.id.max);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ServiceValue serviceValue = values.get(objects.get(position).id);
        viewHolder.name.setText(serviceValue.name);

        switch (serviceValue.viewType){
            case Service.VIEW_ROUND_0:
            case Service.VIEW_ROUND_1:
            case Service.VIEW_ROUND_2:
            case Service.VIEW_ROUND_3:
                // Current, min and max use the same precision, but only current gets the unit. For
                // example, type "0" with current 71.6, min 70.2, max 73.9 and unit "km/h" shows
                // "72 km/h", "70" and "74".
                viewHolder.current.setText(String.format("%." + serviceValue.viewType + "f %s", serviceValue.current, serviceValue.unit));
                viewHolder.min.setText(String.format("%." + serviceValue.viewType + "f", serviceValue.min));
                viewHolder.max.setText(String.format("%." + serviceValue.viewType + "f", serviceValue.max));
                break;
            case Service.VIEW_ON_OFF:
                // Zero shows as OFF and any other value as ON; min and max have no meaning here,
                // so they show a dash.
                viewHolder.current.setText(serviceValue.current == 0 ? "OFF" : "ON");
                viewHolder.min.setText("-");
                viewHolder.max.setText("-");
                break;
            case Service.VIEW_TEXT:
                // Text services show the text from the last update, and their numeric min and max
                // are hidden behind dashes.
                viewHolder.current.setText(serviceValue.text);
                viewHolder.min.setText("-");
                viewHolder.max.setText("-");
                break;
        }
        return convertView;
    }
}
