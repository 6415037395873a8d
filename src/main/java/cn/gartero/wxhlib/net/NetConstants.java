/*
 * Shared string keys and negative integer error codes for encryption, network and request
 * failures.
 */
package cn.gartero.wxhlib.net;

public interface NetConstants {

    String TSK = "beauty_girl";
    String DATA = "room_num";
    String KEY_CUR_PUB_KEY = "key_cur_pub_key";

    int ENCRYPT_ERROR = -9000;
    int NET_ERROR = -9001;
    int REQUEST_ERROR = -999999;
}
