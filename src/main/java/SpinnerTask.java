/**
 * Animates a wait indicator under an alert's text: every 750 ms it rewrites the text as the
 * original message plus four dots, 0 to 4 of them filled, until interrupted.
 */
final class SpinnerTask implements Runnable {
	private AlertDialog view;

	SpinnerTask(AlertDialog dialog) {
		super();
		this.view = dialog;
	}

	public final void run() {
		int tick = 0;
		final String message = this.view.getAlertText();
		while (true) {
			StringBuffer spinner = new StringBuffer();
			spinner.append(message);
			spinner.append('\n');
			for (int i = 0; i < tick % 5; i++)
				spinner.append('\u25CF');
			for (int i = tick % 5; i < 4; i++)
				spinner.append('\u25CB');
			this.view.setAlertText(spinner.toString());
			tick++;
			try {
				Thread.sleep(750);
			}
			catch (InterruptedException exception) {
				break;
			}
		}
	}
}
