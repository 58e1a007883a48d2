package com.meldelix.words_intl;

/**
 * The app's font faces, each with its font file in the assets.
 */
public enum FontFace
{
    RobotoLight("fonts/Roboto-Light.ttf"),
    RobotoRegular("fonts/Roboto-Regular.ttf"),
    RobotoMedium("fonts/Roboto-Medium.ttf"),
    RobotoBold("fonts/Roboto-Bold.ttf"),
    RobotoItalic("fonts/Roboto-Italic.ttf");

    private final String fileName;

    private FontFace(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * The font file's path in the assets, as FontManager loads it.
     */
    public final String getFileName()
    {
        return fileName;
    }
}
