package com.ellelin.mobile.utils;

public class ProfilingUtils {

	public static interface ProfilingConstants {
		// preferences keys
		String PREF_KEY_PROF_ENABLED = "PROF_ENABLED";     // общее включение/выключение профилирования, false в приоритете над остальными
		String PREF_KEY_FPS = "PROF_FPS";                  // включение/выключений отображения FPS
		String PREF_KEY_UPDATE = "PROF_UPD";               // включение/выключение замеров производительности Update
		String PREF_KEY_DRAW = "PROF_DRAW";                // включение/выключение замеров производительности Draw
		String PREF_KEY_GC = "PROF_GC";                    // визуализация сборки мусора
		String PREF_KEY_MOTION = "PROF_MOTION";            // включение/выключение рассчета производительности Motion
		String PREF_KEY_INSTRUMENT_ENABLED = "INSTRUMENT_ENABLED";


	}

	public static class FpsMeter {

		final static float SECOND_IN_MILLIS = 1000f;

		private final int MAX_TICKS;

		private int fps = 0;
		private int lastTickNum = 0;
		private long millisPassed = 0;

		public FpsMeter(int maxTicks) {
			MAX_TICKS = maxTicks;
		}

		/**
		 * @return возвращает количество кадров в секунду
		 */
		public int get() {
			return fps;
		}

		/**
		 * fps is recomputed once per MAX_TICKS ticks from the summed delta in milliseconds: 30
		 * ticks over 500 ms give 30 / 0.5 = 60.
		 */
		public void tick(long time, long delta) {
			millisPassed += delta;
			if (lastTickNum % MAX_TICKS == 0) {
				// A zero sum keeps the previous value instead of dividing by zero.
				if (millisPassed != 0) {
					fps = (int) (MAX_TICKS / (millisPassed / SECOND_IN_MILLIS));
				}
				millisPassed = 0;
				lastTickNum = 0;
			}
			lastTickNum++;
		}

		public void update(long time, long delta) {
			tick(time, delta);
		}

	}

	private ProfilingUtils() {
	}

}
