/**
 * GradientPalette computes color gradients.
 * 
 */
public final class GradientPalette {

	/* Convolution kernels of size 3x3 and 5x5 (unused) */
	static {
		byte[][] smallSpreadKernel = { { 1, 2, 1 }, { 2, 4, 2 }, { 1, 2, 1 } };

		byte[][] largeSpreadKernel = { { 0, 1, 2, 1, 0 },
				{ 1, 3, 5, 3, 1 }, { 2, 5, 9, 5, 2 }, { 1, 3, 5, 3, 1 },
				{ 0, 1, 2, 1, 0 } };
	}

	/**
	 * Interpolate N colors from two colors given as integer ARGB.
	 * @param start starting color
	 * @param end ending color
	 * @param steps number of different colors to use
	 * @return array of interpolated colors
	 */
	public static final int[] createGradient(int start, int end, int steps) {
		int[] result = new int[steps];

		int len;

		// Zero steps gives an empty array. One step gives only the start color, which also avoids
		// dividing by len - 1 = 0.
		if ((len = result.length) == 0) {
			return result;
		}
		if(len == 1) {
			result[0] = start;
			return result;
		}
		
		// >>> keeps alpha unsigned in 0..255.
		int startA = start >>> 24;
		int startR = (start >>> 16) & 0xff;
		int startG = (start >>> 8) & 0xff;
		int startB = start & 0xff;
		
		int endA = end >>> 24;
		int endR = (end >>> 16) & 0xff;
		int endG = (end >>> 8) & 0xff;
		int endB = end & 0xff;

		// The shift applies to the difference, giving an 8.8 fixed-point step. Example: red from 0
		// to 255 in 3 steps gives a step of 32640 (127.5), so the colors are 0, 127, 255.
		int stepA = ((endA - startA << 8) / (len - 1));
		int stepR = ((endR - startR << 8) / (len - 1));
		int stepG = ((endG - startG << 8) / (len - 1));
		int stepB = ((endB - startB << 8) / (len - 1));
		
		/*
		 * Components are kept as 8.8 fixed point values; the first color is
		 * the starting one.
		 */
		int curA = startA << 8;
		int curR = startR << 8;
		int curG = startG << 8;
		int curB = startB << 8;

		result[0] = start;
		/*
		 * Build all required steps
		 */
		for (int i = 1; i < len; i++) {
			curA += stepA;
			curR += stepR;
			curG += stepG;
			curB += stepB;
			
			// Each fixed-point value is shifted so its integer part lands in its channel: alpha
			// bits 24-31, red 16-23, green 8-15, blue 0-7.
			result[i] = ( (curA << 16) & 0xff000000) | ( (curR << 8) & 0x00ff0000) |
				( (curG) & 0x0000ff00) | (curB >>> 8);
		}

		return result;
	}

}
