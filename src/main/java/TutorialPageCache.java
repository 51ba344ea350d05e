/**
Holds the tutorial pages.
*/
final class TutorialPageCache
{
	static TutorialPage[] items;

	static int nextIndex;

	static boolean initialized;

	/**
	Initializes the pages and returns the first one.
	*/
	static TutorialPage initialize()
	{
		// Only the first of the four slots is filled here, and nextIndex restarts at 0.
		items = new TutorialPage[4];
		nextIndex = 0;

		/*
			Build the main page of the initial tutorial.
		*/
		items[0] = TutorialPage.create(0);

		initialized = true;
		return items[0];
	}
}
