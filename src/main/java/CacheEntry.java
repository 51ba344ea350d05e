/**
A cache entry holding the primary and fallback banner items.
*/
public final class CacheEntry
{
	/** The latest loaded primary banner item. */
	BannerItem primary;

	/** The latest loaded fallback banner item. */
	BannerItem fallback;

	/** The next time to reload the primary advertisement. */
	long primaryExpiry = -1;

	/** The next time to reload the fallback advertisement. */
	long fallbackExpiry;

	/** The flag whether the primary item is valid or not. */
	boolean primaryValid = false;

	/** The flag set once the expiry time of the fallback item has passed. */
	boolean fallbackValid = false;

	/**
	Returns the item that matches the current cache setting.
	@return The active item in this cache entry.
	*/
	final BannerItem getActive()
	{
		/*
			The primary item is returned if it is valid, otherwise the fallback item
			is returned.
		*/
		if (primaryValid)
			return primary;
		else
			return fallback;
	}

	/**
	Determines the validity of the primary and fallback items.
	*/
	final void refreshValidity()
	{
		/*
			Whether the current primary item is still valid or not will be
			determined by the difference between invalidation moment and the
			current moment.
		*/
		if (primaryExpiry > System.currentTimeMillis())
		{
			// The primary item stays valid only while its expiry lies in the future. The initial
			// -1 keeps it invalid until it is loaded.
			primaryValid = true;
		}
		else
		{
			primaryValid = false;
		}

		/*
			The fallback flag is set only once the expiry moment of the
			fallback item has passed.
		*/
		if(fallbackExpiry > System.currentTimeMillis())
		{
			// This flag has the opposite sense: it is true once the fallback expiry has been
			// reached.
			fallbackValid = false;
		}
		else
		{
			fallbackValid = true;
		}
	}
}
