package com.meldelix.wfframework;

/**
 * When an array is passed to obtainStyledAttributes, the returned TypedArray indexes values by
 * position in that array, so index 3 of attributeSetTwo is leftIconId; reordering entries shifts
 * every later index.
 */
public final class StyleableAttributes {

    //
    // Attribute Set One 
    //
	public static final int attributeSetOne[] = {
		R.attr.titleTextId
	};
	
    //
    // Attribute Set Two 
    //
	public static final int attributeSetTwo[] = {
		R.attr.rowTextId, R.attr.secondaryRowTextId, R.attr.rightIconId, R.attr.leftIconId
	};

    //
    // Attribute Set Three
    //
	public static final int attributeSetThree[] = {
		R.attr.textStyleAchievementDescription,
		R.attr.textStyleAchievementPointsLeft,
		R.attr.textStyleAchievementPointsRight,
		R.attr.textStyleAchievementRankLeft,
		R.attr.textStyleAchievementRankRight,
		R.attr.textStyleAchievementTitle,
		R.attr.textStyleAchievementXpLeft
	};
	
    //
    // Attribute Set Four
    //
	public static final int attributeSetFour[] = {
		R.attr.styleableBottomText
	};
	
    //
    // Attribute Set Five 
    //
	public static final int attributeSetFive[] = {
		R.attr.backgroundDarkImage,
		R.attr.backgroundLightImage,
		R.attr.backgroundReverseImage,
		R.attr.dividerImage,
		R.attr.backIcon,
		R.attr.navigationSlabImage
	};

    //
    // Attribute Set Six 
    //
	public static final int attributeSetSix[] = {
		R.attr.hintText,
		R.attr.normalText
	};
	
    //
    // Attribute Set Seven 
    //
	public static final int attributeSetSeven[] = {
		R.attr.darkBackgroundImage,
		R.attr.backgroundImage,
		R.attr.inputImage,
		R.attr.submitImage
	};

    //
    // PlayerImageView: 0 size (1 small, 2 medium, 3 large), 1 round corners, 2 large border,
    // 3 default image, 4 border image, 5 name visibility
    //
	public static final int PlayerImageView[] = R.styleable.PlayerImageView;
}
