package com.gartavia.utils;

/**
 * Constants shared by JuHeSdk, its containers and media.
 */
public class JuHeConstants {

    // Types of JuHeSdk.doJuHeSubmitGameData
    public static final String JUHE_DATA_CREATE_ROLE = "createRole";
    public static final String JUHE_DATA_ROLE_LOGIN = "roleLogin";
    public static final String JUHE_DATA_ROLE_LEVELUP = "roleLevelUp";

    /** Shared with the ad status service: signs the media's checks (sha256 of data + secret). */
    public static final String SJJH_NEW_AD_API_SECRET = "c3e1a7f0d25b4c8e9f6a0b1d7e2c5f83";
}
