/*
 * Holds one shared set of push registrations; the fields are public and mutable, so a change is
 * seen by every later reader.
 */
package unnamed;

/**
 * The app's registrations with the phone makers' push services: the app ids and keys each service
 * gave it. These are settings; a build for other registrations sets its own.
 */
public class PushConfig {

    private static final PushConfig instance = new PushConfig();

    /**
     * PushUtils reads the OPPO and vivo ids when uploading a token and the Xiaomi id and key when
     * registering.
     */
    public String huaweiAppId = "100000001";
    public String oppoAppId = "30000001";
    public String oppoAppKey = "oncon-oppo-app-key";
    public String oppoAppSecret = "oncon-oppo-app-secret";
    public String vivoAppId = "10000001";
    public String xiaomiAppId = "2882303761500000001";
    public String xiaomiAppKey = "5000000000001";

    public static PushConfig getInstance() {
        return instance;
    }
}
