package com.jaltalin.linkus.model;

import android.text.TextUtils;

import java.net.InetAddress;

/**
 * The SIP registration data taken from a login result: where to register, as whom, and how.
 */
public class RegisterModel {

    private final String ipAdderss;
    private final int port;
    private final String password;
    private final String registerName;
    private final int transport;
    private final int strp;
    private final String realIpAddr;

    public RegisterModel(LoginResultModel loginResult) {
        ipAdderss = loginResult.getSipAddress();
        String registerPort = TextUtils.isEmpty(loginResult.getRegisterPort())
                ? loginResult.getSipport() : loginResult.getRegisterPort();
        port = toInt(registerPort, 5060);
        password = loginResult.getSippasswd();
        registerName = loginResult.getRegistername();
        transport = toInt(loginResult.getTransport(), 0);
        strp = toInt(loginResult.getStrp(), 0);
        realIpAddr = resolve(ipAdderss);
    }

    /** Address to register to, as the PBX gave it (an IP or a host name). */
    public String getIpAdderss() {
        return ipAdderss;
    }

    public int getPort() {
        return port;
    }

    public String getPassword() {
        return password;
    }

    public String getRegisterName() {
        return registerName;
    }

    /** 0 UDP, 1 TCP, 2 TLS. */
    public int getTransport() {
        return transport;
    }

    /** 1 when SRTP is on. */
    public int getStrp() {
        return strp;
    }

    /** The IP the register address resolves to, or the address itself when it can't be resolved. */
    public String getRealIpAddr() {
        return realIpAddr;
    }

    private static int toInt(String text, int fallback) {
        if (TextUtils.isEmpty(text)) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String resolve(String address) {
        if (TextUtils.isEmpty(address)) {
            return address;
        }
        try {
            return InetAddress.getByName(address).getHostAddress();
        } catch (Exception e) {
            return address;
        }
    }
}
