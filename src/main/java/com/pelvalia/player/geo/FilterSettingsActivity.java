/*
 * Builds the filter form in code. onCreate reads the layer and adds a label and an edit field for
 * each setting, keeping the edit fields so onClick can read them back into the same layer.
 */
package com.pelvalia.player.geo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The filter settings of the geo layer given as "extra:layer": its search text, radius in metres
 * and the value of each of its filters, as in force in its request parameters. Apply returns the
 * layer with them as "extra:layer"; back returns nothing.
 */
public class FilterSettingsActivity extends Activity implements View.OnClickListener {

    private Layer20 layer;
    private LinearLayout root;
    private EditText searchText;
    private EditText radius;
    /**
     * Keyed by filter name, in the order the request parameters give them, so onClick writes each
     * value back under the key it was read from.
     */
    private final Map<String, EditText> filterValues = new LinkedHashMap<String, EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.filters);
        // The launching intent must carry a layer under this key, because its request parameters
        // are read at once below.
        layer = getIntent().getParcelableExtra("extra:layer");

        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Layer20.RequestParams params = layer.getRequestParams();
        searchText = addField(getString(R.string.search), params.searchText, InputType.TYPE_CLASS_TEXT);
        // TYPE_CLASS_NUMBER limits the radius field to digits, but the field can still be left
        // empty, and onClick handles that case.
        radius = addField(getString(R.string.custom_filter_range_settings), String.valueOf(params.radius), InputType.TYPE_CLASS_NUMBER);
        for (Map.Entry<String, String> filter : params.filters.entrySet()) {
            filterValues.put(filter.getKey(), addField(filter.getKey(), filter.getValue(), InputType.TYPE_CLASS_TEXT));
        }
        Button apply = new Button(this);
        apply.setText(R.string.apply);
        apply.setOnClickListener(this);
        root.addView(apply);

        // The ScrollView lets a long list of filter fields scroll when it does not fit on the
        // screen.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    /**
     * Adds the label and then its edit field to root, in that order, and returns the edit field
     * for later reading; root must already exist.
     */
    private EditText addField(String label, String value, int inputType) {
        TextView labelView = new TextView(this);
        labelView.setText(label);
        EditText valueView = new EditText(this);
        valueView.setInputType(inputType);
        valueView.setText(value);
        root.addView(labelView);
        root.addView(valueView);
        return valueView;
    }

    /**
     * An empty radius keeps the radius in force.
     */
    @Override
    public void onClick(View view) {
        layer.searchText = searchText.getText().toString();
        String radiusText = radius.getText().toString();
        // Example: "500" sets 500, and an empty field keeps the radius now in force; a number too
        // large for an int makes parseInt throw NumberFormatException.
        layer.radius = radiusText.length() > 0 ? Integer.parseInt(radiusText) : layer.getRequestParams().radius;
        for (Map.Entry<String, EditText> filter : filterValues.entrySet()) {
            // Each value shown in the form replaces the layer's filter under the same name.
            layer.getFilters().put(filter.getKey(), filter.getValue().getText().toString());
        }
        // The result is set before finish so the caller receives the updated layer.
        setResult(RESULT_OK, new Intent().putExtra("extra:layer", layer));
        finish();
    }
}
