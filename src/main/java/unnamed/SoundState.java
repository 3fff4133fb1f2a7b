/*
 * Holds the global sound switch, which the menu toggles and reads.
 */
package unnamed;

final class SoundState    {
    static boolean soundOn = true;

    public SoundState() {}
}
