/*
 * Interface used only as a holder of string constants: a data file name, four storage keys and
 * five ID values, readable by any class that names Constants.
 */
package cn.gartero.usagetime.utils;

public interface Constants {

    String USAGE_DATA_FILE = "usage_data_file";
    String KEY_USAGE_FLAG_HOUR = "key_usage_flag_hour";
    String KEY_SUPER_MODE_START_TIME = "key_super_mode_start_time";
    String KEY_BLOCK_AQY_AD_NUM = "key_block_aqy_ad_num";
    String KEY_BLOCK_TX_AD_NUM = "key_block_tx_ad_num";

    String APPID = "YOUR_APP_ID";
    String SplashPosID = "YOUR_SPLASH_POS_ID";
    String APPInfoPosID = "YOUR_APP_INFO_POS_ID";
    String PlayPosID = "YOUR_PLAY_POS_ID";
    String CleanPosID = "YOUR_CLEAN_POS_ID";
}
