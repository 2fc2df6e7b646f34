/*
 * Queues suggestions and shows them one at a time in a strip: the text slides in, pauses, scrolls
 * off, and pauses again before the next entry is taken. All state is static: the queue, the shown
 * suggestion, a state code, the scroll offset and a frame counter. advance steps this state once
 * per call, and paint draws from it. addSuggestion and queueSuggestion first let tryMerge fold
 * repeated or related text into the shown or last queued entry, and append only when tryMerge
 * returns false. Every constant, including the state codes, comes from intTable.
 */
package unnamed;

/** Управление и отображение списка подсказок на экране */
public final class SuggestionPanel {
	private static SyncVector suggestions;
	private static Suggestion current;
	private static int state;
	private static int scrollX;
	private static int baseY;
	private static int textWidth;
	private static int elapsed;
	private static int lineHeight;

	// Методы

	/** Инициализация */
	static {
		// Decoding must come before parsing, and both must finish before intTable is read just
		// below.
		initConfigText();
		parseIntTable();
		
		suggestions = new SyncVector();
		// The initial state is the intTable[16] code, in which advance pulls the next queued entry
		// and isIdle can report idle.
		state = SuggestionPanel.intTable[16];
		baseY = SuggestionPanel.intTable[8];
		lineHeight = SuggestionPanel.intTable[14];
	}
	
	/** Добавить новую подсказку */
	public static void addSuggestion(final String text, final int delay, final BitmapFont style) {
		// Text for which PageNavigator.isEnabled is true is neither merged nor queued.
		if (PageNavigator.isEnabled(text)) {
			return;
		}
		
		if (!tryMerge(text)) {
			if (Engine.screenWidth == intTable[17]) {
				baseY = intTable[13];
			}
			
			// Once the queue exceeds intTable[6] entries, the entry at index intTable[9] is
			// removed before appending.
			if (suggestions.size() > intTable[6]) suggestions.removeElementAt(intTable[9]);
			suggestions.addElement(new Suggestion(text, style, delay));
		}
	}
	
	/** Попытка объединить с текущей */
	private static boolean tryMerge(final String newSuggestion) {
		// An exact repeat of the shown or last queued text gives the same result as a merge, so
		// the caller does not queue it.
		if ((current != null) && (current.text != null) && newSuggestion.equals(current.text)) {
			return (intTable[13] != 0);
		} else if ((suggestions.size() > 0) && newSuggestion.equals(((Suggestion)suggestions.lastElement()).text)) {
			return (intTable[13] != 0);
		}
		
		int newSuggestionLength = newSuggestion.length();
		
		// Text shorter than intTable[11] chars has no prefix to compare, so it returns the
		// intTable[9] result and changes nothing.
		if (newSuggestionLength < intTable[11]) {
			return (intTable[9] != 0);
		}
		
		String s1;
		String s2;
		int diff;
		
		// Merging into the shown suggestion needs state below intTable[12] and both texts equal on
		// chars intTable[9] up to intTable[11].
		if ((current != null) && (current.text != null) && (state < intTable[12]) && (current.text.length() >= intTable[11]) && newSuggestion.substring(intTable[9], intTable[11]).equals(current.text.substring(intTable[9], intTable[11]))) {
			diff = intTable[18];
			
			// diff starts at intTable[18] and moves right while the chars match and lie outside
			// the range intTable[19] to intTable[20]. For example, if three such matching chars
			// follow the start, the appended tail begins three chars later.
			while (diff < newSuggestionLength && diff < current.text.length()) {
				if ((newSuggestion.charAt(diff) < intTable[19] || newSuggestion.charAt(diff) > intTable[20]) && newSuggestion.charAt(diff) == current.text.charAt(diff)) {
					diff++;
				} else {
					break;
				}
			}
			
			s2 = newSuggestion.substring(diff, newSuggestion.length());
			// After the tail is appended, the width is remeasured, state is set to the pause code
			// intTable[8], and elapsed is reset. The longer text then gets a full pause.
			current.text += ", " + s2;
			textWidth = current.style.measureWidth(current.text);
			state = intTable[8];
			elapsed = intTable[9];
			return (intTable[13] != 0);
		} else if ((suggestions.size() > 0) && ((s1 = ((Suggestion)suggestions.lastElement()).text).length() >= intTable[11]) && newSuggestion.substring(intTable[9], intTable[11]).equals(s1.substring(intTable[9], intTable[11]))) {
			diff = intTable[18];
			
			while (diff < newSuggestionLength && diff < s1.length()) {
				if ((newSuggestion.charAt(diff) < intTable[19] || newSuggestion.charAt(diff) > intTable[20]) && newSuggestion.charAt(diff) == s1.charAt(diff)) {
					diff++;
				} else {
					break;
				}
			}
			
			s2 = newSuggestion.substring(diff, newSuggestion.length());
			((Suggestion)suggestions.lastElement()).text = s1 + ", " + s2;
			return (intTable[13] != 0);
		}
		
		return (intTable[9] != 0);
	}
	
