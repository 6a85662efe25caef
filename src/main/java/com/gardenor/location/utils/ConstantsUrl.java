/*
 * Holds the server IP and the normal and image ports, each fetched once from NativeConstantsUrl
 * when the class is initialized.
 */
package com.gardenor.location.utils;

import com.gardenor.location.jnibase.NativeConstantsUrl;

public class ConstantsUrl {


    public static final String IP = NativeConstantsUrl.getIpAddress();
    public static final int PORT = NativeConstantsUrl.getNormalPort();
    public static final int PORT_IMAGE = NativeConstantsUrl.getImagePort();

}
