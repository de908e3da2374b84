/*
 * Shows scanned recording modules as list rows, each with a checkbox, reading items from the
 * owning fragment's recModuleItems list instead of the adapter's own storage. When a box is
 * toggled, the shared listener finds the item through the position stored in the checkbox tag,
 * saves the checked state on that item and asks the fragment to check again whether all are
 * selected.
 */
package com.torroren.android.sdk.ui.elements.recmodule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.ui.fragments.RecordingModuleFragment;
import com.torroren.android.sdk.utils.log.LogAV;

import java.util.ArrayList;

/**
 * Custom adapter list for view Scanned modules and choose from them
 */
public class RecModuleListAdapter extends ArrayAdapter<RecModuleItem> {
    private static final int LAYOUT_ID = R.layout.recording_list_item;
    Context context;
    RecordingModuleFragment recordingModuleFragment;

    /**
     * One listener serves every row; it relies on getView having stored the row position as an
     * Integer tag before any toggle can happen.
     */
    CompoundButton.OnCheckedChangeListener cbBoxChangeList = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            getItem((Integer)compoundButton.getTag()).cbChecked = b;
            LogAV.d("Item: "+getItem((Integer)compoundButton.getTag()).getRecModuleId());
            recordingModuleFragment.checkIfAllSelected();
        }
    };

    public RecModuleListAdapter(RecordingModuleFragment recordingModuleFragment, ArrayList<RecModuleItem> recModuleItems) {
        super(recordingModuleFragment.getActivity(), LAYOUT_ID, recModuleItems);
        this.context = recordingModuleFragment.getActivity();
        this.recordingModuleFragment = recordingModuleFragment;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.recording_list_item, parent, false);

        RecModuleItem itemObject = getItem(position);

        TextView tvRecId = rowView.findViewById(R.id.tvRecId);
        // For id 7 and app name X the row reads "scan_id: 7   (X)".
        String recId = "scan_id: "+ Integer.toString(itemObject.getRecModuleId())+ "   (" + itemObject.appName +")";
        tvRecId.setText(recId);

        // Every T in the timestamp becomes a space, so an ISO-style date-time shows its date and
        // time parts separated by a space.
        String date = itemObject.timeStamp.replace("T"," ");
        TextView tvRecTime = rowView.findViewById(R.id.tvRecTime);
        tvRecTime.setText(date);

        TextView tvRecAuthentic = rowView.findViewById(R.id.tvRecAuthentic);
        tvRecAuthentic.setText(itemObject.authentic);

        CheckBox cbRecItem = rowView.findViewById(R.id.cbRecItem);
        // The saved state is applied before the listener is attached, so binding a row neither
        // writes back to the item nor calls checkIfAllSelected.
        cbRecItem.setChecked(itemObject.cbChecked);
        cbRecItem.setOnCheckedChangeListener(cbBoxChangeList);
        cbRecItem.setTag(position);

        return rowView;
    }


    /**
     * Count and items both come from the fragment's list, so that list is what the rows show and
     * what positions and checkbox tags index.
     */
    @Override
    public int getCount() {
        return recordingModuleFragment.recModuleItems.size();
    }

    @Nullable
    @Override
    public RecModuleItem getItem( int position) {
        return recordingModuleFragment.recModuleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