	/** Отрисовка */
	public static void paint(ScaledGraphics w) {
		int pY = baseY;
		int pX = Engine.screenHeight - intTable[0];
		int frameHeight = lineHeight;
		
		int width = Engine.screenWidth;
		
		if (Engine.touchEnabled) {
			if (Engine.screenWidth >= intTable[1]) {
				pY = intTable[2];
				width = Engine.screenWidth - intTable[3];
			} else {
				pY = intTable[4];
				width = Engine.screenWidth - intTable[5] - intTable[6];
			}
			pX = Engine.screenHeight - intTable[7];
			
			// In touch mode paint rewrites baseY, which advance uses as the scroll target and
			// edge. The layout chosen here therefore shapes the next animation steps.
			baseY = pY + intTable[8];
		}
		
		// Nothing is drawn while no suggestion is current or while a menu with a first item is
		// open.
		if (current != null && (Engine.currentMenu == null || Engine.currentMenu.firstItem == null)) {
			w.setClip(intTable[9], intTable[9], Engine.screenWidth, Engine.screenHeight);
			
			if (Engine.touchEnabled) {
				PanelRenderer.drawButtonFrame(pY, pX - intTable[10], width + intTable[6], frameHeight + intTable[11], w);
			} else {
				w.setColor(intTable[9]);
				w.fillRect(pY - intTable[8], pX, width + intTable[8], frameHeight);
			}
			
			// The tighter clip cuts off the text drawn at scrollX wherever it extends past the
			// strip while sliding or scrolling.
			w.setClip(pY, pX, width, frameHeight);
			current.style.drawText(w, current.text, scrollX, pX + intTable[12], intTable[9]);
		}
	}
	
	/** Нет ли активных подсказок */
	public static boolean isIdle() {
		// This gives the intTable[13] result only when state equals intTable[16] and the queue is
		// empty.
		return (state == intTable[16] && suggestions.size() == 0) ? (intTable[13] != 0) : (intTable[9] != 0);
	}
	
	/** Очистка всего */
	public static void clear() {
		suggestions.removeAllElements();
		current = null;
		state = intTable[16];
		elapsed = intTable[9];
	}
	
