/*
 * Lets the user view and change the server "host" value held by PropertyManager. Save stores the
 * text as typed, shows a toast asking for an app restart and finishes the activity. Back only pops
 * the fragment back stack.
 */
package me.pellera.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import property.PropertyManager;
import app.util.ToastUtils;
import me.pellera.android.R;

public class SettingsFragment extends Fragment {
    private EditText hostEdit;
    private Button saveButton;
    private Button backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_server_settings, container, false);
        hostEdit = (EditText) v.findViewById(R.id.serverHostEdit);
        saveButton = (Button) v.findViewById(R.id.saveButton);
        backButton = (Button) v.findViewById(R.id.backButton);
        // Concatenating with "" turns whatever getValue returns into a String; the field is filled
        // only when that text is non-empty.
        String host = ""+PropertyManager.getInstance().getValue("host");
        if (!host.isEmpty()) {
            hostEdit.setText(host);
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is stored without any checks, and the toast tells the user the setting
                // is saved and the app must be restarted.
                PropertyManager.getInstance().setValue("host", hostEdit.getText().toString());
                ToastUtils.showAppToastText("设置成功，请重新启动APP。");
                getActivity().finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this fragment without saving and without finishing the activity.
                getFragmentManager().popBackStack();
            }
        });
        return v;
    }


}
