package com.elvovan.maab.listeners;

/**
 * Told by the OTP input view when the full one-time code has been entered.
 */
public interface OtpListener {
    void onOtpEntered(String otp);
}
