/*
 * Lets one thread wait with a timeout on one of five private monitors while another thread wakes
 * it. The waits on A to D first set a matching flag, and the matching notify signals only while
 * that flag is set, then stores constants[1] != 0 in it. lockE has no flag, so notifyLockE always
 * signals. Interrupts are swallowed, so an interrupted wait simply returns early.
 */
package unnamed;

/*
 * 线程等待与唤醒门控
 */
public final class ThreadGate {

	private static boolean waitingB;
	private static int guard;
	private static final Object lockE;
	private static final Object lockB;
	private static final Object lockC;
	private static boolean waitingD;
	private static boolean waitingC;
	private static int[] constants;
	public static boolean waitingA;
	private static String constantData;
	private static final Object lockD;
	private static final Object lockA;

	static {
		decodeStrings();
		decodeConstants();
		lockA = new Object();
		lockB = new Object();
		lockC = new Object();
		lockD = new Object();
		lockE = new Object();
		// The flags read constants, so they are set only after decodeConstants has run.
		waitingA = constants[1] != 0;
		waitingB = constants[1] != 0;
		waitingC = constants[1] != 0;
		waitingD = constants[1] != 0;
	}

	public static boolean waitLockA() {
		waitingA = constants[0] != 0;
		long startTime = System.currentTimeMillis();
		waitLock(lockA, 400L);
		// Elapsed time alone decides the result: a wake after 150 ms returns constants[0] != 0,
		// while a full 400 ms timeout returns constants[1] != 0; an interrupted or spurious wake
		// counts as early.
		if (System.currentTimeMillis() - startTime < 400L) {
			return constants[0] != 0;
		}
		return constants[1] != 0;
	}
	public static void waitLockE(long timeout) {
		waitLock(lockE, timeout);
	}
	public static void waitLockD() {
		waitingD = constants[0] != 0;
		waitLock(lockD, 3000L);
	}
	/*
	 * 每四个字符拼成一个整数。
	 */
	private static void decodeConstants() {
		if (guard != guard) {
			int copy = guard;
		}
		String group = constantData;
		int count = group.length() / 4;
		constants = new int[count];
		for (int i = 0; i < count; i++) {
			constants[i] = group.charAt(i * 4) << 24 | group.charAt(i * 4 + 1) << 16
					| group.charAt(i * 4 + 2) << 8 | group.charAt(i * 4 + 3);
		}
	}
	public static void waitLockB() {
		waitingB = constants[0] != 0;
		waitLock(lockB, 2000L);
	}
	public static void notifyLockE() {
		notifyLock(lockE);
	}
	public static void notifyLockB() {
		if (waitingB) {
			notifyLock(lockB);
			waitingB = constants[1] != 0;
		}
	}
	private static void notifyLock(Object object) {
		// notifyAll must run while holding the object's monitor, or it throws
		// IllegalMonitorStateException.
		synchronized (object) {
			object.notifyAll();
		}
	}
	public static void notifyLockC() {
		if (waitingC) {
			notifyLock(lockC);
			waitingC = constants[1] != 0;
		}
	}
	private static void waitLock(Object object, long timeout) {
		synchronized (object) {
			try {
				// wait releases the monitor while parked, so a notify on the same object can enter
				// and wake this thread.
				object.wait(timeout);
			} catch (InterruptedException e) {
			}
		}
	}
	public static void notifyLockA() {
		if (waitingA) {
			notifyLock(lockA);
			waitingA = constants[1] != 0;
		}
	}
	public static void waitLockC() {
		waitingC = constants[0] != 0;
		waitLock(lockC, 2000L);
	}
	private static void decodeStrings() {
		if (guard != guard) {
			int copy = guard;
		}
		constantData = decode(new byte[] { });
	}
	public static void notifyLockD() {
		if (waitingD) {
			notifyLock(lockD);
			waitingD = constants[1] != 0;
		}
	}
	/*
	 * 解码内嵌字符串，校验失败时返回空串。
	 */
	private static String decode(byte[] data) {
		if (guard != guard) {
			int copy = guard;
		}
		int l = data.length - 2;
		byte[] dec = new byte[l];
		byte[] key = { };
		for (int i = 0; i < l; i++) {
			// Each byte is XORed with a position term and a key byte before a second key byte is
			// subtracted; the checksum check below then decides whether the text is kept.
			dec[i] = (byte) (((data[i] & 0xff ^ i * 43 & 0xff ^ key[i * 13 + 1 & 0xf] & 0xff) & 0xff)
					- (key[i * 1 + 0 & 0xf] & 0xff) & 0xff);
		}

		int h = 0;
		for (int j = 0; j < l; j++) {
			h = h * 31 + (dec[j] & 0xff) & 0xffff;
		}

		if (h != ((data[l] & 0xff) << 8 | data[l + 1] & 0xff)) {
			return "";
		}
		try {
			return new String(dec, 0, l, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
