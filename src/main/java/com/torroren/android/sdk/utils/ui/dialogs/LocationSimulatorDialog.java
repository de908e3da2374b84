/*
 * Shows a modal list of named places and, on Ok, hands the chosen place's coordinates to the
 * location service as a simulated position. createDialog fills locationMap through locationInit
 * and builds one SingleListItem per entry through initDialog. It then shows the dialog and swaps
 * in the Ok click handler, which reads singleListData and locationMap from that same call. One
 * instance is shared, so these fields hold the state of the dialog created last.
 */
package com.torroren.android.sdk.utils.ui.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.core.services.LocationService;
import com.torroren.android.sdk.ui.views.adapter.SingleListAdapter;
import com.torroren.android.sdk.ui.views.adapter.SingleListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class LocationSimulatorDialog {

    @Bean
    LocationService locationService;

    protected static class Coordinate {
        float latitude;
        float longitude;

        public Coordinate(float latitude, float longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public interface SelectedCallback {
        void locationSelected();
    }

    protected Activity activity;

    protected AlertDialog locationSimulatorDialog;
    /**
     * Insertion-ordered, so list positions follow the order in locationInit; repeat calls
     * overwrite values under the same keys without adding or reordering entries.
     */
    HashMap<String, Coordinate> locationMap = new LinkedHashMap<>();
    /**
     * Backs the list adapter; the Ok handler reads isChecked from these items to find the
     * selection.
     */
    List<SingleListItem> singleListData;

    @UiThread
    public void createDialog(Activity activity, final SelectedCallback selectedCallback) {
        this.activity = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Location Simulator");

        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_location_simulator, null);
        builder.setView(dialogView);
        builder.setCancelable(false);

        locationInit();
        initDialog(builder, dialogView);

        locationSimulatorDialog = builder.create();
        // This bean outlives the screen, so it lets go of the screen and the dialog once closed.
        locationSimulatorDialog.setOnDismissListener(dialog -> {
            this.activity = null;
            locationSimulatorDialog = null;
        });
        locationSimulatorDialog.show();

        final LocationSimulatorDialog lsDialog = this;

        // Replace the positive button handler after show so the dialog is closed explicitly
        Button btn = locationSimulatorDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Stops the location service first, then applies only the first checked item; if none is
        // checked no location is set, yet the dialog still closes and the callback still runs.
        btn.setOnClickListener(view -> {
            lsDialog.locationService.stop();
            for(int i = 0; i < lsDialog.singleListData.size(); i++){
                if(lsDialog.singleListData.get(i).isChecked){
                    Coordinate coordinate = lsDialog.locationMap.get(lsDialog.singleListData.get(i).name);
                    lsDialog.locationService.setLocationForSimulator(coordinate.latitude, coordinate.longitude);
                    break;
                }
            }

            // cancel also fires the dismiss listener, which clears activity and the dialog
            // reference before the callback runs.
            lsDialog.locationSimulatorDialog.cancel();

            selectedCallback.locationSelected();
        });
    }

    private void initDialog(AlertDialog.Builder builder, View dialogView) {
        // Declaring the positive button here is what lets createDialog fetch it with getButton
        // after show and rewire its click.
        builder.setPositiveButton("Ok", (dialog, which) -> {
        });

        ListView lvLocations = dialogView.findViewById(R.id.lvLocations);

        singleListData = new ArrayList<>();
        int position = 0;
        for (Map.Entry<String, Coordinate> entry : locationMap.entrySet()) {
            System.out.println(entry.getKey() + "/" + entry.getValue());
            // Only position 0 starts checked, so pressing Ok without changing anything selects the
            // first entry, Salzburg.
            singleListData.add(new SingleListItem(position,
                    (position == 0), entry.getKey()));
            position++;
        }
        SingleListAdapter adapter = new SingleListAdapter(activity, singleListData);
        lvLocations.setAdapter(adapter);
    }

    protected void locationInit() {
        // locations
        locationMap.put("Salzburg", new Coordinate(47.8094900F, 13.0550100F));
        locationMap.put("Rotterdam", new Coordinate(51.924420F, 4.477733F));
        locationMap.put("Shanghai", new Coordinate(31.230390F, 121.473700F));
        locationMap.put("Tokyo", new Coordinate(35.689487F, 139.69171F));
        // Drawn anew on each locationInit call: latitude in [-90, 90) and longitude in [-180,
        // 180); a Math.random() of 0.5 gives 0 for both.
        locationMap.put("-- random --", new Coordinate((float) ((Math.random() * 180) - 90),
                (float) ((Math.random() * 360) - 180)));
        locationMap.put("Berlin", new Coordinate(52.520008F, 13.404954F));
        locationMap.put("Johannesburg", new Coordinate(-26.204103F, 28.047304F));
        locationMap.put("New York", new Coordinate(40.712776F, -74.005974F));
        locationMap.put("San Jos\u00e9", new Coordinate(37.334790F, -121.88814F));
    }
}
