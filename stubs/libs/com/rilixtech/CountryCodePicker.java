// Stand-in for com.rilixtech CountryCodePicker (not served by any registry), written for this project: only the members the app calls.
// Shows the selected country's code; a tap opens a list of countries to choose from.
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class CountryCodePicker extends TextView {

    /** The countries offered, the first being selected at start. */
    static final List<Country> COUNTRIES = Arrays.asList(
            new Country("US", "1", "United States"),
            new Country("IN", "91", "India"),
            new Country("GB", "44", "United Kingdom"),
            new Country("DE", "49", "Germany"),
            new Country("FR", "33", "France"),
            new Country("CA", "1", "Canada"),
            new Country("AU", "61", "Australia"),
            new Country("MX", "52", "Mexico"),
            new Country("BR", "55", "Brazil"),
            new Country("JP", "81", "Japan"));

    private Country selected = COUNTRIES.get(0);
    private TextView phoneNumberView;
    private OnCountryChangeListener onCountryChangeListener;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        showSelected();
        setOnClickListener(v -> chooseCountry());
    }

    /** The phone number field typed after the code; it gets the focus once a country is chosen. */
    public void registerPhoneNumberTextView(TextView textView) {
        phoneNumberView = textView;
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        onCountryChangeListener = listener;
    }

    private void showSelected() {
        setText(selected.getIso() + " +" + selected.getPhoneCode());
    }

    private void chooseCountry() {
        String[] labels = new String[COUNTRIES.size()];
        for (int i = 0; i < labels.length; i++) {
            Country country = COUNTRIES.get(i);
            labels[i] = country.getName() + " (+" + country.getPhoneCode() + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, (dialog, which) -> {
                    selected = COUNTRIES.get(which);
                    showSelected();
                    if (onCountryChangeListener != null) onCountryChangeListener.onCountrySelected(selected);
                    if (phoneNumberView != null) phoneNumberView.requestFocus();
                })
                .show();
    }

    /** Told when the user picks a country. */
    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }
}
