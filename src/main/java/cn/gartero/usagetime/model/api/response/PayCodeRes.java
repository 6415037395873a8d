package cn.gartero.usagetime.model.api.response;

/**
 * Holds a code string, a float money amount and an int type. TYPE_RMB_GOLD (1) and TYPE_RMB_TRY
 * (2) name the type values, though setType accepts any int.
 */
public class PayCodeRes {
    public static final int TYPE_RMB_GOLD = 1;
    public static final int TYPE_RMB_TRY = 2;


    private String code;
    private float money;
    private int type;

    public String getCode() {
        return code;
    }

    public float getMoney() {
        return money;
    }

    public int getType() {
        return type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setType(int type) {
        this.type = type;
    }
}
