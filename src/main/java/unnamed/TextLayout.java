package unnamed;

// TextLayout -- text layout holder kept by ShooterCanvas; nothing calls a member of it yet

final class TextLayout {

	/**
	 * No fields and an empty constructor, so every instance is alike.
	 */
	public TextLayout() {
	}
}
