/*
 * Gson fills this model of one API server from JSON. adSlot is transient, so Gson neither reads
 * nor writes it. Only setAdSlot marks an entry as an ad placeholder; such an entry has null key,
 * country and config.
 */
package vpn.master.model;

/**
 * One server of the API's answers. A new Server with an ad slot set is a list entry for an ad.
 */
public class Server {
	private int id;
	private String serverKey;
	private String countryCode;
	private String countryName;
	private double load;
	/**
	 * Boxed, so a server without a rank in the JSON keeps null instead of 0.
	 */
	private Integer rank;
	private String premium;
	private String config;
	private String username;
	private String password;
	private int allowedAppsMode;
	private transient boolean adSlot;

	public int getId() {
		return this.id;
	}

	public String getServerKey() {
		return this.serverKey;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public String getCountryName() {
		return this.countryName;
	}

	public double getLoad() {
		return this.load;
	}

	public Integer getRank() {
		return this.rank;
	}

	public boolean isPremium() {
		// Only the exact string "1" counts as premium; null, "0" or "true" all give false.
		return "1".equals(this.premium);
	}

	public void setPremiumFlag(String premium) {
		this.premium = premium;
	}

	public String getConfig() {
		return this.config;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return this.password;
	}

	public int getAllowedAppsMode() {
		return this.allowedAppsMode;
	}

	public boolean isAdSlot() {
		return this.adSlot;
	}

	public void setAdSlot(boolean adSlot) {
		this.adSlot = adSlot;
	}
}
