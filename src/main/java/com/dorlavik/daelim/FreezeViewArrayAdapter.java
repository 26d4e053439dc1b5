/*
 * List adapter that shows one row per Service, with its name and current value. The constructor
 * builds a map from service id to a ServiceValue holder for each service in the list. changeValue
 * updates a holder by id, and getView looks up the holder for each row's service and formats it by
 * view type. changeValue does not trigger a redraw by itself.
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

public class FreezeViewArrayAdapter extends ArrayAdapter {
    int resource;
    Context context;
    List<Service> objects;
    /**
     * Keyed by service id and filled only in the constructor, so services added to the list later
     * have no entry here.
     */
    TreeMap<String, ServiceValue> values = new TreeMap<>();

    public FreezeViewArrayAdapter(Context context, int resource, List<Service> objects) {
        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.objects = objects;

        for (Service service : objects) {
            Log.d("AABB", "service.id : " + service.id);
            // Double.MIN_VALUE is the smallest positive double, not a negative number, so a row
            // that was never updated prints as 0 in the rounded formats.
            values.put(service.id, new ServiceValue(service.name, Double.MIN_VALUE, "", service.viewType, service.unit));
        }
    }

    public class ViewHolder {
        public TextView name;
        public TextView current;
    }

    /**
     * An id that is not in the map is logged and ignored.
     */
    public void changeValue(String serviceId, Double val, String text) {
        Log.d("AABB", "serviceId : " + serviceId);
        ServiceValue serviceValue = values.get(serviceId);
        if (serviceValue != null) {
            Log.d("AABB", "serviceValue != null");
            serviceValue.setCurrent(val, text);
        } else {
            Log.d("AABB", "serviceValue == null");
        }
    }

    private class ServiceValue {
        final String name;
        Double current;
        String text;
        final String viewType;
        final String unit;

        private ServiceValue(String name, Double current, String text, String viewType, String unit) {
            this.name = name;
            this.current = current;
            this.text = text;
            this.viewType = viewType;
            this.unit = unit;
        }

        public void setCurrent(Double value, String text) {
            this.current = value;
            this.text = text;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Log.d("AABB", "position : " + position);
        // A row is inflated only when no recycled view is supplied; a recycled row already carries
        // its ViewHolder as its tag, which avoids repeating findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, resource, null);

            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.current = (TextView) convertView.findViewById(R.id.current);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ServiceValue serviceValue = values.get(objects.get(position).id);
        viewHolder.name.setText(serviceValue.name);


        switch (serviceValue.viewType) {
            case Service.VIEW_ROUND_0:
            case Service.VIEW_ROUND_1:
            case Service.VIEW_ROUND_2:
            case Service.VIEW_ROUND_3:
                // The view type digit becomes the precision. For example, type "1" with value
                // 12.345 and unit "V" gives "12.3 V", using the default locale's decimal
                // separator.
                viewHolder.current.setText(String.format("%." + serviceValue.viewType + "f %s", serviceValue.current, serviceValue.unit));
                break;
            case Service.VIEW_ON_OFF:
                // Zero shows as OFF, and any other value shows as ON.
                viewHolder.current.setText(serviceValue.current == 0 ? "OFF" : "ON");
                break;
            case Service.VIEW_TEXT:
                viewHolder.current.setText(serviceValue.text);
                break;
        }
        return convertView;
    }
}