	/** Продвинуть состояние */
	public static void advance() {
		// Въезд текста
		if (state == 0) {
			// Each step covers the remaining gap to baseY divided by intTable[12], so the slide
			// slows as it nears baseY. With a divisor of 4, a gap of 240 moves 60, then 45.
			int deltaX = (baseY - scrollX) / intTable[12];
			scrollX += deltaX;
			
			// Once within intTable[12] of baseY, the position snaps to baseY + intTable[8] and the
			// pause starts.
			if (scrollX - baseY < intTable[12]) {
				scrollX = baseY + intTable[8];
				state = intTable[8];
				elapsed = intTable[9];
			}
		// Пауза на экране
		} else if (state == intTable[8]) {
			elapsed += intTable[13];
			
			// elapsed grows by intTable[13] per call, and the pause ends when it exceeds the
			// suggestion's priority.
			if (elapsed > current.priority) {
				state = intTable[12];
				elapsed = intTable[9];
			}
		// Скрол текста
		} else if (state == intTable[12]) {
			// The step is intTable[15] or intTable[8], depending on whether the text's right end
			// is left of the threshold.
			if (scrollX + textWidth < baseY + Engine.screenWidth - intTable[14]) {
				scrollX -= intTable[15];
			} else {
				scrollX -= intTable[8];
			}
			
			// Текст ушёл за край - переходим к паузе
			if ((scrollX + textWidth) < baseY) {
				state = intTable[10];
				elapsed = intTable[9];
			}
		// Пауза перед следующей подсказкой
		} else if (state == intTable[10]) {
			elapsed += intTable[13];
			
			if (elapsed > intTable[6]) {
				state = intTable[16];
				elapsed = intTable[9];
			}
		// Берём следующую подсказку из очереди
		} else if (state == intTable[16]) {
			if (suggestions.size() > 0) {
				Suggestion s = (Suggestion)suggestions.firstElement();
				suggestions.removeElementAt(intTable[9]);
				
				// An entry whose text equals the one just shown is dropped and the state is left
				// as it was, so the next call tries the following entry.
				if ((current == null) || !s.text.equals(current.text)) {
					current = s;
					textWidth = s.style.measureWidth(current.text);
					
					elapsed = intTable[9];
					state = intTable[9];
					// Starting at screenWidth places the text at the right edge before it slides
					// toward baseY.
					scrollX = Engine.screenWidth;
				}
			} else {
				current = null;
			}
		}
	}

	// Настройка

	private static int[] intTable;
	private static String configText;

	private static void parseIntTable() {
		String data = configText;

	int count = data.length() / 4;
		intTable = new int[count];
		for (int i = 0; i < count; i++) {
			// Four chars are packed into one big-endian int, as in Suggestion.
			intTable[i] = (data.charAt(i * 4) << 24) | (data.charAt(i * 4 + 1) << 16) | (data.charAt(i * 4 + 2) << 8) | data.charAt(i * 4 + 3);
		}
	}

	private static void initConfigText() {
		byte data[] = {};
		configText = decodeBytes(data);
	}

	private static String decodeBytes(byte data[]) {
		// The layout is the same as in Suggestion, with a two-byte trailing checksum, but the
		// per-position mask uses different multipliers.
		int length = data.length - 2, sum = 0;
		byte[] result = new byte[length];
		final byte[] key = {};
		
		for (int i = 0; i < length; i++) {
			int mask1 = (((i * 13) & 0xff) ^ (key[(i * 7 + 9) & 0x0f] & 0xff));
			int mask2 = (int)(data[i] & 0xff) ^ mask1;
			int mask3 = mask2 - (int)(key[(i * 1 + 0) & 0x0f] & 0xff);
			result[i] = (byte)(mask3 & 0xff);
		}
		
		for (int i = 0; i < length; ++i) {
			sum = (sum * 31 + (int)(result[i] & 0xff)) & 0xffff;
		}

		int checksum = ((int)(data[length] & 0xff) << 8) | (int)(data[length + 1] & 0xff);
		String string = "";

		if (sum == checksum) {
			try {
				string = new String(result, 0, length, "UTF-8");
			} catch (Exception e) {
			}
		}

		return string;
	}
	/** Добавить подсказку в очередь */

	public static void queueSuggestion(String text) {

		// This takes the same path as addSuggestion, but the new entry gets Suggestion's default
		// font and duration.
		if (PageNavigator.isEnabled(text)) {
			return;
		}

		if (!tryMerge(text)) { // пытаемся объединить с текущей
			if (Engine.screenWidth == SuggestionPanel.intTable[17]) {
				baseY = intTable[13];
			}

			if (suggestions.size() > SuggestionPanel.intTable[6]) { // если очередь переполнена - удаляем самую старую подсказку
				suggestions.removeElementAt(SuggestionPanel.intTable[9]);
			}

			suggestions.addElement(new Suggestion(text)); // добавляем в очередь
		}

	}
}
