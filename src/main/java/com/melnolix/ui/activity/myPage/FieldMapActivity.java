package com.melnolix.ui.activity.myPage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnolix.R;
import com.melnolix.model.base.City;
import com.melnolix.model.base.Field;
import com.melnolix.ui.activity.HHBaseActivity;
import com.melnolix.utils.SharedPreferencesUtil;

/**
 * Shows the coach's training field passed in the "fieldModel" extra: its name and its address
 * (city name + section + street). There is no map renderer.
 */
public class FieldMapActivity extends HHBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_map);

        // Back only finishes this screen. There is nothing to save.
        findViewById(R.id.ibtn_field_map_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // MyPageActivity passes null when the coach's field was not found; the texts then stay
        // empty.
        Field field = (Field) getIntent().getSerializableExtra("fieldModel");
        if (field == null) {
            return;
        }
        // An unknown city id leaves the city name out of the address.
        String cityName = "";
        // Both getConstants() and getCities() must be non-null here. The loop stops at the first
        // city whose id matches.
        for (City city : new SharedPreferencesUtil(this).getConstants().getCities()) {
            // The city's id must be non-null. A null field city id just matches nothing.
            if (city.getId().equals(field.getCity_id())) {
                cityName = city.getName();
                break;
            }
        }
        ((TextView) findViewById(R.id.tv_field_map_name)).setText(field.getName());
        ((TextView) findViewById(R.id.tv_field_map_address)).setText(cityName + field.getSection() + field.getStreet());
    }
}
