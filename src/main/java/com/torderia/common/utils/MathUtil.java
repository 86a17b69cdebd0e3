package com.torderia.common.utils;

import java.util.Random;

public class MathUtil {
	private static final Random random = new Random();

	/**
	 * A random int from min to max, both ends included.
	 */
	public static int getNumberBetween(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}
}
