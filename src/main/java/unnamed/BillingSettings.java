package unnamed;

/**
 * The game's Google Play billing settings: the app's licence key and the products it sells.
 */
public class BillingSettings {
    public String base64PublicKey;
    public String[] productIds;

    public static BillingSettings get() {
        BillingSettings settings = new BillingSettings();
        settings.base64PublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
        settings.productIds = new String[] { "coins_pack_small", "coins_pack_large" };
        return settings;
    }
}
