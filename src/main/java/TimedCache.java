/**
 * Holds two BannerItems and returns the first while expiresAt is still in the future, otherwise
 * the second. The choice is recomputed on every getCurrent and set call, and a missing item is
 * created empty when it is requested.
 */
public final class TimedCache {
	BannerItem first, second;
	/**
	 * Starts at -1, so the second item is used until set is called with a later expiry.
	 */
	long expiresAt = -1, lastUpdated;
	boolean useFirstCache = false;
	
	/**
	 * Requests the current {@code BannerItem}.
	 */
	public final BannerItem getCurrent() {
		updateState();
		return useFirstCache ? getFirst() : getSecond();
	}
	
	/**
	 * Updates this store.
	 */
	public final void set(BannerItem first, BannerItem second, long expiresAt, long lastUpdated) {
		this.first = first;
		this.second = second;
		this.expiresAt = expiresAt;
		this.lastUpdated = lastUpdated;
		updateState();
	}
	
	final void updateState() {
		if(expiresAt > System.currentTimeMillis()) {
			useFirstCache = true;
		} else {
			useFirstCache = false;
		}
	}
	
	/**
	 * Requests the first {@code BannerItem}.
	 */
	public final BannerItem getFirst() {
		if(first == null) {
			first = new BannerItem();
		}
		return first;
	}
	
	/**
	 * Requests the second {@code BannerItem}.
	 */
	public final BannerItem getSecond() {
		if(second == null) {
			second = new BannerItem();
		}
		return second;
	}
}
