// Stand-in for com.rilixtech CountryCodePicker (not served by any registry), written for this project: only the members the app calls.
// A country of the picker: ISO code, phone code (without '+') and name.
package com.rilixtech;

public class Country {

    private final String iso;
    private final String phoneCode;
    private final String name;

    Country(String iso, String phoneCode, String name) {
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    String getIso() {
        return iso;
    }

    /** The country's calling code without the '+', e.g. "91". */
    public String getPhoneCode() {
        return phoneCode;
    }

    String getName() {
        return name;
    }
}
