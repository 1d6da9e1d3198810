/*
 * Draws text from three bitmap glyph sheets (sizes 1, 2, 3) that are loaded once when the class
 * initialises. stringWidth and drawString share charWidth for each character's advance, and
 * drawString also uses charIndex to find the glyph's cell on a sheet. drawString measures the
 * whole string first to apply alignment, then clips to one cell per character and draws the full
 * sheet offset so that only that glyph shows. At the end it restores the caller's clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

	/**
	 * These stay null if loading fails, because the static block swallows the exception.
	 */
	public static Image smallFont;
	
	public static Image mediumFont;
	
	public static Image largeFont;

	/**
	 * These are the cell sizes on each sheet and set the per-glyph clip; the pen then advances by
	 * charWidth, which can be narrower than the cell.
	 */
	public static int smallCharWidth = 8;

	public static int smallCharHeight = 9;

	public static int mediumCharWidth = 9;

	public static int mediumCharHeight = 10;

	public static int largeCharWidth = 17;

	public static int largeCharHeight = 13;

	static {
		try {
			smallFont = Image.createImage("/SmallChars.i");
			mediumFont = Image.createImage("/MediumChars.i");
			largeFont = Image.createImage("/LargeChars.i");
		} catch (Exception e) {
		}
	}

	/**
	 * Sums the advances; for example, "Hi" at size 1 gives 7 + 6 = 13.
	 */
	public static int stringWidth(String text, int fontSize) {
		int total = 0;
		for (int index = 0; index < text.length(); index++)
			total += charWidth(text.charAt(index), fontSize);
		return total;
	}

	public static void drawString(Graphics graphics, String text,
			int x, int y, int fontSize, int align) {
		// Right alignment (2) starts one pixel further left.
		if (align == 2)
			x = x - 1;
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		int drawX = x;
		int glyph = 0;
		int advance = 0;
		// Moves x to the end of the text so that x - drawX is the full width; centring a 13-pixel
		// string moves drawX left by 13 / 2 = 6.
		for (int index = 0; index < text.length(); index++)
			x += charWidth(text.charAt(index), fontSize);
		// align: 0 = left, 1 = centre, otherwise right
		if (align == 1)
			drawX -= (x - drawX) / 2;
		else if (align != 0)
			drawX -= (x - drawX);
		for (int index = 0; index < text.length(); index++) {
			glyph = charIndex(text.charAt(index));
			advance = charWidth(text.charAt(index), fontSize);
			if (fontSize == 1)
				graphics.setClip(drawX, y, smallCharWidth,
						smallCharHeight);
			else if (fontSize == 2)
				graphics.setClip(drawX, y, mediumCharWidth,
						mediumCharHeight);
			else
				graphics.setClip(drawX, y, largeCharWidth,
						largeCharHeight);
			// glyph sheets hold 10 characters per row
			int row = glyph / 10;
			if (fontSize == 1)
				graphics.drawImage(smallFont, drawX
						- (glyph - 10 * row) * smallCharWidth, y - row
						* smallCharHeight, 20);
			else if (fontSize == 2)
				graphics.drawImage(mediumFont, drawX
						- (glyph - 10 * row) * mediumCharWidth, y - row
						* mediumCharHeight, 20);
			else
				graphics.drawImage(largeFont, drawX
						- (glyph - 10 * row) * largeCharWidth, y - row
						* largeCharHeight, 20);
			drawX += advance;
		}
		// Restores the saved clip.
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Uppercase and lowercase letters share a width at every size, characters not listed get the
	 * default for their size, and any size other than 1 to 3 gives 0.
	 */
	private static int charWidth(char ch, int fontSize) {
		if (fontSize == 1)
			if ((ch == 'M') || (ch == 'm') || (ch == 'T')
					|| (ch == 't') || (ch == 'W')
					|| (ch == 'w') || (ch == '/')
					|| (ch == '@') || (ch == '*')
					|| (ch == '#') || (ch == '$'))
				return 8;
			else if ((ch == 'I') || (ch == 'i')
					|| (ch == 'J') || (ch == 'j')
					|| (ch == '1'))
				return 6;
			else if ((ch == '[') || (ch == ']')
					|| (ch == ','))
				return 5;
			else if ((ch == ':') || (ch == '.')
					|| (ch == '\'') || (ch == '!')
					|| (ch == ' '))
				return 4;
			else
				return 7;
		if (fontSize == 2)
			if ((ch == ':') || (ch == '.') || (ch == '\'')
					|| (ch == '!'))
				return 4;
			else if ((ch == '[') || (ch == ']')
					|| (ch == '(') || (ch == ')')
					|| (ch == ',') || (ch == ' '))
				return 5;
			else if ((ch == '/') || (ch == '*')
					|| (ch == '#') || (ch == 'W')
					|| (ch == 'w') || (ch == 'M')
					|| (ch == 'm'))
				return 9;
			else if ((ch == 'I') || (ch == 'i')
					|| (ch == 'J') || (ch == 'j'))
				return 6;
			else
				return 8;
		if (fontSize == 3) {
			if ((ch == ':') || (ch == '.') || (ch == ',')
					|| (ch == '!') || (ch == '\'')
					|| (ch == 'I') || (ch == 'i'))
				return 5;
			else if ((ch == '/') || (ch == ' '))
				return 6;
			else if ((ch == '[') || (ch == ']'))
				return 7;
			else if ((ch == '1') || (ch == '*'))
				return 8;
			else if ((ch == 'E') || (ch == 'e')
					|| (ch == 'J') || (ch == 'j')
					|| (ch == 'P') || (ch == 'p')
					|| (ch == 'S') || (ch == 's')
					|| (ch == 'Z') || (ch == 'z')
					|| (ch == '?') || (ch == '$'))
				return 10;
			else if ((ch == 'B') || (ch == 'b')
					|| (ch == 'C') || (ch == 'c')
					|| (ch == 'D') || (ch == 'd')
					|| (ch == 'T') || (ch == 't')
					|| (ch == '4') || (ch == '#'))
				return 11;
			else if ((ch == 'G') || (ch == 'g')
					|| (ch == 'H') || (ch == 'h')
					|| (ch == 'N') || (ch == 'n')
					|| (ch == 'O') || (ch == 'o')
					|| (ch == 'R') || (ch == 'r')
					|| (ch == 'U') || (ch == 'u'))
				return 12;
			else if ((ch == 'A') || (ch == 'a')
					|| (ch == 'K') || (ch == 'k')
					|| (ch == 'Q') || (ch == 'q')
					|| (ch == 'V') || (ch == 'v')
					|| (ch == 'X') || (ch == 'x')
					|| (ch == 'Y') || (ch == 'y')
					|| (ch == '&'))
				return 13;
			else if ((ch == 'W') || (ch == 'w'))
				return 17;
			else
				return 9;
		}
		return 0;
	}

	/**
	 * Folds case so that letters map to 0–25, '1'–'9' to 26–34, '0' to 35 and the listed
	 * punctuation to 36–49; every other character, including space, maps to 50.
	 */
	private static int charIndex(char ch) {
		if ((ch >= 'A') && (ch <= 'Z'))
			return ch - 'A';
		if ((ch >= 'a') && (ch <= 'z'))
			return ch - 'a';
		if ((ch >= '1') && (ch <= '9'))
			return ch - '1' + 26;
		if (ch == '0')
			return 35;
		if (ch == ':')
			return 36;
		if (ch == '$')
			return 37;
		if (ch == '(')
			return 38;
		if (ch == ')')
			return 39;
		if (ch == '.')
			return 40;
		if (ch == '/')
			return 41;
		if (ch == '&')
			return 42;
		if ((ch == '"') || (ch == '\''))
			return 43;
		if (ch == '@')
			return 44;
		if (ch == '!')
			return 45;
		if (ch == ',')
			return 46;
		if (ch == '?')
			return 47;
		if (ch == '*')
			return 48;
		if (ch == '#')
			return 49;
		return 50;
	}
}
