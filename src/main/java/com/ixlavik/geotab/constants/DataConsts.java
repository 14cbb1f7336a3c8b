/*
 * Shared string key and integer codes; the fields are static but not final.
 */
package com.ixlavik.geotab.constants;

public class DataConsts {

    public static String SP_USERINFO = "sp_user";
    public static int RUNNING = 0;
    public static int THREE_DAY = 3;
    public static int TWO_DAY = 2;
    public static int ONE_DAY = 1;
    public static int LOCATION = 9;

}
