/*
 * Builds a dialog with one radio button per BackendEnvironment, in declaration order, and checks
 * the one EnvironmentSelector reports as selected. Tapping a button hands its environment to that
 * selector, and the close button dismisses the dialog.
 */
package com.obdalio.capacitor.plugin.testsettings.implementation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.obdalio.capacitor.plugin.testsettings.R;

/**
 * Lists the backend environments with the selected one checked; choosing one switches to it.
 */
public class TestSettingsFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_settings, container, false);
        RadioGroup radioGroup = view.findViewById(R.id.environmentRadioGroup);
        // One selector serves the whole view: it reads the current selection here and receives
        // every tap below.
        EnvironmentSelector environmentSelector = new EnvironmentSelector(requireContext());
        BackendEnvironment selected = environmentSelector.getSelectedEnvironment();
        for (BackendEnvironment environment : BackendEnvironment.values()) {
            RadioButton radioButton = new RadioButton(requireContext());
            radioButton.setId(View.generateViewId());
            radioButton.setText(environment.getDisplayName());
            radioGroup.addView(radioButton);
            // Set after addView, so that the RadioGroup sees the change and treats this button as
            // its checked one.
            radioButton.setChecked(environment == selected);
            // The selector's static listener carries the change to the plugin.
            radioButton.setOnClickListener(v -> environmentSelector.setSelectedEnvironment(environment, true));
        }
        // Close only dismisses the dialog, because each tap has already passed the selection on.
        view.findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
        return view;
    }
}
